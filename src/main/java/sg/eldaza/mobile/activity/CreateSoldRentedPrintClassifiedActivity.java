/*
 * Runs a three-step wizard for placing a print classified for a sold or rented listing: pick
 * publications and dates, edit ad text, sales rep and remarks, then confirm and submit. Each step
 * is a page view that carries a PageDataViewHandler under a view tag, and the pager adapter calls
 * that handler's loadPage whenever the visible page changes. The steps share state through
 * activity fields (datesSelectedMap, publicationSelected, currentMonth, adText, salesRep, remarks,
 * listingCode) rather than passing values between pages. On the last step the edited values are
 * merged with the incoming PcRequestPO and posted to the server as JSON.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CreatePrintClassifiedsPrintView;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.domain.PcRequestPublicationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class CreateSoldRentedPrintClassifiedActivity extends BaseActivity {
    /**
     * Tag key under which each page view stores its PageDataViewHandler; View.setTag(int, Object)
     * requires a resource id as key, so an existing R.id value is reused.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    private ImageLoader imageLoader;
    /*CONSTANTS*/
    public static final String FROMTYPE_KEY_POST_LISTING = "FromPostListing";
    public static final String FROMTYPE_KEY_REPOST_LISTING = "RepostListing";
    /**
     * Placeholder sales rep used when the field is left blank; it is also the default when no
     * sales rep has been saved in preferences.
     */
    private static final String ANYONE = "ANYONE";
    public static final int FROMTYPE_KEY_REPOST_LISTING_REQUESTCODE = 5;


    /* MODELS */
    private final Map<String, List<Date>> datesSelectedMap = new LinkedHashMap<String, List<Date>>();
    /**
     * Working copies of the ad being edited; initializeModels later sets salesRep to ANYONE, and
     * initializeDefaultValuesForSoldAd then overwrites these from pcRequest when one was passed
     * in.
     */
    private String publicationSelected, adText, remarks, listingId, salesRep = "Anyone", listingCode = "",
            imageURL = "",
    /* PAGES */
    // Step Property Details
    propertyType = "Condominium",
    // Step Ad Classification
    adClassification = "D07 Queenstown",
    // Summary
    listingType = "Sale";
    // Step Publication/Publication Date
    private Date currentMonth;
    private ActionsLinearLayout actionBar;
    /**
     * Listing passed in through the intent; its ids, types and tags are copied into the submitted
     * request, with only text, remarks and salesRep replaced by the edited values.
     */
    private PcRequestPO pcRequest;
    /**
     * Page views in wizard order; index positions here must match the pager positions because
     * handlers are looked up by the pager's current item.
     */
    private final List<View> pages = new ArrayList<View>();
    /**
     * Last page index whose loadPage ran, starting at -1 so the first layout pass always loads the
     * page shown.
     */
    private int currentPage = -1;
    // Step Ad Text
    private TextWatcher textWatcherAdText, textWatcherSalesRep;
    /**
     * Watchers are created once and reused so that refreshPage can detach exactly the same
     * instance before calling setText and attach it again afterwards.
     */
    private TextWatcher textWatcherRemarks;
    private EditText editTextAdText, editTextSalesRep, editTextRemarks;
    private TextView textViewCharacterCount;

    /**
     * Sale tag image URL from the intent, shown on the summary preview; stays empty when the extra
     * is absent.
     */
    private String ExtraSaleTagUrl = "";


    /* VIEWS */
    // Top
    private ImageView imageViewBack;
    private TextView textViewTitle, textViewSubtitle, textViewTitleBarAction;
    // Paging
    private CustomViewPager viewPagerPages;
    // Step Publication/Publication Date
    private ViewGroup viewGroupPublications;
    private TextView textViewPublicationSelected, textViewCalendarTitle;
    private ImageView imageViewPreviousMonth, imageViewNextMonth;
    private GridView gridViewDates;
    // Step Summary
    private CreatePrintClassifiedsPrintView classifiedsPrintView;
    private TextView textViewPropertyType, textViewListingType, textViewAdClassification,
            textViewSalesRep, textViewRemakrs;
    private ViewGroup viewGroupPubContainer;

    /**
     * Reads the optional sale tag URL and the listing object from the intent extras; either may be
     * missing, which leaves the field at its default.
     */
    @Override
    void getParametersFromIntent() {
        Bundle extrasFromIntent = getIntent().getExtras();

        if (extrasFromIntent != null) {
            if (extrasFromIntent.containsKey("extraSaleTagUrl"))
                ExtraSaleTagUrl = extrasFromIntent.getString("extraSaleTagUrl");

            if (getIntent().hasExtra("listingPO"))
                pcRequest = (PcRequestPO) getIntent().getSerializableExtra("listingPO");
        }
    }

    /**
     * Order matters: models are initialised before views so that the defaults from
     * initializeModels are overwritten by the listing values read during view setup.
     */
    @Override
    void setViews() {
        imageLoader = new ImageLoader(this, "listing");

        initializeModels();
        setUpAndInitializeViews();
    }


    private void setUpAndInitializeViews() {
        // Top
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewSubtitle = (TextView) findViewById(R.id.textView_subtitle);
        textViewTitleBarAction = (TextView) findViewById(R.id.textView_titleBarAction);
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
        // Paging
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        // Listing values are copied in before the pages are built, so the first refresh of each
        // page shows them.
        initializeDefaultValuesForSoldAd();

        // Pages
        initializeViewPager();
    }

    /**
     * Builds the three step pages in order and wires the pager so paging happens only through the
     * Next button and back handling.
     */
    private void initializeViewPager() {
        pages.clear();
        // Step Publication/Publication Date
        pages.add(initializeStepPubPubDate());
        // Step AdText
        pages.add(initializeAdText());
        // Summary
        pages.add(initializeSummaryForSoldAd());

        // Swiping is disabled, so the only way forward is the Next button, which runs validateData
        // first.
        viewPagerPages.setPagingEnabled(false);

        // finishUpdate runs after every pager layout pass; comparing with currentPage limits
        // loadPage to real page changes. Example: on first display currentPage is -1 and item 0 is
        // selected, so page 0 loads and currentPage becomes 0; later passes on item 0 skip loading
        // until the item moves to 1.
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int selectedIndex = viewPagerPages.getCurrentItem();

                if (currentPage == -1 || currentPage != selectedIndex)
                    getPageDataViewHandler(selectedIndex).loadPage();

                currentPage = selectedIndex;
            }
        });
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Hides the soft keyboard on each page switch so it does not stay open from the ad
                // text step.
                UIUtil.hideKeyboard(CreateSoldRentedPrintClassifiedActivity.this);
            }
        });
    }

    /**
     * Copies editable and display values from the incoming listing; with no listing the field
     * defaults stay.
     */
    private void initializeDefaultValuesForSoldAd() {
        if (pcRequest != null) {
            adText = pcRequest.getText();
            propertyType = pcRequest.getDetailedPropertyType();
            adClassification = pcRequest.getDetailedClassification();
            imageURL = pcRequest.getSalesTagUrl();
            salesRep = pcRequest.getSalesRep();
            remarks = pcRequest.getRemarks();
            // String.valueOf turns the numeric property id into the string sent as
            // listingPropertyId when the code is requested.
            listingId = String.valueOf(pcRequest.getMarketingCircleListingPropertyId());
        }
    }

    /**
     * Sets the first configured publication as selected and gives every publication key its own
     * empty date list, so map lookups by publicationSelected never find a missing key.
     */
    private void initializeModels() {
        publicationSelected = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)[0];

        for (String publication : getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)) {
            datesSelectedMap.put(publication, new ArrayList<Date>());
        }

        // The calendar starts on the month containing the current date.
        currentMonth = new Date();
        salesRep = "ANYONE";

    }


    @Override
    int getRootLayout() {
        return R.layout.create_print_classifieds;
    }

    // Step Publication/Publication Date
    private View initializeStepPubPubDate() {
        // Builds the publication and date step: a row of publication cells, the selected
        // publication's label, and a month calendar whose taps toggle dates for the selected
        // publication only.
        View result = View.inflate(this, R.layout.create_print_classifieds_step_pub_pub_date, null);
        // Publications
        viewGroupPublications = (ViewGroup) result.findViewById(R.id.viewGroup_publicationsContainer);
        // Publication Selected
        textViewPublicationSelected = (TextView) result.findViewById(R.id.textView_publicationSelected);
        // Calendar
        textViewCalendarTitle = (TextView) result.findViewById(R.id.textView_calendarTitle);
        imageViewPreviousMonth = (ImageView) result.findViewById(R.id.imageView_previousMonth);
        imageViewNextMonth = (ImageView) result.findViewById(R.id.imageView_nextMonth);
        gridViewDates = (GridView) result.findViewById(R.id.gridView_dates);

        result.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void setTopRightAction(final TextView textViewTopRight) {
                textViewTopRight.setVisibility(View.GONE);
            }

            @Override
            public String validateData() {
                // The step passes if any one publication has at least one date; a publication with
                // no dates is allowed.
                boolean noneSelected = true;

                for (String key : datesSelectedMap.keySet()) {
                    if (datesSelectedMap.get(key).size() > 0) {
                        noneSelected = false;
                        break;
                    }
                }

                // Returns the error message to show, or null when the step is valid; callers treat
                // any non-empty string as a failure.
                return (noneSelected) ? getString(R.string.createPrintClassifieds_pleaseSelectPublicationDate) : null;
            }

            @Override
            public void refreshPage() {
                // Publications
                viewGroupPublications.removeAllViews();

                // Publication cells are rebuilt on every refresh so the highlight follows
                // publicationSelected.
                for (final String publication : getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)) {
                    viewGroupPublications.addView(createPublicationCellView(publication));
                }

                // Publication Selected
                if (StringUtil.isNullOrEmpty(publicationSelected)) {
                    textViewPublicationSelected.setVisibility(View.GONE);
                    textViewPublicationSelected.setText(null);
                } else {
                    textViewPublicationSelected.setVisibility(View.VISIBLE);
                    // The label is taken from the label array at the position the selected key has
                    // in the key array, so both arrays must list publications in the same order.
                    textViewPublicationSelected.setText(getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel)[StringUtil.findIndexFromList(Arrays.asList(getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)), publicationSelected)]);
                }

                // Calendar
                imageViewPreviousMonth.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Moves the shown month back by one and redraws the whole page, including
                        // a fresh dates adapter for the new month.
                        currentMonth = DateUtil.addMonth(currentMonth, -1);

                        refreshPage();
                    }
                });

                // Title shows the abbreviated month and year of currentMonth.
                textViewCalendarTitle.setText(DateUtil.convert(currentMonth, "MMM yyyy"));

                imageViewNextMonth.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        currentMonth = DateUtil.addMonth(currentMonth, 1);

                        refreshPage();
                    }
                });

                // A new adapter is built for the month on each refresh; dates before tomorrow
                // (minDate is today plus one day) cannot be tapped, and a tap redraws through
                // refreshCalendar.
                gridViewDates.setAdapter(new DatesAdapter(CreateSoldRentedPrintClassifiedActivity.this, generateDatesByMonth(currentMonth), DateUtil.addDay(new Date(), 1)) {
                    @Override
                    protected void refreshCalendar() {
                        refreshPage();
                    }
                });

                // Updates title, back button and action bar for whichever page is current.
                onPageRefreshDone();
            }

            @Override
            public void loadPage() {
                refreshPage();
            }

            @Override
            public void overrideTitle(final TextView titleTextView, final TextView subtitleTextView) {
                // Title and subtitle come from string resources specific to this step.
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.createPrintClassifieds_stepAdClassificationTitle);
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleTextView.setText(R.string.createSoldPrintClassifieds_stepPubPubDateSubtitle);
            }
        });


        return result;
    }

    // Ad Text
    private View initializeAdText() {
        // Builds the ad text step with three fields (ad text, sales rep, remarks), each kept in
        // sync with its field through a watcher that stores the trimmed, filtered text.
        View result = View.inflate(this, R.layout.create_print_classifieds_step_ad_text, null);
        // Ad Text
        editTextAdText = (EditText) result.findViewById(R.id.editText_adText);
        //SalesRep Text
        editTextSalesRep = (EditText) result.findViewById(R.id.editText_salesRep);
        //Remarks Text
        editTextRemarks = (EditText) result.findViewById(R.id.editText_remarks);

        textViewCharacterCount = (TextView) result.findViewById(R.id.textViewCharacterCount);


        // Only the ad text is required on this step; sales rep and remarks may be empty.
        result.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void setTopRightAction(final TextView textViewTopRight) {
                textViewTopRight.setVisibility(View.GONE);
            }

            @Override
            public String validateData() {
                return (StringUtil.isNullOrEmpty(adText)) ? getString(R.string.createPrintClassifieds_pleaseEnterAdText) : null;
            }

            @Override
            public void refreshPage() {

                // Watchers are created on the first refresh only; later refreshes reuse them.
                if (textWatcherAdText == null) {
                    textWatcherAdText = new AfterTextWatcher() {

                         @Override
                        public void afterTextChanged(Editable s) {
                            try {


                                // Each edit stores the trimmed, filtered text in adText, so the
                                // model value can differ from what is shown until the field is
                                // refreshed.
                                adText = removeEmoji(s.toString().trim());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }


                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Counts characters of the raw field content, before trimming.
                            String TextCount = String.valueOf(s.length());
                            textViewCharacterCount.setText(TextCount + " Characters");

                        }
                    };
                }

                // Detaching before setText keeps the programmatic change from running the watcher
                // and rewriting adText.
                editTextAdText.removeTextChangedListener(textWatcherAdText);
                editTextAdText.setText(adText);
                editTextAdText.addTextChangedListener(textWatcherAdText);

                // On focus gain or loss the field is reset to the stored, filtered value, which
                // drops the leading and trailing spaces that trimming removed from the model.
                editTextAdText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            editTextAdText.setText(removeEmoji(adText));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });


                // Blank sales rep input is stored as ANYONE rather than as an empty string.
                if (textWatcherSalesRep == null) {
                    textWatcherSalesRep = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                salesRep = removeEmoji(s.toString().trim());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (StringUtil.isNullOrEmpty(salesRep))
                                salesRep = ANYONE;


                        }
                    };
                }

                // Same detach, set, attach order as the ad text field, so showing salesRep does
                // not feed back into it.
                editTextSalesRep.removeTextChangedListener(textWatcherSalesRep);
                editTextSalesRep.setText(salesRep);
                editTextSalesRep.addTextChangedListener(textWatcherSalesRep);

                editTextSalesRep.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            editTextSalesRep.setText(removeEmoji(salesRep));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Remarks are stored trimmed and filtered; an empty value stays empty here.
                if (textWatcherRemarks == null) {
                    textWatcherRemarks = new AfterTextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                remarks = removeEmoji(s.toString().trim());

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                    };
                }

                // Detaches the remarks watcher while its field is refilled from the model.
                editTextRemarks.removeTextChangedListener(textWatcherRemarks);
                editTextRemarks.setText(remarks);
                editTextRemarks.addTextChangedListener(textWatcherRemarks);

                editTextRemarks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        try {
                            editTextRemarks.setText(removeEmoji(remarks));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                });

                onPageRefreshDone();
            }

            @Override
            public void loadPage() {
                // Runs the refresh first so the watchers are attached; the setText calls below
                // then go through them and update the models and the character count.
                refreshPage();

                try {
                    // Refills the ad text through the attached watcher so the character count
                    // reflects the loaded text.
                    editTextAdText.setText(removeEmoji(adText));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // With no real sales rep yet, the last submitted value from preferences is filled
                // in; the watcher then copies it into salesRep.
                if (StringUtil.isNullOrEmpty(salesRep) || ANYONE.equals(salesRep))
                    editTextSalesRep.setText(readFromSharePrefernce());
                // An empty remarks field is filled with None, which the watcher also stores in
                // remarks.
                if (StringUtil.isNullOrEmpty(remarks))
                    editTextRemarks.setText("None");
            }

            @Override
            public void overrideTitle(final TextView titleTextView, final TextView subtitleTextView) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(getString(R.string.createPrintClassifieds_stepAdClassificationTitle));
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleTextView.setText(R.string.createSoldPrintClassifieds_stepAdTextSubtitle);
            }

            // Returns null or empty input unchanged; otherwise each pattern match found in the
            // text is removed from it.
            public String removeEmoji(String text) throws UnsupportedEncodingException {


                if (!(StringUtil.isNullOrEmpty(text))) {

                    byte[] b = text.getBytes("UTF-8");
                    String finaltext = new String(b, "UTF-8");

                    List<String> allEmojis = new ArrayList<>();
                    Pattern unicodeOutliers = Pattern.compile("");
                    Matcher unicodeOutlierMatcher = unicodeOutliers.matcher(finaltext);
                    while (unicodeOutlierMatcher.find()) {
                        allEmojis.add(unicodeOutlierMatcher.group());
                        text = text.replace(unicodeOutlierMatcher.group(), "");
                    }

                }
                return text;
            }
        });

        return result;
    }

    // Step Summary
    private View initializeSummaryForSoldAd() {
        // Builds the confirmation step: a print preview of the ad plus rows for property type,
        // listing type, classification, publication dates, sales rep and remarks.
        View result = View.inflate(this, R.layout.create_print_classifieds_step_summary, null);

        classifiedsPrintView = (CreatePrintClassifiedsPrintView) result.findViewById(R.id.classifiedsPrintView);
        textViewPropertyType = (TextView) result.findViewById(R.id.textView_propertyType);
        textViewListingType = (TextView) result.findViewById(R.id.textView_listingType);
        textViewAdClassification = (TextView) result.findViewById(R.id.textView_adClassification);
        viewGroupPubContainer = (ViewGroup) result.findViewById(R.id.viewGroup_pubsContainer);
        textViewSalesRep = (TextView) result.findViewById(R.id.textView_salesRep);
        textViewRemakrs = (TextView) result.findViewById(R.id.textView_remarks);

        result.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void setTopRightAction(final TextView textViewTopRight) {
                textViewTopRight.setVisibility(View.GONE);
            }

            @Override
            public String validateData() {
                // Submission is blocked until a code has been fetched from the server in loadPage.
                return (StringUtil.isNullOrEmpty(listingCode)) ? getString(R.string.createPrintClassifieds_codeIsNotGenerated) : null;
            }

            @Override
            public void refreshPage() {
                // The print view is initialised once and reused on later refreshes.
                if (!classifiedsPrintView.isInitialized())
                    classifiedsPrintView.initialize(true);
                classifiedsPrintView.getImageViewPhoto().setVisibility(View.VISIBLE);
                imageLoader.DisplayImage(imageURL, classifiedsPrintView.getImageViewPhoto());

                // Ad Text
                classifiedsPrintView.setAdText(adText);

                // Listing Code
                classifiedsPrintView.setListingCode("XXXX");
                // Classified Background Color
                classifiedsPrintView.setClassifiedBackgroundColor(false);

                classifiedsPrintView.imageUnderXValue.setVisibility(View.VISIBLE);
                // Extra sale tag image from the intent; empty when the extra was not given.
                classifiedsPrintView.setSaleTagImage(ExtraSaleTagUrl);

                // Property Type
                textViewPropertyType.setText(propertyType);
                // Listing Type
                textViewListingType.setText(listingType);
                // Ad Classification
                textViewAdClassification.setText(adClassification);
                // Pubs Container
                viewGroupPubContainer.removeAllViews();

                // Rows follow the map's insertion order, which is the order of the publication key
                // array.
                for (String publication : datesSelectedMap.keySet()) {
                    List<Date> pubDates = datesSelectedMap.get(publication);

                    if (pubDates.size() > 0) {
                        for (int i = 0; i < pubDates.size(); i++) {
                            Date pubDate = pubDates.get(i);
                            View pubCell = View.inflate(CreateSoldRentedPrintClassifiedActivity.this, R.layout.create_print_classifieds_step_summary_row_pub, null);
                            // Pub
                            TextView textViewPub = (TextView) pubCell.findViewById(R.id.textView_pub);

                            // Only the first date row of each publication shows its label; later
                            // rows are made INVISIBLE so they keep the same spacing and the dates
                            // line up.
                            if (i == 0) {
                                textViewPub.setText(getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel)[StringUtil.getIndexFromList(Arrays.asList(getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)), publication)]);
                            } else {
                                textViewPub.setVisibility(View.INVISIBLE);
                            }

                            // Pub Date
                            TextView textViewPubDate = (TextView) pubCell.findViewById(R.id.textView_pubDate);
                            textViewPubDate.setText(DateUtil.convert(pubDate, ""));
                            viewGroupPubContainer.addView(pubCell);
                        }
                    }
                }

                // Sales Rep
                textViewSalesRep.setText(salesRep);

                // Remarks
                textViewRemakrs.setText(remarks);

                onPageRefreshDone();
            }

            @Override
            public void loadPage() {
                // The code is requested only while listingCode is empty, so returning to this page
                // after a successful fetch just redraws it.
                if (StringUtil.isNullOrEmpty(listingCode)) {
                    new SimpleRequestResponseTask(CreateSoldRentedPrintClassifiedActivity.this, PackageUtil.getBaseUrl(CreateSoldRentedPrintClassifiedActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", new HashMapStringChain().fill("action", "getPcCode").fill("listingPropertyId", listingId), "code", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject response) throws Exception {
                            // The code is read from the nested code object of the response.
                            listingCode = response.getJSONObject("code").getString("code");

                            refreshPage();
                        }
                    }) {
                        @Override
                        protected void actionOnFailure() {
                            // On failure the page is still drawn; listingCode stays empty, so
                            // Submit reports that the code is not generated.
                            refreshPage();
                        }
                    }.setCloseWhenError(false).execute();
                } else {
                    refreshPage();
                }

            }

            @Override
            public void overrideTitle(final TextView titleTextView, final TextView subtitleTextView) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText("Confirm Ad");
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleTextView.setText(R.string.createPrintClassifieds_stepSummarySubtitle);
            }
        });

        return result;
    }

    /**
     * Reads the handler stored on the page view; every page built in initializeViewPager sets one,
     * so the cast finds a handler for any valid index.
     */
    private PageDataViewHandler getPageDataViewHandler(int index) {
        return (PageDataViewHandler) pages.get(index).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
    }

    @Override
    public void onBackPressed() {
        // Back first steps to the previous page; only on the first page does it ask to leave.
        if (!goToPreviousPage()) {
            // The No answer is the positive button and does nothing; Yes is the negative button
            // and closes with RESULT_CANCELED.
            UIUtil.getAlertDialogBuilder(this).setMessage(R.string.exitWithoutSaving).setPositiveButton(R.string.no, null).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    setResult(RESULT_CANCELED);
                    CreateSoldRentedPrintClassifiedActivity.super.onBackPressed();
                }
            }).create().show();
        }
    }

    /**
     * Returns whether a previous page existed and the pager moved to it.
     */
    private boolean goToPreviousPage() {
        int selectedIndex = viewPagerPages.getCurrentItem();

        if (selectedIndex > 0) {
            viewPagerPages.setCurrentItem(selectedIndex - 1, true);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored Date for the same calendar day instead of a boolean, so the caller can
     * remove that exact list element when a date is unselected.
     */
    private Date isTheDayInTheList(List<Date> datesList, Date theDate) {
        if ((datesList != null) && (theDate != null)) {
            for (Date date : datesList) {
                if (DateUtil.isSameDay(date, theDate))
                    return date;
            }

        }

        return null;
    }

    /**
     * Creates one publication cell, highlighted in the main blue when it is the selected
     * publication; tapping another publication switches which date list the calendar edits.
     */
    protected View createPublicationCellView(final String publication) {
        View result = View.inflate(this, R.layout.create_print_classifieds_step_pub_pub_date_publication_cell, null);
        TextView textViewPublication = (TextView) result.findViewById(R.id.textView_publication);

        textViewPublication.setText(publication);

        if (publication.equals(publicationSelected)) {
            textViewPublication.setTextColor(getResources().getColor(R.color.white));
            textViewPublication.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theVeryMainBlueColor)));
        } else {
            textViewPublication.setTextColor(getResources().getColor(R.color.black));
            textViewPublication.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }

        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Tapping the already selected publication is ignored; otherwise the current page
                // is refreshed to redraw the highlight and the calendar for the newly selected
                // publication.
                if (!publication.equals(publicationSelected)) {
                    publicationSelected = publication;

                    getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
                }
            }
        });

        return result;
    }

    /**
     * Per-page chrome setup called at the end of every refreshPage: rebinds the back button,
     * applies the current handler's title and top-right action, and rebuilds the action bar.
     */
    private void onPageRefreshDone() {
        // Back Button
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View paramView) {
                onBackPressed();
            }
        });

        // Title
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).overrideTitle(textViewTitle, textViewSubtitle);
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).setTopRightAction(textViewTitleBarAction);

        // Action Bar
        final List<ActionsLinearLayout.ActionItem> actionBarActionItems = new ArrayList<ActionsLinearLayout.ActionItem>();
        // The position is captured now, so the buttons validate the page that was current when the
        // bar was built.
        final int position = viewPagerPages.getCurrentItem();

        // Every page but the last gets Next; the last gets Submit. With three pages, positions 0
        // and 1 show Next and position 2 shows Submit.
        if (position < pages.size() - 1) {
            actionBarActionItems.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.next), true, new View.OnClickListener() {
                @Override
                public void onClick(final View paramView) {
                    // Next moves on only when validateData returns null or empty; otherwise the
                    // message is shown and the page stays.
                    String dataValidationErrors = getPageDataViewHandler(position).validateData();

                    if (!StringUtil.isNullOrEmpty(dataValidationErrors)) {
                        UIUtil.getAlertDialogWithoutTitle(CreateSoldRentedPrintClassifiedActivity.this, dataValidationErrors).show();
                    } else {
                        goToNextPage();
                    }
                }
            }));
        } else {
            actionBarActionItems.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {
                @Override
                public void onClick(final View paramView) {
                    String dataValidationErrors = getPageDataViewHandler(position).validateData();

                    if (!StringUtil.isNullOrEmpty(dataValidationErrors)) {
                        UIUtil.getAlertDialogWithoutTitle(CreateSoldRentedPrintClassifiedActivity.this, dataValidationErrors).show();
                    } else {
                        // The sales rep text is saved before submitting so loadPage on the ad text
                        // step can prefill it next time.
                        savedInSharePreference(editTextSalesRep.getText().toString());
                        submitRequest();
                    }
                }
            }));
        }

        // Replaces any previous items so the bar never accumulates buttons across refreshes.
        actionBar.clear().setActionItems(actionBarActionItems).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();


    }

    /**
     * Posts the assembled request; on success the activity sets RESULT_OK and shows a success
     * dialog through UIUtil.getAlertDialogAndClose.
     */
    public void submitRequest() {
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", generateParameters(), "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                setResult(RESULT_OK);
                UIUtil.getAlertDialogAndClose(CreateSoldRentedPrintClassifiedActivity.this, null, getString(R.string.createPrintClassifieds_createdSuccessfully)).show();
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Stores only non-empty values under saleRepValue; commit writes synchronously before
     * submitRequest starts.
     */
    public void savedInSharePreference(String saleRepValue) {
        if (!StringUtil.isNullOrEmpty(saleRepValue)) {
            SharedPreferences saleRep = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = saleRep.edit();
            editor.putString("saleRepValue", saleRepValue);
            editor.commit();

        }
    }


    /**
     * Builds the submit form: the request object and the publication list are each serialised to
     * JSON with Gson.
     */
    private Map<String, String> generateParameters() {
        Map<String, String> result = new HashMap<String, String>();

        result.put("action", "submitPcRequest");
        result.put("request", new Gson().toJson(generateTheRequestPo()));
        result.put("publications", new Gson().toJson(generatePublications()));
        return result;
    }

    /**
     * Copies identifying and classification fields from the incoming listing and replaces only
     * text, remarks and salesRep with the values edited in this wizard.
     */
    private PcRequestPO generateTheRequestPo() {
        PcRequestPO result = new PcRequestPO();
        result.setTransactionType(pcRequest.getTransactionType());
        result.setSalesTagId(pcRequest.getSalesTagId());
        result.setPropertyType(pcRequest.getPropertyType());
        result.setExtraSalesTagPOs(pcRequest.getExtraSalesTagPOs());
        result.setPcCode(pcRequest.getPcCode());
        result.setMarketingCircleListingPropertyId(pcRequest.getMarketingCircleListingPropertyId());
        result.setClassification(pcRequest.getClassification());
        result.setColorScreeningInd(pcRequest.getColorScreeningInd());
        result.setText(adText);
        result.setRemarks(remarks);
        result.setSalesRep(salesRep);
        return result;
    }

    /**
     * One entry per publication that has dates; publications with no dates are left out of the
     * request.
     */
    private List<PcRequestPublicationPO> generatePublications() {
        List<PcRequestPublicationPO> result = new ArrayList<PcRequestPublicationPO>();

        for (String key : datesSelectedMap.keySet()) {
            List<Date> dates = datesSelectedMap.get(key);
            if (dates == null || dates.size() == 0) continue;
            PcRequestPublicationPO publication = new PcRequestPublicationPO();
            publication.setPublication(key);

            List<String> selectedDates = new ArrayList<String>();
            for (Date d : dates) {
                // Dates are sent as yyyy-MM-dd strings, one per selected day.
                selectedDates.add(DateUtil.convert(d, "yyyy-MM-dd"));
            }
            publication.setSelectedDates(selectedDates);
            result.add(publication);
        }
        return result;
    }


    /**
     * Returns the last saved sales rep, or ANYONE when none has been saved.
     */
    public String readFromSharePrefernce() {
        SharedPreferences savedSalesValues = PreferenceManager.getDefaultSharedPreferences(this);
        return savedSalesValues.getString("saleRepValue", "ANYONE");
    }

    /**
     * Returns whether a next page existed and the pager moved to it.
     */
    private boolean goToNextPage() {
        int selectedIndex = viewPagerPages.getCurrentItem();

        if (selectedIndex < pages.size() - 1) {
            viewPagerPages.setCurrentItem(selectedIndex + 1, true);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the calendar cells for the month of the given date, padded to whole weeks running
     * Monday to Sunday.
     */
    private List<Date> generateDatesByMonth(Date month) {
        Date firstDay = DateUtil.getFirstDayOfTheMonth(month);
        Date lastDay = DateUtil.getLastDayOfTheMonth(month);

        // Steps back to the Monday on or before the first of the month; for example, if the first
        // is a Wednesday, two steps back reach Monday.
        while (DateUtil.getDayOfWeek(firstDay) != Calendar.MONDAY) {
            firstDay = DateUtil.addDay(firstDay, -1);
        }

        // Steps forward to the Sunday on or after the month's last day; for example, if that day
        // is a Friday, two steps forward reach Sunday.
        while (DateUtil.getDayOfWeek(lastDay) != Calendar.SUNDAY) {
            lastDay = DateUtil.addDay(lastDay, 1);
        }

        List<Date> result = new ArrayList<Date>();
        result.add(firstDay);

        // Adds one day at a time after the padded first day until the padded last day is reached.
        do {
            firstDay = DateUtil.addDay(firstDay, 1);
            result.add(firstDay);
        } while (!DateUtil.convert(firstDay, "").equals(DateUtil.convert(lastDay, "")));

        return result;
    }

    /**
     * Contract each wizard page fulfils: loadPage runs when the page becomes current, refreshPage
     * redraws from the shared fields, validateData returns an error message or null, and the
     * remaining two methods set the title bar.
     */
    private interface PageDataViewHandler {
        void setTopRightAction(TextView textViewTopRight);

        String validateData();

        void refreshPage();

        void loadPage();

        void overrideTitle(TextView titleTextView, TextView subtitleTextView);
    }

    /**
     * Grid adapter for one calendar month; it reads and changes the selected publication's date
     * list directly in datesSelectedMap.
     */
    private abstract class DatesAdapter extends SimpleBaseAdapter {
        private List<Date> datesAll;
        private Context context;
        /**
         * Earliest date that may be tapped; earlier days are drawn but have no click listener.
         */
        private Date minDate;

        public DatesAdapter(Context context, List<Date> datesAll, Date minDate) {
            super();
            this.context = context;
            this.datesAll = datesAll;
            this.minDate = minDate;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid.
            return (datesAll == null) ? 0 : datesAll.size();
        }

        @Override
        public View getView(int index, View convertView, ViewGroup paramViewGroup) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.create_print_classifieds_step_pub_pub_date_date_row, null);
            }

            final Date date = datesAll.get(index);
            // Non-null when this day is already selected for the current publication.
            final Date dateIn = isTheDayInTheList(datesSelectedMap.get(publicationSelected), date);

            Date firstDay = DateUtil.getFirstDayOfTheMonth(currentMonth);
            Date lastDay = DateUtil.getLastDayOfTheMonth(currentMonth);
            TextView textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
            textViewDate.setText(String.valueOf(DateUtil.getDateField(date, Calendar.DAY_OF_MONTH)));

            // Colour precedence: selected day, then today, then days outside the shown month
            // (greyed), then ordinary days in the month.
            if (dateIn != null) {
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theVeryMainBlueColor)));
                textViewDate.setTextColor(getResources().getColor(R.color.white));
            } else if (DateUtil.isSameDay(date, new Date())) {
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blackTransparent95)));
                textViewDate.setTextColor(getResources().getColor(R.color.white));
            } else if (((!DateUtil.isSameDay(date, firstDay)) && (date.before(firstDay))) || ((!DateUtil.isSameDay(date, lastDay)) && date.after(lastDay))) {
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.grayGoose)));
                textViewDate.setTextColor(getResources().getColor(R.color.gray));
            } else {
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                textViewDate.setTextColor(getResources().getColor(R.color.black));
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    if (dateIn != null) {
                        // Tapping a selected day removes the stored instance; tapping an
                        // unselected day adds it, so each tap toggles the day.
                        datesSelectedMap.get(publicationSelected).remove(dateIn);
                    } else {
                        datesSelectedMap.get(publicationSelected).add(date);
                    }

                    refreshCalendar();
                }
            };

            // Only days on or after minDate get the toggle listener; clearing it on other days
            // keeps a recycled cell from keeping a previous listener.
            if (DateUtil.isSameDay(date, minDate) || date.after(minDate)) {
                textViewDate.setOnClickListener(onClickListener);
            } else {
                textViewDate.setOnClickListener(null);
            }

            return convertView;
        }

        protected abstract void refreshCalendar();
    }
}
