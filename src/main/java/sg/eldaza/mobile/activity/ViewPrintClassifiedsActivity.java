/*
 * Shows the user's print classified requests in two tabs. The current-bookings tab has a
 * pending-verification section and an awaiting-publication section. The history tab holds links to
 * a sold-listing picker. setViews fills the key-to-label maps, binds views and click handlers,
 * then asks the co-broke endpoint for requests; the response map is split by keys "P", "S" and
 * "A", and the "S" and "A" lists are copied into two lists that the booking adapters read
 * directly. tabSelected is the shared state that every refresh method checks to pick which layout
 * shows and how the tab labels look. Row adapters and the two enlargement dialogs share one
 * imageLoader field, which adapter constructors and some pending rows replace.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CreatePrintClassifiedsPrintView;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ExtraSalesTagPO;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements the BaseActivity hooks getRootLayout, setViews and getParametersFromIntent; the last
 * reads nothing from the intent.
 */
public class ViewPrintClassifiedsActivity extends BaseActivity {
    private ImageView imageViewBack;
    private TextView textViewTitle, textViewBooking,  textViewPast, textViewCreate;

    private ListView listViewClassifiedsBooking;

    private LinearLayout linearBooking;
    private RelativeLayout linearMarketing;
    private LinearLayout layoutHistory;
    private RelativeLayout layoutVerifiedTransaction;
    private RelativeLayout layoutOthers;

    /**
     * Reset to BOOKING by initializeModels and changed otherwise only by the two tab click
     * handlers built in refreshTabs.
     */
    private Tab tabSelected;

    /**
     * Publication key to display label, filled from paired resource arrays; both row adapters look
     * up a request's publication here, and an unknown key yields null.
     */
    private final Map<String, String> publications = new HashMap<String, String>();

    /**
     * Property type key to label; pending rows join this label with the listing type label as
     * "property / listing".
     */
    private final Map<String, String> propertyTypes = new HashMap<String, String>();

    private final Map<String, String> listingTypes = new HashMap<String, String>();

    /**
     * Backing list for the pending-verification section. Its title and row adapters hold this same
     * instance, so each load clears and refills it rather than replacing it, then notifies the
     * adapter.
     */
    private final List<PcRequestPO> requestsPendingVerification = new ArrayList<PcRequestPO>();

    /**
     * Backing list for the awaiting-publication section, shared with its adapters in the same way
     * as the pending list.
     */
    private final List<PcRequestPO> requestsActive = new ArrayList<PcRequestPO>();

    /**
     * Built on the first refreshBooking call made while the booking tab is selected, then reused,
     * since its sections keep references to the two request lists.
     */
    private MultiSectionsAdapter2 adapterBooking;

    private MultiSectionsAdapter2 adapterPast;

    /**
     * Replaced by each row adapter constructor and by pending rows with a sales tag, so the
     * dialogs load images with whichever loader was assigned last.
     */
    public ImageLoader imageLoader;

    /**
     * Set in every booking-load callback; the booking tab handler checks it to redraw from memory
     * instead of fetching again.
     */
    private boolean isBookingLoadedOnce = false;
    private boolean isPastLoadedOnce = false;
    private boolean isPastAllLoaded = false;

    /**
     * Receives the "A" list of the loadPast=yes request once that response is handled; the first
     * booking callback checks it when choosing between the listing and marketing layouts.
     */
    List<PcRequestPO> pastToCheck = new ArrayList<PcRequestPO>();

    @Override
    void getParametersFromIntent() {
    }

    @Override
    int getRootLayout() {
        return R.layout.view_print_classifieds;
    }

    /**
     * initializeModels must run first because it sets tabSelected, which refreshTabs reads, and
     * getAllViews must run before any refresh touches a view field.
     */
    @Override
    void setViews() {
        initializeModels();
        getAllViews();
        refreshTitleBar();
        refreshTabs();
        refreshBooking();
        refreshPast();
        refreshActionBar();
        loadPastInitial();

        // Only this first-load callback chooses the layout: the marketing layout and the one-time
        // guide appear only when past, pendingVerification, active and pastToCheck are all null.
        loadBooking(new LoadBookingListener() {
            @Override
            public void afterDataLoaded(List<PcRequestPO> past, List<PcRequestPO> pendingVerification,
                                        List<PcRequestPO> active) {
                ViewPrintClassifiedsActivity.this.isBookingLoadedOnce = true;

                // Clearing before the refill makes a repeated load replace the rows instead of
                // appending; a key missing from the response leaves that section empty.
                requestsPendingVerification.clear();
                if (pendingVerification != null) {
                    requestsPendingVerification.addAll(pendingVerification);
                }

                requestsActive.clear();
                if (active != null) {
                    requestsActive.addAll(active);
                }

                // Tabs are redrawn first so the booking label shows the new total, e.g. 2 active
                // and 3 pending give the label followed by " (5)".
                refreshTabs();
                refreshBooking();

                if (active != null || past != null || pendingVerification != null || pastToCheck != null) {
                    linearBooking.setVisibility(LinearLayout.VISIBLE);
                    linearMarketing.setVisibility(RelativeLayout.GONE);

                } else {
                    showOneTimeDialog();
                    showDialogForMarketing();
                }
            }


        });
    }

    /**
     * Repeats setViews, including both requests, but its callback never switches between the
     * listing and marketing layouts. initializeModels resets the tab to BOOKING and puts the same
     * keys again. adapterBooking already exists here, so refreshBooking only notifies it.
     */
    public void refreshViews() {
        initializeModels();
        getAllViews();
        refreshTitleBar();
        refreshTabs();
        refreshBooking();
        refreshPast();
        refreshActionBar();
        loadPastInitial();

        loadBooking(new LoadBookingListener() {
            @Override
            public void afterDataLoaded(List<PcRequestPO> past, List<PcRequestPO> pendingVerification,
                                        List<PcRequestPO> active) {
                ViewPrintClassifiedsActivity.this.isBookingLoadedOnce = true;

                requestsPendingVerification.clear();
                if (pendingVerification != null) {
                    requestsPendingVerification.addAll(pendingVerification);
                }

                requestsActive.clear();
                if (active != null) {
                    requestsActive.addAll(active);
                }
                refreshTabs();
                refreshBooking();

            }
        });

    }

    /**
     * Opens the guide screen; the View parameter gives it the shape of a click handler.
     */
    public void goToClassifiedInfoGuide(View v) {
        startActivity(new Intent(ViewPrintClassifiedsActivity.this, ClassifiedInfoGuide.class));

    }

    /**
     * Hides the listing layout and shows the marketing layout in its place.
     */
    public void showDialogForMarketing() {
        linearBooking.setVisibility(LinearLayout.GONE);
        linearMarketing.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Opens the guide only while the stored flag is not "YES". The first call stores "YES" before
     * starting the activity, so later calls do nothing for as long as that preference stays
     * stored.
     */
    public void showOneTimeDialog() {

        if (!readFromSharePrefernce().equals("YES")) {
            savedInSharePreference("YES");
            startActivity(new Intent(ViewPrintClassifiedsActivity.this, ClassifiedInfoGuide.class));

        }

    }

    /**
     * Defaults to "NO" when nothing is stored, so showOneTimeDialog can call equals on the result
     * without a null check.
     */
    public String readFromSharePrefernce() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString("deadline", "NO");
    }

    /**
     * Null or empty values are ignored. commit writes synchronously, so a read right after this
     * call sees the new value.
     */
    public void savedInSharePreference(String value) {
        if (!StringUtil.isNullOrEmpty(value)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("deadline", value);
            editor.commit();
        }
    }

    /**
     * Also creates a fresh ImageLoader, which the row adapter constructors later replace.
     */
    private void getAllViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewBooking = (TextView) findViewById(R.id.textView_booking);
        textViewPast = (TextView) findViewById(R.id.textView_past);
        listViewClassifiedsBooking = (ListView) findViewById(R.id.listView_classifiedsBooking);
        textViewCreate = (TextView) findViewById(R.id.button_create);
        linearMarketing = (RelativeLayout) findViewById(R.id.layoutMarketing);
        linearBooking = (LinearLayout) findViewById(R.id.layoutListing);
        layoutHistory = (LinearLayout) findViewById(R.id.historyLayout);
        layoutVerifiedTransaction = (RelativeLayout) findViewById(R.id.viewGroup_soldPrintClassifieds);
        layoutOthers = (RelativeLayout) findViewById(R.id.viewGroup_PastPrintClassified);
        imageLoader = new ImageLoader(this);
    }

    /**
     * Keys and labels are paired by array index, so each label array must be at least as long as
     * its key array; a duplicate key keeps the last label. A rerun overwrites entries with the
     * same values.
     */
    private void initializeModels() {
        tabSelected = Tab.BOOKING;

        final String[] publicationKeys = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
        final String[] publicationLabels = getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel);
        for (int i = 0, length = publicationKeys.length; i < length; ++i) {
            publications.put(publicationKeys[i], publicationLabels[i]);
        }
        final String[] propertyTypeKeys = getResources().getStringArray(R.array.createPrintClassifieds_propertyTypeKey);
        final String[] propertyTypeLabels = getResources().getStringArray(R.array.createPrintClassifieds_propertyTypeLabel);
        for (int i = 0, length = propertyTypeKeys.length; i < length; ++i) {
            propertyTypes.put(propertyTypeKeys[i], propertyTypeLabels[i]);
        }
        final String[] listingTypeKeys = getResources().getStringArray(R.array.createPrintClassifieds_listingTypeKey);
        final String[] listingTypeLabels = getResources().getStringArray(R.array.createPrintClassifieds_listingTypeLabel);
        for (int i = 0, length = listingTypeKeys.length; i < length; ++i) {
            listingTypes.put(listingTypeKeys[i], listingTypeLabels[i]);
        }
    }

    /**
     * The back image delegates to onBackPressed.
     */
    private void refreshTitleBar() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textViewTitle.setText(R.string.viewPrintClassifieds_title);
    }

    /**
     * The booking label always shows the combined size of both booking lists. The selected tab
     * gets blue text on white and the other gets black text on gray. Click listeners are rebuilt
     * on every call.
     */
    private void refreshTabs() {
        int totalNoOfBad = requestsActive.size() + requestsPendingVerification.size();
        textViewBooking.setText(getString(R.string.currentbooking) + " (" + totalNoOfBad + ")");
        if (tabSelected == Tab.BOOKING) {

            textViewBooking.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
            textViewBooking.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.section_bar_tab_unselected_white)));

        } else {

            textViewBooking.setTextColor(getResources().getColor(R.color.black));
            textViewBooking.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_1)));

        }
        // Switching back to bookings redraws from the held lists once any load has finished;
        // before that it fetches first and redraws in the callback.
        textViewBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabSelected != Tab.BOOKING) {
                    tabSelected = Tab.BOOKING;
                    if (isBookingLoadedOnce) {
                        refreshTabs();
                        refreshBooking();
                        refreshPast();
                    } else {
                        loadBooking(new LoadBookingListener() {
                            @Override
                            public void afterDataLoaded(List<PcRequestPO> past, List<PcRequestPO> pendingVerification,
                                                        List<PcRequestPO> active) {
                                ViewPrintClassifiedsActivity.this.isBookingLoadedOnce = true;

                                requestsPendingVerification.clear();
                                if (pendingVerification != null) {
                                    requestsPendingVerification.addAll(pendingVerification);
                                }

                                requestsActive.clear();
                                if (active != null) {
                                    requestsActive.addAll(active);
                                }

                                refreshTabs();
                                refreshBooking();
                                refreshPast();

                            }
                        });
                    }
                }
            }
        });

        if (tabSelected == Tab.HISTORY) {

            textViewPast.setTextColor(getResources().getColor(R.color.theVeryMainBlueColor));
            textViewPast.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.section_bar_tab_unselected_white)));

        } else {

            textViewPast.setTextColor(getResources().getColor(R.color.black));
            textViewPast.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_1)));

        }
        // The history tab needs no fetch, because its content is two fixed links that refreshPast
        // wires up.
        textViewPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabSelected != Tab.HISTORY) {
                    tabSelected = Tab.HISTORY;

                    refreshTabs();
                    refreshBooking();
                    refreshPast();
                }
            }
        });
    }

    /**
     * Posts action getPcRequestsByUserId with loadPast=no. It parses the response's "requests"
     * string as a map from key to request list and hands the callback the "P", "S" and "A" lists;
     * any of them is null when its key is absent.
     */
    private void loadBooking(final LoadBookingListener callback) {
        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                new HashMapStringChain().fill("action", "getPcRequestsByUserId")
                        .fill("loadPast", "no"), "requests", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // The TypeToken keeps the generic element type, so Gson builds PcRequestPO
                // objects; plain Map.class would give nested maps instead.
                Map<String, List<PcRequestPO>> requests = (Map<String, List<PcRequestPO>>) new Gson().fromJson(
                        response.getString("requests"),
                        new TypeToken<Map<String, List<PcRequestPO>>>() {
                        }.getType()
                );

                List<PcRequestPO> past = requests.get("P");
                List<PcRequestPO> pendingVerification = requests.get("S");
                List<PcRequestPO> active = requests.get("A");

                callback.afterDataLoaded(past, pendingVerification, active);
            }
        }).setCloseWhenError(false).execute();
    }

    /**
     * Sends the same request with loadPast=yes and stores only the "A" list. The return value is
     * whatever the field holds when execute() returns, which is not necessarily this response's
     * list; setViews and refreshViews ignore it and read the field.
     */
    private List<PcRequestPO> loadPastInitial() {
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                new HashMapStringChain().fill("action", "getPcRequestsByUserId").fill("loadPast", "yes"), "requests",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(final JSONObject response) throws Exception {

                        Map<String, List<PcRequestPO>> requests = (Map<String, List<PcRequestPO>>) new Gson()
                                .fromJson(response.getString("requests"), new TypeToken<Map<String, List<PcRequestPO>>>() {
                                        }.getType()
                                );

                        // Replaces the list object itself, so a response without key "A" sets the
                        // field to null.
                        pastToCheck = requests.get("A");
                    }
                }).setCloseWhenError(false).execute();
        return pastToCheck;

    }


    /**
     * On the history tab the list is only hidden. On the booking tab the adapter is built once,
     * with sections keyed "pendingVerification" and "active", each pairing a one-row title adapter
     * with a row adapter over the shared list. notifyDataSetChanged then redraws with the lists'
     * current contents.
     */
    private void refreshBooking() {
        if (tabSelected != Tab.BOOKING) {
            listViewClassifiedsBooking.setVisibility(ListView.GONE);
        } else {
            listViewClassifiedsBooking.setVisibility(ListView.VISIBLE);
            if (adapterBooking == null) {
                adapterBooking = new MultiSectionsAdapter2(this);
                adapterBooking.updateOrAddSection("pendingVerification",
                        new SectionTitleAdapter(this, getString(R.string.pendingVerification2), requestsPendingVerification),
                        true,
                        new PendingVerificationAdapter(this, requestsPendingVerification));
                adapterBooking.updateOrAddSection("active",
                        new SectionTitleAdapter(this, getString(R.string.awaitPublication), requestsActive),
                        true,
                        new ActiveAdapter(this, requestsActive));
                listViewClassifiedsBooking.setAdapter(adapterBooking);
            }
            adapterBooking.notifyDataSetChanged();
        }
    }

    /**
     * Both history entries open the sold-listing picker with request code 3 and fromType
     * "VERIFIEDTRANSACTION" or "OTHER"; a RESULT_OK return makes onActivityResult call
     * refreshViews.
     */
    private void refreshPast() {

        if (tabSelected != Tab.HISTORY) {

            layoutHistory.setVisibility(LinearLayout.GONE);
        } else {
            layoutHistory.setVisibility(LinearLayout.VISIBLE);
            layoutVerifiedTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewPrintClassifiedsActivity.this, SoldPrintClassifideListingPickerActivity.class);
                    intent.putExtra("fromType", "VERIFIEDTRANSACTION");
                    ViewPrintClassifiedsActivity.this.startActivityForResult(intent, 3);

                }
            });
            layoutOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewPrintClassifiedsActivity.this, SoldPrintClassifideListingPickerActivity.class);
                    intent.putExtra("fromType", "OTHER");
                    ViewPrintClassifiedsActivity.this.startActivityForResult(intent, 3);
                }
            });

        }
    }


    /**
     * The create button opens the listing picker with request code 1, which onActivityResult
     * handles.
     */
    private void refreshActionBar() {
        textViewCreate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(ViewPrintClassifiedsActivity.this,PrintClassifiedsListingPickerActivity.class);
                ViewPrintClassifiedsActivity.this.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Request code 1 reloads only on RESULT_CANCELED, codes 3 and 5 reload only on RESULT_OK, and
     * any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("REQUEST CODE "+requestCode + "RESULT CODE " + resultCode);
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                refreshViews();
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                refreshViews();
            }

        } else if (requestCode == 3) {

            if (resultCode == RESULT_OK) {
                refreshViews();
            }

        }
    }

    /**
     * For "HA" or "HR" the code is looked up in the HDB estate arrays, and otherwise in the
     * district arrays. It returns the label at the index of the first matching key, or "" when
     * nothing matches. propertyType must not be null.
     */
    public String checkClassification(String propertyType, String classification) {
        if (propertyType.equals("HA") || propertyType.equals("HR")) {
            List<KeyAndLabel> districtAndDirections = new ArrayList<KeyAndLabel>();
            final String[] districtsKey = getResources().getStringArray(R.array.editAgentCv_hdbEstateKey);
            final String[] districtsLabel = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
            for (int i = 0, length = districtsKey.length; i < length; ++i) {
                if (districtsKey[i].equals(classification)) {
                    return districtsLabel[i];
                }
            }
        } else {
            final String[] districtsKey = getResources().getStringArray(R.array.createPrintClassifieds_districtsByDirectionKey);
            final String[] districtsLabel = getResources().getStringArray(R.array.createPrintClassifieds_districtsByDirectionLabel);
            for (int i = 0, length = districtsKey.length; i < length; ++i) {
                if (districtsKey[i].equals(classification)) {
                    return districtsLabel[i];
                }
            }
        }
        return "";
    }

    private class KeyAndLabel {
        private String key;
        private String label;

        public KeyAndLabel(String key, String label) {
            super();
            this.key = key;
            this.label = label;
        }
    }

    /**
     * Always reports one row: the size of the list it holds, then the title, e.g. 3 requests give
     * " (3) " followed by the title. A null list counts as 0. Because the list is shared, the
     * count follows each refill.
     */
    private class SectionTitleAdapter extends SimpleBaseAdapter {
        private Context context;
        private String title;
        private List<PcRequestPO> requests;

        public SectionTitleAdapter(Context context, String title, List<PcRequestPO> requests) {
            this.context = context;
            this.title = title;
            this.requests = requests;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(context, R.layout.simplesectiontitle_new_style_dark, null);
            }
            ((TextView) view.findViewById(R.id.textView_row))
                    .setText(" (" + (requests == null ? 0 : requests.size()) + ") " + title);

            return view;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    /**
     * The constructor replaces the activity's shared imageLoader with a "listing" loader, which
     * the rows and showBigImage then use.
     */
    private class ActiveAdapter extends SimpleBaseAdapter {
        private Context context;
        private List<PcRequestPO> requests;

        public ActiveAdapter(Context context, List<PcRequestPO> requests) {
            this.context = context;
            this.requests = requests;
            imageLoader = new ImageLoader(context, "listing");
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(context, R.layout.view_print_classifieds_row_active, null);
            }
            // Tapping the photo opens the finalized image full size through showBigImage.
            final PcRequestPO request = requests.get(position);
            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.imageView_photo);
            imageLoader.DisplayImage(request.getFinalizedImageUrl(), imageViewPreview, true);
            imageViewPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBigImage(request.getFinalizedImageUrl());
                }
            });

            ((TextView) view.findViewById(R.id.textView_publication))
                    .setText(publications.get(request.getPublication()));
            // Each selected date is parsed as dd-MM-yyyy and reformatted as yyyy-MM-dd with a
            // short weekday. The first date is appended bare and each later one after ", ".
            // getSelectedDates must not be null.
            String stringDate = "";
            TextView textViewDate = ((TextView) view.findViewById(R.id.textView_publicationDate));
            for (final String selectedDate : request.getSelectedDates()) {
                String temp = DateUtil.convert(DateUtil.convert(selectedDate, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
                if (StringUtil.isNullOrEmpty(stringDate)) {
                    stringDate += temp;
                } else {
                    stringDate += ", " + temp;
                }
            }
            textViewDate.setText(stringDate);

            TextView textViewStatus = ((TextView) view.findViewById(R.id.textView_status));
            // Counts as published when any selected date is today or earlier; the time is stripped
            // so that today itself matches. For example, dates of yesterday and next week mean
            // published, while next week alone means awaiting publication.
            Date today = DateUtil.getSysdateWithoutTime();
            boolean published = false;
            for (final String selectedDate : request.getSelectedDates()) {
                Date the = DateUtil.convert(selectedDate,"dd-MM-yyyy");
                if (today.compareTo(the) >= 0) {
                    published = true;
                    break;
                }
            }
            if (published) {
                textViewStatus.setText(R.string.published);
                textViewStatus.setTextColor(getResources().getColor(R.color.viewPrintClassifieds_published));
            } else {
                textViewStatus.setText(R.string.awaitPublication);
                textViewStatus.setTextColor(getResources().getColor(R.color.black));
            }

            // Sets no click action on the row itself; only the photo responds to taps.
            view.setOnClickListener(null);
            return view;
        }

        @Override
        public int getCount() {
            return requests == null ? 0 : requests.size();
        }
    }

    /**
     * The constructor replaces the shared imageLoader with a "Classified" loader, and each row
     * with a sales tag replaces it again with a "listing" loader.
     */
    private class PendingVerificationAdapter extends SimpleBaseAdapter {
        private Context context;
        private List<PcRequestPO> requests;

        public PendingVerificationAdapter(Context context, List<PcRequestPO> requests) {
            this.context = context;
            this.requests = requests;
            imageLoader = new ImageLoader(context, "Classified");
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(context, R.layout.view_print_classifieds_row_pending_verification, null);
            }
            final PcRequestPO request = requests.get(position);

            final CreatePrintClassifiedsPrintView createPrintClassifiedsPrintView =
                    ((CreatePrintClassifiedsPrintView) view.findViewById(R.id.createPrintClassifiedsPrintView));


            // Recycled rows keep their initialized print view, so initialize runs only once per
            // inflated row.
            if (!createPrintClassifiedsPrintView.isInitialized()) {
                createPrintClassifiedsPrintView.initialize(false);
            }

            // With no sales tag URL the image is hidden. Otherwise it is shown and the first extra
            // sales tag is used when it has a URL; an empty extra list hides imageUnderXValue.
            // getExtraSalesTagPOs must not be null.
            if (StringUtil.isNullOrEmpty(request.getSalesTagUrl())) {
                createPrintClassifiedsPrintView.hideImageView();
            } else {
                createPrintClassifiedsPrintView.showImageView();
                imageLoader = new ImageLoader(context, "listing");
                imageLoader.DisplayImage(request.getSalesTagUrl(), createPrintClassifiedsPrintView.getImageViewPhoto(), true);
                List<ExtraSalesTagPO> extraSalestagList = request.getExtraSalesTagPOs();
                if (extraSalestagList.size() > 0) {
                    ExtraSalesTagPO extraSalestagPO = extraSalestagList.get(0);
                    if (!StringUtil.isNullOrEmpty(extraSalestagPO.getUrl())) {
                        createPrintClassifiedsPrintView.setSaleTagImage(extraSalestagPO.getUrl());
                    }
                } else {
                    createPrintClassifiedsPrintView.imageUnderXValue.setVisibility(View.GONE);
                }

            }
            createPrintClassifiedsPrintView.setAdText(request.getText());

            createPrintClassifiedsPrintView.setListingCode(request.getPcCode());
            // "1" selects the colored background and any other value the plain one. Both branches
            // set it so that recycled rows do not keep the previous state. The indicator must not
            // be null.
            if (request.getColorScreeningInd().equals("1")) {
                createPrintClassifiedsPrintView.setClassifiedBackgroundColor(true);
            } else {
                createPrintClassifiedsPrintView.setClassifiedBackgroundColor(false);
            }

            // click on the classifieds preview opens it in a larger dialog
            createPrintClassifiedsPrintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeToBiggerView(request);

                }
            });

            // property type, classification, transaction type, publication, publication dates, sales rep, remarks
            String propertyTypeString = propertyTypes.get(request.getPropertyType()) + " / " + listingTypes.get(request.getTransactionType());
            ((TextView) view.findViewById(R.id.textView_propertyType)).setText(propertyTypeString);

            // When checkClassification returns "" the raw classification code is shown. For
            // example, an "HA" request whose code matches an estate key shows the estate label,
            // and an unmatched code shows as is.
            TextView textViewClassification = ((TextView) view.findViewById(R.id.textView_adClassification));
            //getClassification from property type
            String classification = checkClassification(request.getPropertyType(), request.getClassification());
            if (StringUtil.isNullOrEmpty(classification)) {
                textViewClassification.setText(request.getClassification());
            } else {
                textViewClassification.setText(classification);
            }
            ((TextView) view.findViewById(R.id.textView_publication))
                    .setText(publications.get(request.getPublication()));
            // Dates are joined the same way as in ActiveAdapter.
            String stringDate = "";
            TextView textViewDate = ((TextView) view.findViewById(R.id.textView_publicationDate));
            for (final String selectedDate : request.getSelectedDates()) {
                String temp = DateUtil.convert(DateUtil.convert(selectedDate, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
                if (StringUtil.isNullOrEmpty(stringDate)) {
                    stringDate += temp;
                } else {
                    stringDate += ", " + temp;
                }
            }
            textViewDate.setText(stringDate);
            ((TextView) view.findViewById(R.id.textView_salesRep)).setText(request.getSalesRep());

            // The remarks label and text are hidden or shown together, and both branches set
            // visibility so that a recycled row matches its current request.
            if (StringUtil.isNullOrEmpty(request.getRemarks())) {
                ((TextView) view.findViewById(R.id.textView_remarksLabel)).setVisibility(TextView.GONE);
                ((TextView) view.findViewById(R.id.textView_remarks)).setVisibility(TextView.GONE);

            } else {
                ((TextView) view.findViewById(R.id.textView_remarksLabel)).setVisibility(TextView.VISIBLE);
                ((TextView) view.findViewById(R.id.textView_remarks)).setVisibility(TextView.VISIBLE);
                ((TextView) view.findViewById(R.id.textView_remarks)).setText(request.getRemarks());
            }

            view.setOnClickListener(null);
            return view;
        }

        @Override
        public int getCount() {
            return requests == null ? 0 : requests.size();
        }
    }

    /**
     * Receives the lists under keys "P", "S" and "A"; any of them may be null.
     */
    private interface LoadBookingListener {
        void afterDataLoaded(List<PcRequestPO> past, List<PcRequestPO> pendingVerification, List<PcRequestPO> active);
    }

    /**
     * Builds the enlarged preview in a new dialog. It uses initialize(true), where rows use false,
     * and applies the same sales tag, text, code and background rules as the pending rows. Images
     * load through the shared imageLoader as it currently stands.
     */
    public void changeToBiggerView(final PcRequestPO request) {
        final Dialog dialog = new Dialog(ViewPrintClassifiedsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pending_verification_big_dialog);
        // Copies the window's attributes with both sizes set to WRAP_CONTENT; they are applied
        // right after show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        CreatePrintClassifiedsPrintView createPrintClassifiedsPrintView = (CreatePrintClassifiedsPrintView) dialog.findViewById(R.id.createPrintClassifiedsPrintView);
        if (!createPrintClassifiedsPrintView.isInitialized()) {
            createPrintClassifiedsPrintView.initialize(true);
        }
        if (StringUtil.isNullOrEmpty(request.getSalesTagUrl())) {
            createPrintClassifiedsPrintView.hideImageView();
        } else {
            createPrintClassifiedsPrintView.showImageView();
            // Clears the photo first, so it stays empty until the loader supplies the sales tag
            // image.
            createPrintClassifiedsPrintView.getImageViewPhoto().setImageDrawable(null);
            createPrintClassifiedsPrintView.getImageViewPhoto().setImageBitmap(null);
            imageLoader.DisplayImage(request.getSalesTagUrl(), createPrintClassifiedsPrintView.getImageViewPhoto(), true);
            List<ExtraSalesTagPO> extraSalestagList = request.getExtraSalesTagPOs();
            if (extraSalestagList.size() > 0) {
                ExtraSalesTagPO extraSalestagPO = extraSalestagList.get(0);
                createPrintClassifiedsPrintView.setSaleTagImage(extraSalestagPO.getUrl());
            }
        }

        createPrintClassifiedsPrintView.setAdText(request.getText());

        createPrintClassifiedsPrintView.setListingCode(request.getPcCode());

        if (request.getColorScreeningInd().equals("1")) {
            createPrintClassifiedsPrintView.setClassifiedBackgroundColor(true);
        } else {
            createPrintClassifiedsPrintView.setClassifiedBackgroundColor(false);
        }

        // Cancel only dismisses the dialog; nothing is saved or reloaded.
        Button buttonCancel = (Button) dialog.findViewById(R.id.btnCancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows one image in a titleless dialog with an OK button that dismisses it. The wrap-content
     * size is applied after show, as in changeToBiggerView.
     */
    public void showBigImage(String finalImageUrl) {
        final Dialog dialog = new Dialog(ViewPrintClassifiedsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imgImageDetail);
        imageLoader.DisplayImage(finalImageUrl, imageView, true);
        Button buttonCancel = (Button) dialog.findViewById(R.id.btnOK);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Only delegates to the superclass; the lists reload through onActivityResult rather than on
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Values for tabSelected: BOOKING shows the request list and HISTORY shows the sold-picker
     * links.
     */
    private enum Tab {
        BOOKING, HISTORY
    }
}
