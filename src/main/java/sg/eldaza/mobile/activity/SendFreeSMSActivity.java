/*
 * Lets a user pick an SMS template from a list fetched from the server and send it for listings
 * given through intent extras, with a chosen date and time for some templates. A two-page view
 * pager drives the flow: page 0 lists templates loaded by getSmsTemplate, and tapping one stores
 * it in selectedTemplate and moves to page 1. Page 1 renders that template's text and shows the
 * date and time pickers. Each page view carries a PageDataViewHandler in its tag, and the pager
 * adapter calls its loadPage and overrideTitle whenever the shown page changes. Sending, the
 * calendar event intent and the limit-request email all read the shared selectedTemplate, the
 * picker values and the listing extras.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.SmsTemplatePo;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SendFreeSMSActivity extends BaseActivity {

    /**
     * Per-page callbacks stored in each page view's tag under KEY_PAGE_DATA_VIEW_HANDLER. The
     * pager adapter calls only loadPage and overrideTitle. In both pages, validateData returns
     * null and the other methods are empty.
     */
    private interface PageDataViewHandler {
        public void overrideTitle();

        public void loadPage();

        public String validateData();

        public void setTopRightAction(TextView textViewTopRightAction);

        public void refreshPage();
    }

    ViewGroup btnAddToCalendar;
    private CustomViewPager viewPagerPages;
    /**
     * textviewTempate holds the rendered template message on page 1; addToCalendar copies its
     * current text as the event description.
     */
    TextView textViewTitle, textViewCobrokeMessage, textviewTempate;
    TextView textViewTemplateTitle, textViewTextHeader;
    ImageView imageViewBack, imageViewAction;
    ListView listViewSmsTemplateMenu;
    DatePicker datePicker;
    TextView textViewCalendar;
    TimePicker timePicker;
    Button btnSendSms;
    SimpleBaseAdapter smsAdapter;

    // persistence
    List<SmsTemplatePo> smsTemplatePoList;

    /**
     * Template tapped on page 0, null until then; page 1's handlers, addToCalendar and
     * sendSmsByBatch all read it.
     */
    private SmsTemplatePo selectedTemplate;

    // passed param
    private HomeSearchCriteriaPO hPO;
    /**
     * JSON array text of listings, taken from the listingPos extra or built by getSmsTemplate for
     * an individual listing; once set, later requests reuse it.
     */
    String listingPosSelected;
    String sourceUserId;
    /**
     * A single listing that supplies the template placeholder values, the calendar event title and
     * location, and the listing entry for requests when neither hPO nor listingPos is given.
     */
    HomeListingPO individualPO;

    String listingPublicOrSrx;

    /**
     * Shape of one listingPos entry: Gson writes its field names as the JSON keys, and isMclp
     * holds "0" or "1" as a string.
     */
    private class SelectedListing {
        public String listingId;
        public String sellerUserId;
        public String isMclp;
    }

    @Override
    int getRootLayout() {
        return R.layout.activity_send_free_sms;
    }

    /**
     * Every extra is optional, and an absent one leaves its field null. Request building checks
     * hPO first, then listingPosSelected, then individualPO, so when several are passed the
     * earlier one wins.
     */
    @Override
    void getParametersFromIntent() {
        if (getIntent().hasExtra("hPO")) {
            hPO = (HomeSearchCriteriaPO) getIntent().getSerializableExtra("hPO");
        }
        if (getIntent().hasExtra("listingPos")) {
            listingPosSelected = getIntent().getStringExtra("listingPos");
        }
        if (getIntent().hasExtra("sourceUserId")) {
            sourceUserId = getIntent().getStringExtra("sourceUserId");
        }
        if (getIntent().hasExtra("individual")) {
            individualPO = (HomeListingPO) getIntent().getSerializableExtra("individual");
        }
        // look for the getSrx/Public
        if (getIntent().hasExtra("listingPublicOrSrx")) {
            listingPublicOrSrx = getIntent().getStringExtra("listingPublicOrSrx");
        }
    }

    @Override
    void setViews() {

        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewAction = (ImageView) findViewById(R.id.titleBarAction);

        // The text link and the title-bar icon both run addToCalendar; each page's overrideTitle
        // decides whether they are visible and enabled.
        textViewCalendar = (TextView) findViewById(R.id.textViewAddToCalendar);
        textViewCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCalendar();
            }
        });
        imageViewAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCalendar();
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Created before initializeViewPager so the list exists before page 0's loadPage checks
        // its size; getSmsTemplate later refills this same instance with clear and addAll.
        smsTemplatePoList = new ArrayList<SmsTemplatePo>();

        // show the page
        initializeViewPager();

    }

    /**
     * From page 1, back returns to page 0 instead of leaving. That page change makes the adapter's
     * finishUpdate run page 0's loadPage and overrideTitle again, which hides the calendar
     * actions.
     */
    @Override
    public void onBackPressed() {
        int iCurrentPage = viewPagerPages.getCurrentItem();

        if (iCurrentPage > 0) {
            viewPagerPages.setCurrentItem(iCurrentPage - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing until a template is chosen. The event time comes from the pickers; DatePicker
     * and Calendar months are both zero-based, so March arrives as 2 and passes straight through.
     * Calendar.set keeps the current seconds and milliseconds.
     */
    private void addToCalendar() {
        if (null != selectedTemplate) {
            String description = textviewTempate.getText().toString();

            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();
            int hour = timePicker.getCurrentHour();
            int min = timePicker.getCurrentMinute();
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, hour, min);
            Date sdcDate = cal.getTime();
            // The title comes from the listing: block 10 and address X Road give " Blk 10 X Road",
            // with a leading space. If both are empty, or there is no listing, the template title
            // is used instead.
            String title = "";
            if (null != individualPO) {
                if (!StringUtil.isNullOrEmpty(individualPO.getBlock())) {
                    title = " Blk " + individualPO.getBlock();
                }
                if (!StringUtil.isNullOrEmpty(individualPO.getAddress())) {
                    title += " " + individualPO.getAddress();
                }
            }

            Calendar beginTime = Calendar.getInstance();
            // ACTION_EDIT with the event MIME type opens a calendar event editor filled from these
            // extras. Begin and end get the same instant, so the event has no length until the
            // user edits it.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", sdcDate.getTime());
            intent.putExtra("allDay", false);

            intent.putExtra("endTime", sdcDate.getTime());
            intent.putExtra("description", description);
            intent.putExtra("title", StringUtil.isNullOrEmpty(title) ? selectedTemplate.title : title);
            if (null != individualPO) {
                // Location is set only for an individual listing, as "Singapore " followed by its
                // postal code.
                intent.putExtra("eventLocation", "Singapore " + individualPO.getPostalCode());
            }
            startActivity(intent);
        }
    }

    /**
     * Page views in pager order, with the template list at index 0 and the selected template at
     * index 1; getPageDataViewHandler indexes into this list.
     */
    private List<View> pages = new ArrayList<View>();
    /**
     * Tag key for the page handler. View.setTag(int, Object) needs an application resource id, and
     * the pager's id serves as one.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    /**
     * Rebuilds the page list from scratch before installing the adapter, so the handlers always
     * match the views being shown.
     */
    private void initializeViewPager() {

        pages.clear();
        pages.add(initializeSmsTemplateSelector());
        pages.add(initializeSelectedFreeSmsTemplate());

        // Pages change in this activity through setCurrentItem, called from a template row click
        // and from onBackPressed.
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            // Runs after each pager update pass. Comparing against currentPage, which is -1 before
            // the first pass, makes loadPage and then overrideTitle fire once on first display and
            // once per page change, not on every pass.
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int nextPage = viewPagerPages.getCurrentItem();

                if ((currentPage == -1) || (currentPage != nextPage)) {
                    // different page has been called
                    getPageDataViewHandler(nextPage).loadPage();
                    getPageDataViewHandler(nextPage).overrideTitle();

                }

                currentPage = nextPage;
            }
        });
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                UIUtil.hideKeyboard(SendFreeSMSActivity.this);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private int mypropertytrackerPage = 0;
    private int myclientlistingPage = 1;
    private int mapPage = 2;
    /**
     * Index of the last page whose handlers ran; -1 means none have run yet.
     */
    private int currentPage = -1;

    /**
     * Builds page 0: a list of template titles whose rows select a template and move to page 1.
     */
    private View initializeSmsTemplateSelector() {
        View view = View.inflate(this, R.layout.sms_cobroke_menu_layout, null);
        listViewSmsTemplateMenu = (ListView) view.findViewById(R.id.listViewSmsCobrokeMenu);

        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void loadPage() {

                // Fetches only while the list is empty, so returning to this page reuses the
                // templates already loaded. The request is asynchronous, so the list can still be
                // empty when the adapter is bound below; the response handler fills it and redraws
                // it.
                if (smsTemplatePoList.size() <= 0) {
                    getSmsTemplate();
                }

                Log.d("load ", "SmsTemplateSelector");

                // The adapter is created once and kept in a field. getCount reads
                // smsTemplatePoList on every call, so a refill shows after notifyDataSetChanged.
                if (null == smsAdapter) {
                    smsAdapter = new SimpleBaseAdapter() {

                        @Override
                        public int getCount() {
                            return smsTemplatePoList == null ? 0 : smsTemplatePoList.size();
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Recycled rows are reused as they are. Only the title and the click
                            // listener are rebound, so each row acts on the template at its
                            // current position.
                            if (convertView == null) {
                                convertView = View.inflate(SendFreeSMSActivity.this, R.layout.sms_cobroke_menu_detail_layout, null);
                            }

                            TextView textViewMenuName = (TextView) convertView.findViewById(R.id.textViewMenuName);

                            final SmsTemplatePo po = smsTemplatePoList.get(position);
                            textViewMenuName.setText(po.title);
                            convertView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // selectedTemplate must be set before the page change, because
                                    // moving to page 1 runs that page's loadPage and
                                    // overrideTitle, which both read it.
                                    selectedTemplate = po;
                                    viewPagerPages.setCurrentItem(1);
                                }
                            });

                            return convertView;
                        }
                    };
                }
                listViewSmsTemplateMenu.setAdapter(smsAdapter);
                smsAdapter.notifyDataSetChanged();
            }

            @Override
            public void setTopRightAction(TextView textViewTopRightAction) {
            }

            // Page 0 hides and disables both calendar actions; page 1's overrideTitle may show
            // them again.
            @Override
            public void overrideTitle() {
                textViewTitle.setText("SMS Co-broke Menu");
                imageViewAction.setEnabled(false);
                imageViewAction.setVisibility(View.GONE);
                textViewCalendar.setEnabled(false);
                textViewCalendar.setVisibility(View.GONE);
            }

            public void refreshPage() {
            }
        });
        return view;
    }

    /**
     * Returns the handler stored in the page view's tag. The cast relies on every entry in pages
     * being tagged by its initializer, and both initializers do this.
     */
    private PageDataViewHandler getPageDataViewHandler(int currentPage) {
        return (PageDataViewHandler) this.pages.get(currentPage).getTag(KEY_PAGE_DATA_VIEW_HANDLER);

    }

    /**
     * Builds page 1: the template title, rendered message, date and time pickers, and the calendar
     * and send buttons. They are kept in fields so addToCalendar and sendSmsByBatch can read them.
     */
    private View initializeSelectedFreeSmsTemplate() {
        View view = View.inflate(this, R.layout.selected_free_sms_template, null);
        textViewTemplateTitle = (TextView) view.findViewById(R.id.textViewTemplateTitle);
        textviewTempate = (TextView) view.findViewById(R.id.textViewTemplate);
        btnSendSms = (Button) view.findViewById(R.id.btnSendSMS);
        datePicker = (DatePicker) view.findViewById(R.id.datePickerScheduled);
        timePicker = (TimePicker) view.findViewById(R.id.timePickerScheduled);
        btnAddToCalendar = (ViewGroup) view.findViewById(R.id.btnAddToCalendar);

        textViewCobrokeMessage = (TextView) view.findViewById(R.id.textViewCobrokeMessage);
        textViewTextHeader = (TextView) view.findViewById(R.id.dateHeader);

        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void loadPage() {
                Log.d("load ", "MyOwnProperty");
                // bind the values from the selected template template
                // populate the date and time widget
                if (null != selectedTemplate) {
                    // First renders the message with no date, since an empty string skips the
                    // [datetime] replacement. For templates 12 and 22, a dated version then
                    // replaces it.
                    String tempHtml = formatString("");
                    textviewTempate.setText(Html.fromHtml(tempHtml));

                    textViewTemplateTitle.setText(selectedTemplate.title);
                    // if it is not for "set-date-time", we should hide the date
                    // time picker
                    if (selectedTemplate.templateId.equalsIgnoreCase("12")
                            || selectedTemplate.templateId.equalsIgnoreCase("22")) {
                        // The date starts 15 minutes from now, then the time picker's current hour
                        // and minute replace its own. For example, picker 14:05 gives that date at
                        // 02:05 PM, since the pattern "dd MMM yyyy hh:mm a" uses a 12-hour clock
                        // with an AM/PM marker. Only template id 12 or 22, compared ignoring case,
                        // shows the pickers, header and calendar button.
                        Calendar date = Calendar.getInstance();
                        date.add(Calendar.MINUTE, 15);

                        int hour = timePicker.getCurrentHour();
                        int min = timePicker.getCurrentMinute();

                        Date sourceDate = date.getTime();
                        sourceDate.setHours(hour);
                        sourceDate.setMinutes(min);

                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");

                        String sdcDate = sdf.format(sourceDate);

                        tempHtml = formatString(sdcDate);
                        textviewTempate.setText(Html.fromHtml(tempHtml));
                        datePicker.setVisibility(View.VISIBLE);
                        timePicker.setVisibility(View.VISIBLE);
                        textViewTextHeader.setVisibility(View.VISIBLE);
                        btnAddToCalendar.setVisibility(View.VISIBLE);

                    } else {
                        // Every other template hides the pickers, header and calendar button.
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.GONE);
                        btnAddToCalendar.setVisibility(View.GONE);
                        textViewTextHeader.setVisibility(View.GONE);

                    }
                }
                // Runs on every load, even with no template selected. It resets the date picker to
                // the date 15 minutes from now and attaches the date listener.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, 15);
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Rebuilds the preview from the newly picked date and the time picker's
                        // current hour and minute; monthOfYear is zero-based, like Calendar's
                        // month.
                        int hour = timePicker.getCurrentHour();
                        int min = timePicker.getCurrentMinute();

                        Calendar cal = Calendar.getInstance();
                        cal.set(year, monthOfYear, dayOfMonth, hour, min);
                        Date sdcDate = cal.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");

                        String sdcDateString = sdf.format(sdcDate);

                        String tempHtml = formatString(sdcDateString);
                        textviewTempate.setText(Html.fromHtml(tempHtml));

                    }

                });

                // Mirrors the date listener: the new hour and minute are combined with the date
                // picker's current day, month and year, and the preview is rendered again.
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        int myDay = datePicker.getDayOfMonth();
                        int myMonth = datePicker.getMonth();
                        int myYear = datePicker.getYear();
                        int myMinute = minute;
                        int myHour = hourOfDay;
                        Calendar cal = Calendar.getInstance();
                        cal.set(myYear, myMonth, myDay, myHour, myMinute);
                        Date sdcDate = cal.getTime();

                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");

                        String sdcDateString = sdf.format(sdcDate);

                        System.out.println("Date Changed " + sdcDateString);

                        String tempHtml = formatString(sdcDateString);
                        textviewTempate.setText(Html.fromHtml(tempHtml));
                    }
                });

                // These listeners are set on every load, and each set replaces the previous
                // listener, so they don't pile up.
                btnAddToCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToCalendar();
                    }
                });

                btnSendSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSmsByBatch();
                    }
                });
            }

            // Fills placeholders in the selected template's message using String.replace, so every
            // occurrence is replaced and tokens must match case exactly; each value is padded with
            // spaces. The date is wrapped in <b> so Html.fromHtml shows it bold. Listing tokens
            // stay as they are when there is no individual listing. For example, "Visit on
            // [datetime]" with date X becomes "Visit on  <b>X</b> ".
            private String formatString(String sdcDate) {
                String tempHtml = selectedTemplate.message;
                if (!StringUtil.isNullOrEmpty(sdcDate)) {
                    tempHtml = tempHtml.replace("[datetime]", " <b>" + sdcDate + "</b> ");
                }
                if (null != individualPO) {
                    tempHtml = tempHtml.replace("[Project name]", " " + individualPO.getName() + " ");
                    tempHtml = tempHtml.replace("[Price]", " " + individualPO.getAskingPrice() + " ");
                    tempHtml = tempHtml.replace("[listing id]", " " + individualPO.getId() + " ");
                }
                return tempHtml;
            }

            @Override
            public void setTopRightAction(TextView textViewTopRightAction) {
            }

            // Shows the calendar actions only for an individual listing with template 12 or 22;
            // otherwise they stay as page 0's overrideTitle left them.
            @Override
            public void overrideTitle() {
                textViewTitle.setText("Free SMS");
                if (null != individualPO) {
                    if (null != selectedTemplate) {
                        if (selectedTemplate.templateId.equalsIgnoreCase("12")
                                || selectedTemplate.templateId.equalsIgnoreCase("22")) {
                            imageViewAction.setEnabled(true);
                            imageViewAction.setVisibility(View.VISIBLE);
                            textViewCalendar.setEnabled(true);
                            textViewCalendar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            public void refreshPage() {
            }
        });
        return view;
    }

    /**
     * Builds the request that fetches templates for the chosen listings and fills
     * smsTemplatePoList from the reply. hPO takes priority over listingPosSelected, which takes
     * priority over individualPO.
     */
    private void getSmsTemplate() {

        Map<String, String> params = new HashMap<String, String>();
        if (null != hPO) {
            // Starts from the search-criteria parameters built by ViewByListingsFragment instead
            // of an empty map.
            params = ViewByListingsFragment.populateRequestParameterMap(hPO);
        } else if (!StringUtil.isNullOrEmpty(listingPosSelected)) {
            params.put("listingPos", listingPosSelected);
            params.put("sourceUserId", sourceUserId);
        } else if (null != individualPO) {
            // listingPosSelected will be String
            List<String> selectedMyListing = new ArrayList<String>();
            String sellerUserId = "";
            // The seller id comes from the agent if there is one, and otherwise from the listing;
            // a value of "N.A." in any letter case becomes an empty string.
            AgentPO agent = individualPO.getAgentPO();
            if (agent == null) {
                sellerUserId = "";
            } else if (agent != null) {
                sellerUserId = agent.getUserId();
            }
            if (StringUtil.isNullOrEmpty(sellerUserId)) {
                sellerUserId = individualPO.getSellerUserId();
            }

            sellerUserId = "N.A.".equalsIgnoreCase(sellerUserId) ? "" : sellerUserId;

            SelectedListing selectedProperty = new SelectedListing();
            // Every "A" is removed from the listing id, so "A1234" becomes "1234". Listing type
            // "P" in any case maps isMclp to "0"; any other type, including null, maps it to "1".
            selectedProperty.listingId = individualPO.getId().replace("A", "");
            selectedProperty.isMclp = "P".equalsIgnoreCase(individualPO.ListingType) ? "0" : "1";
            selectedProperty.sellerUserId = sellerUserId;
            // List.toString wraps the single JSON object in brackets, so listingPos becomes
            // one-element JSON array text like [{"listingId":"1234",...}]. Storing it in
            // listingPosSelected makes later requests, including sendSmsByBatch, take the
            // listingPos branch.
            String selectedPropertyString = new Gson().toJson(selectedProperty);
            selectedMyListing.add(selectedPropertyString);
            listingPosSelected = selectedMyListing.toString();
            params.put("listingPos", listingPosSelected);
            params.put("sourceUserId", UserDao.getUserId(SendFreeSMSActivity.this));
        }

        // These are put after the branches, so sourceUserId always ends up as the UserDao id,
        // replacing any value put above.
        params.put("action", "getSmsTemplates");
        params.put("sourceUserId", UserDao.getUserId(SendFreeSMSActivity.this));

        // The request runs asynchronously, and handleResponse receives the JSON reply.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", params, "templates",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // A templates key takes priority over any error keys. Its string value is
                        // parsed as a JSON array of SmsTemplatePo, which replaces the list
                        // contents before the adapter redraws.
                        if (response.has("templates")) {
                            Type type = new TypeToken<List<SmsTemplatePo>>() {
                            }.getType();
                            List<SmsTemplatePo> smsTemplatePos = new Gson().fromJson(response.getString("templates"), type);

                            smsTemplatePoList.clear();
                            smsTemplatePoList.addAll(smsTemplatePos);
                            smsAdapter.notifyDataSetChanged();
                        } else if (response.has("Error") || response.has("error")) {
                            if (response.has("limitHit") && !response.isNull("limitHit")) {

                                // limitHit equal to 1 offers to send a limit request through
                                // sendSMSLimitEmail, and Cancel closes this screen. Any other
                                // limitHit value, or none at all, shows a plain dialog whose OK
                                // closes this screen.
                                if (response.getInt("limitHit") == 1) {

                                    String title = response.has("errorTitle") ? response.getString("errorTitle") : "";
                                    String message = response.has("error") && !response.isNull("error") ? response.getString("error") : "";
                                    message = response.has("Error") && !response.isNull("Error") ? response.getString("Error") : message;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SendFreeSMSActivity.this);
                                    builder.setTitle(title);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(
                                            "Send Request",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    sendSMSLimitEmail();
                                                }
                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            SendFreeSMSActivity.this.finish();
                                        }
                                    });
                                    Dialog dialog = builder.create();
                                    // Requested after create() but before show(), while the dialog
                                    // has not yet built its content.
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.show();

                                } else {

                                    String title = response.has("errorTitle") ? response.getString("errorTitle") : "";
                                    String message = response.has("error") && !response.isNull("error") ? response.getString("error") : "";
                                    message = response.has("Error") && !response.isNull("Error") ? response.getString("Error") : message;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SendFreeSMSActivity.this);
                                    builder.setTitle(title);
                                    builder.setMessage(message);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            SendFreeSMSActivity.this.finish();
                                        }
                                    });
                                    Dialog dialog = builder.create();
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.show();

                                }

                            } else {

                                String title = response.has("errorTitle") ? response.getString("errorTitle") : "";
                                String message = response.has("error") && !response.isNull("error") ? response.getString("error") : "";
                                message = response.has("Error") && !response.isNull("Error") ? response.getString("Error") : message;
                                AlertDialog.Builder builder = new AlertDialog.Builder(SendFreeSMSActivity.this);
                                builder.setTitle(title);
                                builder.setMessage(message);
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        SendFreeSMSActivity.this.finish();
                                    }
                                });
                                Dialog dialog = builder.create();
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }
                    }
                }).setCheckResponse(false).execute();

    }

    /**
     * Asks the server to send the SMS-limit request email and shows the reply's result text in a
     * dialog.
     */
    private void sendSMSLimitEmail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "sendSmsLimitEmail");
        params.put("sourceUserId", UserDao.getUserId(SendFreeSMSActivity.this));

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", params, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        if (response.has("result")) {

                            String resultMessage = response.getString("result");
                            UIUtil.getAlertDialogAndClose(SendFreeSMSActivity.this,
                                    "Agent Connect", resultMessage).show();

                        }

                    }
                }).execute();

    }

    /**
     * Sends the selected template for the chosen listings. Parameters are chosen in the same order
     * as in getSmsTemplate, but the listingPos branch adds no sourceUserId; that is added after
     * the branches. Once getSmsTemplate has stored listingPosSelected for an individual listing,
     * this method takes the listingPos branch.
     */
    private void sendSmsByBatch() {

        Map<String, String> params = new HashMap<String, String>();
        if (null != hPO) {
            params = ViewByListingsFragment.populateRequestParameterMap(hPO);
        } else if (!StringUtil.isNullOrEmpty(listingPosSelected)) {
            params.put("listingPos", listingPosSelected);
        } else if (null != individualPO) {
            // listingPosSelected will be String
            List<String> selectedMyListing = new ArrayList<String>();
            String sellerUserId = "";
            AgentPO agent = individualPO.getAgentPO();
            if (agent == null) {
                sellerUserId = "";
            } else if (agent != null) {
                sellerUserId = agent.getUserId();
            }
            if (StringUtil.isNullOrEmpty(sellerUserId)) {
                sellerUserId = individualPO.getSellerUserId();
            }

            sellerUserId = "N.A.".equalsIgnoreCase(sellerUserId) ? "" : sellerUserId;

            SelectedListing selectedProperty = new SelectedListing();
            selectedProperty.listingId = individualPO.getId().replace("A", "");
            selectedProperty.isMclp = "P".equalsIgnoreCase(individualPO.ListingType) ? "0" : "1";
            selectedProperty.sellerUserId = sellerUserId;
            String selectedPropertyString = new Gson().toJson(selectedProperty);
            selectedMyListing.add(selectedPropertyString);
            listingPosSelected = selectedMyListing.toString();
            params.put("listingPos", listingPosSelected);

        }

        // Only templates 12 and 22 carry a date. The picker values are formatted with the same "dd
        // MMM yyyy hh:mm a" pattern as the preview and sent as smsDateTimeValue.
        if (selectedTemplate.templateId.equalsIgnoreCase("12") || selectedTemplate.templateId.equalsIgnoreCase("22")) {

            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();
            int hour = timePicker.getCurrentHour();
            int min = timePicker.getCurrentMinute();
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, hour, min);
            Date sdcDate = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String sdcDateString = sdf.format(sdcDate);
            params.put("smsDateTimeValue", sdcDateString);

        }

        params.put("action", "sendSMS");
        params.put("sourceUserId", UserDao.getUserId(SendFreeSMSActivity.this));
        params.put("smsTemplateId", selectedTemplate.templateId);

        // The reply's result text is shown in a dialog; a reply without result shows nothing from
        // this handler.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", params, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        if (response.has("result")) {

                            String resultMessage = response.getString("result");
                            UIUtil.getAlertDialogAndClose(SendFreeSMSActivity.this,
                                    "Agent Connect", resultMessage).show();

                        }
                    }
                }).setCloseWhenError(false).setCheckResponse(true).execute();

    }
}
