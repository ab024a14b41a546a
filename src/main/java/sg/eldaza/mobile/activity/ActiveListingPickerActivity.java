/*
 * Shows the signed-in user's active listings for either sale or rent, loaded page by page from the
 * server, and lets the user tap one to continue. setViews wires the controls and starts the first
 * loadListings call. Each load appends one page of up to 25 rows to the list for the current type,
 * then calls refreshListings through an AfterDataLoadedListener. refreshListings updates the tab
 * counts, creates each adapter once and shows only the list for the current type. The shared
 * lists, the server totals and the type, sort and keyword fields shape every request. When the
 * isDrone extra is "yes", a row tap runs server checks on drone-view applicability and credits
 * before opening a follow-up screen; otherwise it opens a listing edit screen for a result.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.comparator.ListingPoComparators;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewCreditDetailsPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.DroneViewRequestApplicabilityPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements SortPickerDialog.Actions so the sort dialog it opens can report the chosen key back
 * through onSortOptionSelected.
 */
public class ActiveListingPickerActivity extends BaseActivity implements SortPickerDialog.Actions {
    ImageView btnSearch;
    private ImageView imageViewClearText;
    private EditText textViewKeyWord;
    private ListView listViewListingsSale;
    private ListView listViewListingsRent;
    private BaseAdapter adapterSale;
    private BaseAdapter adapterRent;
    /**
     * Selects which list, adapter and ListView are active, and sets the isSale flag sent with each
     * page request.
     */
    private enum Type {SALE, RENT}
    private Type type;
    private ImageView imageViewSale;
    private TextView textViewSale;
    private ImageView imageViewRent;
    private TextView textViewRent;
    private ViewGroup viewGroupSortContainer;
    /**
     * Total count of active sale listings as reported by the server, not the number loaded so far;
     * it is shown in the tab label and checked by load-more to decide whether another page exists.
     */
    private int activeSaleListing = 0;
    private int activeRentListing = 0;
    /**
     * Final lists that are shared by reference with the adapters; they are cleared and appended in
     * place so each adapter keeps seeing the same list object.
     */
    private final List<ListingPO> listingsSale = new ArrayList<>();
    private final List<ListingPO> listingsRent = new ArrayList<>();
    private boolean isListingLoaded;
    /**
     * Holds one of the sort dialog's keys; loadListings maps it to the server's orderCriteria and
     * the adapter uses it for the local sort.
     */
    private String sortOption;
    private SortPickerDialog sortPickerDialog;
    private static String YES = "yes";
    /**
     * Stays empty until getParametersFromIntent reads the extra; only the value equal to YES
     * switches on the drone flow in the click handlers.
     */
    private String isDrone = "";
    private RequestQueue mRequestQueue;
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private String URL = "";
    private TextView textviewTitle;
    private String userId = "";
    private String userName = "";
    private ObjectMapper mapper;
    /**
     * Activity reference used by the AlertDialog builder in checkDroneViewRequestStatus.
     */
    private Context context = this;
    private RelativeLayout layoutXDroneCredits;
    private TextView textViewCreditValue;
    /**
     * May arrive through the intent and is replaced by retrieveAgentDroneCredits; null counts as
     * unknown, and checkXDroneCredits treats it like a zero balance.
     */
    private DroneViewCreditDetailsPO droneCreditDetailedPO = null;
    private LinearLayout linearLayoutSelectionLayout;
    private DroneViewRequestApplicabilityPO droneViewRequestApplicabilityPO = null;
    /**
     * Decides in goToCreditsOrIntro whether the user sees the credit purchase screen (true) or the
     * intro screen (false).
     */
    private boolean isPurchaseBefore = false;
    /**
     * The project's own image loader, used only for drone-view thumbnails; listing and tour photos
     * go through the Volley mImageLoader instead.
     */
    private ImageLoader imageLoader = new ImageLoader(MMApplicationContext.getContext());
    /**
     * Keyword passed in by the intent in drone mode, placed into the search field so the first
     * request is already filtered by it.
     */
    private String searchTextString = "";
    @Override
    int getRootLayout() {
        // Layout resource for this screen, supplied to BaseActivity.
        return R.layout.activity_active_listing_picker;
    }
    @Override
    void getParametersFromIntent() {

        // The caller must pass isDrone; calling toString on a missing extra would throw a
        // NullPointerException.
        isDrone = getIntent().getSerializableExtra("isDrone").toString();
        if (isDrone.equals(YES)) {
            // The credit details extra may be absent or an empty string, and both cases leave the
            // details null until the server answers.
            if (getIntent().getSerializableExtra("droneCreditDetailedPO") == null || getIntent().getSerializableExtra("droneCreditDetailedPO").equals("")) {
                droneCreditDetailedPO = null;
            } else {
                droneCreditDetailedPO = (DroneViewCreditDetailsPO) getIntent().getSerializableExtra("droneCreditDetailedPO");
            }
            // textKeyword is read only in drone mode, and it must be present there because equals
            // is called on it directly.
            if(!getIntent().getSerializableExtra("textKeyword").equals("")){
                searchTextString = getIntent().getSerializableExtra("textKeyword").toString();
            }
        }

    }

    @Override
    void setViews() {

        // Keeps the soft keyboard closed on entry so the list is visible at once; the keyword
        // field can still be focused by the user.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        textviewTitle = (TextView) findViewById(R.id.textView_title);
        layoutXDroneCredits = (RelativeLayout) findViewById(R.id.relativeLayout_droneCredits);
        textViewCreditValue = (TextView) findViewById(R.id.textView_creditValue);
        linearLayoutSelectionLayout = (LinearLayout) findViewById(R.id.linearLayout_selectionLayout);

        // Set variables
        userId = UserDao.getUserId(this);
        userName = UserDao.getUserEmail(this);
        // Defaults are set before the first loadListings call: the sale tab, sorted newest first.
        type = Type.SALE;
        sortOption = "dateNewToOld";
        // Volley queue and image loader for the rows' NetworkImageViews. LruCache counts entries
        // by default, so the memory cache holds at most 10 bitmaps.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new com.android.volley.toolbox.ImageLoader(mRequestQueue,
                new com.android.volley.toolbox.ImageLoader.ImageCache() {
                    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

                    public void putBitmap(String url, Bitmap bitmap) {
                        mCache.put(url, bitmap);
                    }

                    public Bitmap getBitmap(String url) {
                        return mCache.get(url);
                    }
                });

        imageViewSale = (ImageView) findViewById(R.id.imageView_sale);
        textViewSale = (TextView) findViewById(R.id.textView_sale);
        imageViewRent = (ImageView) findViewById(R.id.imageView_rent);
        textViewRent = (TextView) findViewById(R.id.textView_rent);
        viewGroupSortContainer = (ViewGroup) findViewById(R.id.viewGroup_sortContainer);
        listViewListingsSale = (ListView) findViewById(R.id.listView_listingsSale);
        listViewListingsRent = (ListView) findViewById(R.id.listView_listingsRent);
        btnSearch = (ImageView) findViewById(R.id.searchImageView2);
        textViewKeyWord = (EditText) findViewById(R.id.textview_keyword);
        imageViewClearText = (ImageView) findViewById(R.id.imageViewClearText);
        // Prefilling the field means the first loadListings already sends the address and project
        // filter.
        textViewKeyWord.setText(searchTextString);

        // In drone mode, clearing the keyword also empties both lists and reloads them unfiltered.
        // In the other mode only the text is cleared, and the shown rows stay until the next
        // search or tab change.
        imageViewClearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDrone.equals(YES)) {
                    textViewKeyWord.setText("");
                    linearLayoutSelectionLayout.setVisibility(View.VISIBLE);
                    if (listingsSale != null) {
                        listingsSale.clear();
                    }
                    if (listingsRent != null) {
                        listingsRent.clear();
                    }
                    // notify data set changes
                    if (adapterSale != null) adapterSale.notifyDataSetChanged();
                    if (adapterRent != null) adapterRent.notifyDataSetChanged();
                    // get all project (Listing list)
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshListings();
                        }
                    });

                } else {
                    textViewKeyWord.setText("");
                }
            }
        });

        // Title
        if (isDrone.equals(YES)) {
            textviewTitle.setText("Select Listing");
            retrieveAgentDroneCredits();
        } else {
            textviewTitle.setText(getString(R.string.v360_header));
            layoutXDroneCredits.setVisibility(View.GONE); // hide X drone credits
        }

        // Search clears both lists so the following load asks for page 1 with the current keyword,
        // replacing the rows rather than appending to them.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSelectionLayout.setVisibility(View.VISIBLE);
                if (listingsSale != null) {
                    listingsSale.clear();
                }
                if (listingsRent != null) {
                    listingsRent.clear();
                }
                // notify data set changes
                if (adapterSale != null) adapterSale.notifyDataSetChanged();
                if (adapterRent != null) adapterRent.notifyDataSetChanged();
                // get all project (Listing list)
                loadListings(new AfterDataLoadedListener() {
                    @Override
                    public void afterDataLoaded() {
                        refreshListings();
                    }
                });
            }
        });


        // 1. Top bar
        // back
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 2. Sale and Rent
        View.OnClickListener listenerSale = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab that is already selected does nothing. Switching tabs clears
                // the keyword and both lists, then reloads page 1 for the new type.
                if (type != Type.SALE) {
                    type = Type.SALE;
                    textViewKeyWord.setText("");
                    listingsSale.clear();
                    listingsRent.clear();
                    // notify data set changes
                    if (adapterSale != null) adapterSale.notifyDataSetChanged();
                    if (adapterRent != null) adapterRent.notifyDataSetChanged();
                    // get all project (Listing list)
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshListings();
                        }
                    });
                }
            }
        };
        imageViewSale.setOnClickListener(listenerSale);
        // Sets the radio image for the initial type; later changes are drawn by refreshListings.
        imageViewSale.setImageResource(type == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        textViewSale.setOnClickListener(listenerSale);
        View.OnClickListener listenerRent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != Type.RENT) {
                    type = Type.RENT;
                    textViewKeyWord.setText("");
                    listingsSale.clear();
                    listingsRent.clear();
                    // notify data set changes
                    if (adapterSale != null) adapterSale.notifyDataSetChanged();
                    if (adapterRent != null) adapterRent.notifyDataSetChanged();
                    // get all project (Listing list)
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshListings();
                        }
                    });

                }

            }

        };
        imageViewRent.setOnClickListener(listenerRent);
        imageViewRent.setImageResource(type == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        textViewRent.setOnClickListener(listenerRent);

        // 3. Sort Bar
        View.OnClickListener listenerSort = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers six sort keys with the current sortOption preselected; the choice comes
                // back through onSortOptionSelected on this activity.
                sortPickerDialog = new SortPickerDialog(ActiveListingPickerActivity.this,
                        new String[] {"priceLowToHigh", "priceHighToLow", "nameAToZ", "nameZToA", "dateOldToNew", "dateNewToOld"}, sortOption, ActiveListingPickerActivity.this);
                sortPickerDialog.show();
            }
        };
        viewGroupSortContainer.setOnClickListener(listenerSort);

        //  4. Main part
        /********************************************SALE and RENT***************************************/
        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }
        // get all project (Listing list)
        loadListings(new AfterDataLoadedListener() {
            @Override
            public void afterDataLoaded() {
                refreshListings();
            }
        });

        // In drone mode, tapping the keyword field opens a separate project search screen instead
        // of only focusing the field.
        textViewKeyWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrone.equals(YES)) {
                    Intent searchProject  = new Intent(ActiveListingPickerActivity.this, XDroneSearchDroneProjectListings.class);
                    startActivity(searchProject);
                }
            }
        });

        // The credits panel leads to either the purchase screen or the intro screen, chosen by
        // isPurchaseBefore.
        layoutXDroneCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Click XDrone credits
                goToCreditsOrIntro();
            }
        });

    }

    /**
     * Requests one page of the user's active listings for the current type, keyword and sort
     * order. The response handler appends the matching groups to the shared lists, ends the
     * load-more spinner and only then calls back, so refreshListings always sees the new rows.
     */
    private void loadListings(final AfterDataLoadedListener callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "findAllListingsByUserId");

        // The group parameter is a JSON array holding a single status, serialized by Gson as
        // ["Active"].
        parameters.put("group", new Gson().toJson(new String[]{"Active"}));
        parameters.put("loadXValueCache", "Y");

        // Page number is derived from the rows already loaded, at 25 per page. For example, 0 rows
        // gives page 1 and 50 rows gives 50 / 25 + 1 = 3. This is why callers clear the lists
        // before asking for a fresh first page.
        int index = (type == Type.SALE ? listingsSale : listingsRent).size() / 25 + 1;
        parameters.put("index", String.valueOf(index));

        parameters.put("isSale", type == Type.SALE ? "true" : "false");
        // maxResults must stay equal to the 25 used in the page index above, or pages would
        // overlap or be skipped.
        parameters.put("maxResults", "25");

        // Category V asks the server for V360 listings; the response handler filters on the same
        // category again.
        parameters.put("category", "V"); //API calling for V360.


        // The trimmed keyword is sent as both address and project. A blank or whitespace-only
        // field sends neither, so the request is unfiltered.
        if(!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())){
            String searchValue = textViewKeyWord.getText().toString().trim();
            // search by both address and project
            parameters.put("address",searchValue);
            parameters.put("project",searchValue);
        }


        // Maps the dialog's keys to the server's criteria names; the six dialog keys and six
        // further keys are covered, and any other value falls back to datePostedDesc.
        String orderCriteria = getSortOption();
        if (orderCriteria.equals("priceLowToHigh"))
            parameters.put("orderCriteria", "priceAsc");
        else if (orderCriteria.equals("priceHighToLow"))
            parameters.put("orderCriteria", "priceDesc");
        else if (orderCriteria.equals("nameAToZ"))
            parameters.put("orderCriteria", "projectAsc");
        else if (orderCriteria.equals("nameZToA"))
            parameters.put("orderCriteria", "projectDesc");
        else if (orderCriteria.equals("dateOldToNew"))
            parameters.put("orderCriteria", "datePostedAsc");
        else if (orderCriteria.equals("dateNewToOld"))
            parameters.put("orderCriteria", "datePostedDesc");
        else if (orderCriteria.equals("expireDateAsc"))
            parameters.put("orderCriteria", "expireDateAsc");
        else if (orderCriteria.equals("expireDateDesc"))
            parameters.put("orderCriteria", "expireDateDesc");
        else if (orderCriteria.equals("listingQualityAsc"))
            parameters.put("orderCriteria", "listingQualityAsc");
        else if (orderCriteria.equals("listingQualityDesc"))
            parameters.put("orderCriteria", "listingQualityDesc");
        else if (orderCriteria.equals("psfAsc"))
            parameters.put("orderCriteria", "psfAsc");
        else if (orderCriteria.equals("psfDesc"))
            parameters.put("orderCriteria", "psfDesc");
        else
            parameters.put("orderCriteria", "datePostedDesc");

        // The task is given the response key "Active", which the handler reads below.
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", parameters, "Active", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {

                // retrieve listing json data and convert ListingPO
                String jsonResult = result.getString("Active");


                // populate active data list.
                Gson gson   = new Gson();
                // Gson parses the array into result groups, each carrying a category, a sale or
                // rent type, a total count and one page of listings.
                List<ListingResultPO2> listingResultList = gson.fromJson(jsonResult, new TypeToken<List<ListingResultPO2>>(){}.getType());
                if (listingResultList != null) {
                    for (ListingResultPO2 listingResultPO: listingResultList) {
                        // Groups outside category V are skipped. A sale group is used only while
                        // the sale tab is active, while a rent group is used on either tab.
                        if("V".equals(listingResultPO.getCategory())) // only V360 category listing pass to list.

                            if ("sale".equalsIgnoreCase(listingResultPO.getType()) && type == Type.SALE) {
                                if (listingResultPO != null){
                                    // The total is overwritten on every response and counts all
                                    // pages, not just this one, so load-more can compare it with
                                    // the rows shown.
                                    activeSaleListing = listingResultPO.getTotal();
                                    if (listingResultPO.getListingPOs() != null && listingResultPO.getListingPOs().size() > 0) {
                                        listingsSale.addAll(listingResultPO.getListingPOs());
                                    }
                                }

                            } else if ("rent".equalsIgnoreCase(listingResultPO.getType())) {
                                activeRentListing = listingResultPO.getTotal();
                                if (listingResultPO.getListingPOs() != null && listingResultPO.getListingPOs().size() > 0) {
                                    listingsRent.addAll(listingResultPO.getListingPOs());
                                }
                            }
                    }
                }

                isListingLoaded = true;

                // Tells the LoadMoreListView of the current type that this page is finished, so
                // its spinner stops and it can trigger the next load.
                if(type.equals(Type.SALE)){
                    ((LoadMoreListView)listViewListingsSale).onLoadMoreComplete();
                }else{
                    ((LoadMoreListView)listViewListingsRent).onLoadMoreComplete();
                }


                // The callback runs last, after the lists and totals are updated.
                if (callback != null) {
                    callback.afterDataLoaded();
                }

            }
        });
        task.setCloseWhenError(false);
        task.execute();


    }

    /**
     * Changing the sort clears both lists and reloads from page 1, so every page comes in the
     * new server order. The adapter also re-sorts the rows it holds.
     */
    @Override
    public void onSortOptionSelected(int which, String sortOption) {
        // The new key is stored before the reload so loadListings sends the matching
        // orderCriteria. refreshListings runs on the emptied lists first, so the old rows
        // disappear at once.
        this.sortOption = sortOption;
        listingsSale.clear();
        listingsRent.clear();
        refreshListings();
        loadListings(new AfterDataLoadedListener() {
            @Override
            public void afterDataLoaded() {
                refreshListings();
            }
        });

    }
    @Override
    public ObjectMapper getJacksonObjMapper() {
        // Creates the Jackson mapper lazily and reuses it. Unknown JSON properties are ignored so
        // extra fields sent by the server do not make readValue throw.
        if (mapper == null) {
            mapper = new ObjectMapper();
        }
        // To ignore the unknown properties from JSON string
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Fetches the agent's drone credit details and purchase flag and shows the balance in the
     * credits panel; it runs in drone mode during setup and again from every onRestart.
     */
    private void retrieveAgentDroneCredits() {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("userId", String.valueOf(userId));
        parameters.put("username", userName);
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/droneView?action=loadDroneViewCreditDetails", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // retrieve credit details
                if(result.has("result")){
                    // The parsed result replaces the whole details object. If the key is missing,
                    // the earlier object, possibly taken from the intent, is kept.
                    droneCreditDetailedPO = new DroneViewCreditDetailsPO();
                    Gson gson = new Gson();
                    String jsonResult = result.getString("result");
                    droneCreditDetailedPO = gson.fromJson(jsonResult, DroneViewCreditDetailsPO.class);
                }

                if(result.has("purchaseBefore")){
                    String token = result.getString("purchaseBefore");
                    // An empty purchaseBefore keeps the previous flag. Boolean.parseBoolean
                    // returns true only for "true", ignoring case, so any other text sets false.
                    if(!token.equals("")){
                        isPurchaseBefore = Boolean.parseBoolean(token);
                    }
                }


                // The panel shows the fetched balance, or stays blank when no details are known.
                if(droneCreditDetailedPO != null) {
                    Integer balance = droneCreditDetailedPO.getBalance();
                    textViewCreditValue.setText(String.valueOf(balance));
                }else{
                    textViewCreditValue.setText("");
                }

            }
        });
        task.execute();
    }
    /**
     * A listing that already has drone views opens XDroneWithListing directly. One with none asks
     * the server whether a drone-view request applies, then hands the answer to
     * checkDroneViewRequestStatus. getDroneViews must not return null.
     */
    private void checkDroneRequestApplicability(final ListingPO listingPO){

        //IF listing already booked -> go to image details
        //ELSE -> check the exact listing again.
        if(listingPO.getDroneViews().size() == 0) {
            Map<String, String> droneViewRequest = new HashMap<String, String>();
            droneViewRequest.put("userId", userId);
            droneViewRequest.put("username", userName);

            droneViewRequest.put("listingId", String.valueOf(listingPO.getId()));
            // The request is flagged as project-only by sending the string "true".
            droneViewRequest.put("isProjectOnly", String.valueOf(true));
            if (listingPO.getUnitFloor().equals("")) {
                droneViewRequest.put("floorNo", listingPO.getUnitFloor());
            }
            if (listingPO.getUnitNumber().equals("")) {
                droneViewRequest.put("unitNo", listingPO.getUnitNumber());
            }


            // The applicability endpoint URL is kept in the URL field before the task is built.
            URL = PackageUtil.getBaseUrl(this) + "/common/droneView?action=checkDroneViewRequestApplicability";

            SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, URL, droneViewRequest, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {


                    // If the response has no "result" object, nothing happens and no screen opens.
                    if (json.has("result")) {
                        JSONObject jsonObj = json.getJSONObject("result");
                        // Parsed with the lenient Jackson mapper, so fields that
                        // DroneViewRequestApplicabilityPO lacks are ignored.
                        droneViewRequestApplicabilityPO = getJacksonObjMapper().readValue(jsonObj.toString(), DroneViewRequestApplicabilityPO.class);
                        checkDroneViewRequestStatus(listingPO, droneViewRequestApplicabilityPO); // go to page
                    }
                }
            });
            task.setCloseWhenError(false);
            task.execute();
        }else{
            Intent xDroneWithListing = new Intent(this, XDroneWithListing.class);
            xDroneWithListing.putExtra("listingPO",listingPO);
            startActivity(xDroneWithListing);
        }


    }
    /**
     * With known details and a positive balance, this opens the booking screen with the listing
     * and the credit details. With unknown details or a balance of zero or less, it re-fetches
     * from the server, reads only purchaseBefore from the reply, and routes to purchase or intro.
     */
    private void checkXDroneCredits(ListingPO listingPO) {
        if (droneCreditDetailedPO == null || droneCreditDetailedPO.getBalance() <= 0 ){
            // check again the number of credits for the agent

            Map<String, String> parameters = new HashMap<>();
            parameters.put("userId", String.valueOf(userId));
            parameters.put("username", userName);
            SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/droneView?action=loadDroneViewCreditDetails", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject result) throws Exception {

                    //First check again at backend..
                    if(result.has("purchaseBefore")){
                        String token = result.getString("purchaseBefore");
                        if(!token.equals("")){
                            isPurchaseBefore = Boolean.parseBoolean(token);
                        }
                    }
                    goToCreditsOrIntro();
                }
            });
            task.execute();
        }else{
            Intent droneGetForListing = new Intent(this, XDroneGetDroneForListing.class);
            droneGetForListing.putExtra("listingPO",listingPO);
            droneGetForListing.putExtra("creditDetailedPO",droneCreditDetailedPO);
            startActivity(droneGetForListing);
        }
    }

    private void goToCreditsOrIntro() {
        try {
            // Both target screens receive page=active. Any exception from starting them is caught
            // and dropped, so the user then stays on this screen without a message.
            Intent nextActivity;
            if (isPurchaseBefore) {
                nextActivity = new Intent(this, XDroneBookPurchaseCreditActivity.class);
                nextActivity.putExtra("page", "active");
            } else {
                nextActivity = new Intent(this, XDroneIntroActivity.class);
                nextActivity.putExtra("page", "active");
            }
            startActivity(nextActivity);
        } catch (Exception ex) {
        }
    }
    /**
     * Routes by the server's status code: 1 goes to the credit check, 3 opens the existing
     * drone-view screen, and 2 or 4 show a confirm dialog that leads to the email request screen.
     * Any other code does nothing.
     */
    private void checkDroneViewRequestStatus(final ListingPO listingPO, DroneViewRequestApplicabilityPO p){
        if(p.getStatus() == 1){
            //go to xDrone - check credits
            checkXDroneCredits(listingPO);
        }else if(p.getStatus() == 3){
            //go to image details
            Intent xDroneWithListing = new Intent(this, XDroneWithListing.class);
            xDroneWithListing.putExtra("listingPO",listingPO);
            startActivity(xDroneWithListing);
        }else if (p.getStatus() == 2 || p.getStatus() == 4){

            //go to requestXDrone Email page
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            builder.setTitle("Request for X-Drone");
            builder.setMessage(context.getString(R.string.xDrone_request_dialog) + "\n\n\n"+ context.getString(R.string.xDrone_request_dialog_tip));
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    builder.create().dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    builder.create().dismiss();
                    // Confirm opens the request email screen and passes it the tapped listing.
                    Intent requestDroneViewPage = new Intent(ActiveListingPickerActivity.this, XDroneSendRequestEmail.class);
                    requestDroneViewPage.putExtra("listingPO", listingPO);
                    startActivity(requestDroneViewPage);
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Redraws the tab labels and radio images, and builds each adapter with its load-more listener
     * on the first call only. It then shows the list for the current type and notifies its
     * adapter, which also re-sorts it, and hides the other list.
     */
    private void refreshListings() {
        // update tab numbers
        Integer sale = listingsSale == null ? null : activeSaleListing;
        // Each label is the sale or rent string followed by the server total in parentheses. For
        // example, a total of 42 gives the label plus " (42)". The lists are final and non-null,
        // so the count is always appended.
        textViewSale.setText(getString(R.string.sale) + (sale == null ? "" : (" (" + sale + ")")));
        imageViewSale.setImageResource(type == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        Integer rent = listingsRent == null ? null : activeRentListing;
        textViewRent.setText(getString(R.string.rent) + (rent == null ? "" : (" (" + rent + ")")));
        imageViewRent.setImageResource(type == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);

        if (adapterSale == null) {

            adapterSale = new ActiveSrxRowAdapter(this, listingsSale);
            listViewListingsSale.setAdapter(adapterSale);
            ((LoadMoreListView) (listViewListingsSale)).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    // More pages are requested only while fewer rows are shown than the server
                    // total. For example, 25 of 60 loads the next page, while 60 of 60 just ends
                    // the spinner.
                    if (listViewListingsSale.getCount() < activeSaleListing) {
                        loadListings(new AfterDataLoadedListener() {
                            @Override
                            public void afterDataLoaded() {
                                refreshListings();
                            }
                        });
                    }else{
                        ((LoadMoreListView)listViewListingsSale).onLoadMoreComplete();
                    }
                }
            });

        }

        if (type == Type.SALE) {
            listViewListingsSale.setVisibility(View.VISIBLE);


            // Only the visible adapter is notified, and its notify also applies the local sort.
            adapterSale.notifyDataSetChanged();

        } else {
            listViewListingsSale.setVisibility(View.GONE);
        }


        // for rentals listings display

        if (adapterRent == null) {
            // The rent adapter is built the same way as the sale one, over the rent list with its
            // own total for load-more.
            adapterRent = new ActiveSrxRowAdapter(this, listingsRent);
            listViewListingsRent.setAdapter(adapterRent);

            ((LoadMoreListView) (listViewListingsRent)).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    if (listViewListingsRent.getCount() < activeRentListing)
                    {
                        loadListings(new AfterDataLoadedListener() {
                            @Override
                            public void afterDataLoaded() {
                                refreshListings();
                            }
                        });
                    }else{
                        ((LoadMoreListView)listViewListingsRent).onLoadMoreComplete();
                    }
                }

            });

        }
        if (type == Type.RENT) {
            listViewListingsRent.setVisibility(View.VISIBLE);

            adapterRent.notifyDataSetChanged();

        } else {
            listViewListingsRent.setVisibility(View.GONE);
        }
        // Closes the sort dialog, if one was opened, once the reloaded rows have been drawn.
        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }
    }
    /**
     * Sorts the given list in place using the dialog's six keys. Any other key, including the
     * server-only ones such as psfAsc, leaves the list in the order the server returned.
     */
    private void sortListings(String sortOption, List<ListingPO> listings) {
        if (sortOption.equals("priceLowToHigh"))
            Collections.sort(listings, new ListingPoComparators.PriceComparator(true));
        else if (sortOption.equals("priceHighToLow"))
            Collections.sort(listings, new ListingPoComparators.PriceComparator(false));
        else if (sortOption.equals("nameAToZ"))
            Collections.sort(listings, new ComparatorCustom.ComparatorNullBottom("name", true));
        else if (sortOption.equals("nameZToA"))
            Collections.sort(listings, new ComparatorCustom.ComparatorNullBottom("name", false));
        else if (sortOption.equals("dateOldToNew"))
            Collections.sort(listings, new ListingPoComparators.DateComparator(true, true));
        else if (sortOption.equals("dateNewToOld"))
            Collections.sort(listings, new ListingPoComparators.DateComparator(false, true));
    }

    private String getSortOption() {
        return sortOption;
    }


    /**
     * Row adapter over a list owned by the activity and held by reference, so clears and appends
     * made there show up on the next notify. getView fills each row from one ListingPO.
     */
    private class ActiveSrxRowAdapter extends SimpleBaseAdapter {
        private Context context;
        private List<ListingPO> listings;
        public ActiveSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }
        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so each field set below overwrites what the previous listing left
            // in a reused view.
            if (view == null) {
                view = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            }
            ListingPO listing = listings.get(i);

            // check box
            CheckBox checkBoxSelect = (CheckBox) view.findViewById(R.id.checkBox_select);
            // Rows here have no selection, so the checkbox in the shared row layout is hidden.
            checkBoxSelect.setVisibility(View.GONE);
            // project
            ((TextView) view.findViewById(R.id.textView_name)).setText(StringUtil.isNullOrEmpty(listing.getProjectName()) ? listing.getAddress() : listing.getProjectName());

            // Headline
            String headline = listing.getListingHeader();
            TextView textViewHeadline = (TextView) view.findViewById(R.id.textView_listingHeader);
            textViewHeadline.setText(headline);
            textViewHeadline.setVisibility(StringUtil.isNullOrEmpty(headline) ? View.GONE : View.VISIBLE);

            //warning
            TextView textViewParsedResult = (TextView)view.findViewById(R.id.textViewWarning);
            // An inaccurate listing shows a warning. Type "S" gets the address warning; other
            // types get the model-type text when the property type is exactly "HDB 4 Rooms",
            // otherwise the address warning. getType and getPropertyType must not be null here.
            if (!listing.accurateInd) {
                textViewParsedResult.setVisibility(View.VISIBLE);
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewParsedResult.setText(getString(R.string.wrong_address_warning));
                } else {
                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        textViewParsedResult.setText("Possible Wrong Model Type detected.");
                    } else {
                        textViewParsedResult.setText(getString(R.string.wrong_address_warning));
                    }
                }

            } else {
                textViewParsedResult.setVisibility(View.GONE);
            }

            // photo
            NetworkImageView imageViewPhoto = (NetworkImageView) view.findViewById(R.id.imageView_photo);


            //listing quality
            ((TextView) view.findViewById(R.id.textView_quality)).setText(listing.getQuality() + "%");
            ProgressBar progressSuggestion = (ProgressBar) view.findViewById(R.id.progressBar_address);
            // Quality must be an integer string. It fills the bar and picks its tint: 100 or more
            // is green, 50 to 99 is orange and below 50 is red, so 72 gives orange.
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                progressSuggestion.setProgress(Integer.parseInt(listing.getQuality()));
                Integer quality  = (Integer.parseInt(listing.getQuality()));

                if(quality >= 100) {
                    progressSuggestion.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                }else if(quality <= 99 && quality >= 50){
                    progressSuggestion.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                }else{
                    progressSuggestion.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }

            //v360
            VirtualTourPO virtualTourPO = listing.getVirtualTour();
            ImageView img360Photo = (ImageView) view.findViewById(R.id.img360Photo);
            // Photo choice: a tour with a URL shows its thumbnail or a placeholder, with the 360
            // badge shown. Without a tour URL, a user-uploaded listing photo is shown when the
            // flag is true and the path is non-empty; otherwise a placeholder is used and the
            // badge is hidden.
            if(virtualTourPO != null  ) {
                if( !StringUtil.isNullOrEmpty(virtualTourPO.getUrl()) ) {
                    if (!StringUtil.isNullOrEmpty(virtualTourPO.getThumbnailUrl())) {
                            imageViewPhoto.setImageUrl(virtualTourPO.getThumbnailUrl(), mImageLoader);
                            img360Photo.setVisibility(View.VISIBLE);
                    } else{
                        imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                        // In Volley's NetworkImageView, a null URL clears any pending request and
                        // shows the default image set just above.
                        imageViewPhoto.setImageUrl(null, mImageLoader);
                        img360Photo.setVisibility(View.VISIBLE);
                    }
                }else{

                    //load original image data
                    if(listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto() && !StringUtil.isNullOrEmpty(listing.getListingPhoto())){
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            // Absolute http or https URLs are used as they are, and anything else
                            // is treated as a path on the base URL. Spaces become %20 so the URL
                            // is valid, for example "a b.jpg" becomes "a%20b.jpg".
                            if(URLUtil.isHttpsUrl(listing.getListingPhoto()) || URLUtil.isHttpUrl(listing.getListingPhoto())){
                                imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                            }else{
                                imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                            }

                        }
                    }else{
                        imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                    }
                    img360Photo.setVisibility(View.GONE);
                }
            }else{

                // Without a tour, the badge is hidden and the photo follows the same
                // uploaded-photo rule as the branch above.
                img360Photo.setVisibility(View.GONE);
                //load original image data
                if(listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto() && !StringUtil.isNullOrEmpty(listing.getListingPhoto())){
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        if(URLUtil.isHttpsUrl(listing.getListingPhoto()) || URLUtil.isHttpUrl(listing.getListingPhoto())){
                            imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }else{
                            imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }
                    }
                }else{
                    imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                }

            }

            //level
            RelativeLayout levelLayout = (RelativeLayout) view.findViewById(R.id.levelLayout);
            TextView textViewLevel = (TextView) view.findViewById(R.id.textView_LevelValue);

            //Drone View
            final ImageView icon_xDroneIcon = (ImageView) view.findViewById(R.id.icon_xDroneIcon);
            ImageView icon_drone= (ImageView) view.findViewById(R.id.icon_drone);

            // Drone icons and the floor level are shown only for listings that have drone views;
            // other rows hide all three.
            if( listing.getDroneViews().size() != 0 ){

                // A tour URL wins over the drone views for the
                // icons.
                if( virtualTourPO !=  null && !StringUtil.isNullOrEmpty(virtualTourPO.getUrl()) ){

                    icon_xDroneIcon.setVisibility(View.VISIBLE);
                    icon_drone.setVisibility(View.GONE);

                    img360Photo.setVisibility(View.VISIBLE);
                }else{

                    // Every drone view is visited in order. A type 1 view replaces the photo
                    // through the other image loader, and each view's URL sets the drone icon
                    // again, so the last view decides the final icon state. For example, views
                    // [with URL, without URL] leave the icon hidden.
                    for(int j = 0; j < listing.getDroneViews().size(); j++) {

                        DroneViewPO droneViewPO = listing.getDroneViews().get(j);

                        if (droneViewPO.getType() == 1){
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getThumbnailUrl())) {
                                if (URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl())) {

                                        imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), imageViewPhoto, true);

                                }else{
                                        // A thumbnail that is not an http or https URL is not
                                        // used; the listing photo path on the base URL is shown
                                        // instead.
                                        imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext()) +listing.getListingPhoto(), imageViewPhoto, true);
                                }

                            }else{
                                imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                            }
                        }

                        if(!StringUtil.isNullOrEmpty((droneViewPO.getUrl()))){
                            icon_drone.setVisibility(View.VISIBLE);
                            icon_drone.setImageResource(R.drawable.ico_listing_xdrone);
                            img360Photo.setVisibility(View.GONE);
                            icon_xDroneIcon.setVisibility(View.GONE);
                        }else{
                            icon_drone.setVisibility(View.GONE);
                        }
                    }

                }

                //show listing level
                String floor = listing.getUnitFloor();
                if (!StringUtil.isNullOrEmpty(floor) ) {
                    levelLayout.setVisibility(View.VISIBLE);
                    textViewLevel.setText(listing.getUnitFloor());
                }else{
                    levelLayout.setVisibility(View.GONE);
                }
            }else{
                    icon_xDroneIcon.setVisibility(View.GONE);
                    icon_drone.setVisibility(View.GONE);
                    levelLayout.setVisibility(View.GONE);
            }

            // type
            ((TextView) view.findViewById(R.id.textView_propertyType)).setText(listing.getPropertyType());


            // tag for Listing PO;
            TextView textView = (TextView) view.findViewById(R.id.textView_tag);
            int backgroundId;
            String tag;
            // Picks one tag by precedence: exclusive, then unique, then standard, then classified
            // for source P or X, else Public. The first match wins, so a listing that is both
            // exclusive and unique shows only "Exclusive". These getters must not return null.
            if (listing.getExclusive().equalsIgnoreCase("Yes")) {
                backgroundId = R.drawable.rounded_corner_listing_type_exclusive;
                tag = "Exclusive";
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                backgroundId = R.drawable.rounded_corner_listing_unique;
                tag = "Unique";
            } else if (listing.getAlmsListing().equals("Yes")) {
                backgroundId = R.drawable.rounded_corner_listing_blue;
                tag = "Standard";
            } else if (listing.getSource().equals("P") || listing.getSource().equals("X")) {
                backgroundId = R.drawable.rounded_corner_listing_classified;
                tag = "Classified";
            }  else {
                backgroundId = R.drawable.rounded_corner_listing_gray;
                tag = "Public";
            }
            if (StringUtil.isNullOrEmpty(tag)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundDrawable(context.getResources().getDrawable(backgroundId));
                textView.setText(tag);
            }


            // hide views not used here
            ((TextView) view.findViewById(R.id.textView_Code)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.imageView_classified)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.textView_Buy)).setVisibility(View.GONE);

            // block
            TextView textViewBlock = (TextView) view.findViewById(R.id.textView_block);
            String block = "";
            // Builds the block line. The prefix is the blk string unless a non-empty subtype
            // parses as a landed code, in which case the hse string is used. A unit is added only
            // when floor and unit are both set, so block 123, floor 05 and unit 67 give the
            // prefix, " 123" and " #05-67".
            if (!StringUtil.isNullOrEmpty(listing.getBlock()))
                block += getString(StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.blk : R.string.hse) + " " + listing.getBlock();
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber()))
                block += " #" + listing.getUnitFloor() +"-"+ listing.getUnitNumber();
            if (StringUtil.isNullOrEmpty(block)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                // trim removes the leading space left when there is no block, so " #05-67" becomes
                // "#05-67".
                textViewBlock.setText(block.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }

            //Sale price
            ((TextView) view.findViewById(R.id.textView_priceLabel)).setText(type == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
            String textToShow;
            TextView textViewAskingPrice = (TextView) view.findViewById(R.id.textView_priceValue);
            String askingPrice = listing.getAskingPrice();
            // Without a usable price, the view-to-offer text is shown. Otherwise the price is
            // parsed and formatted with grouping and no decimals, so 1250000 becomes "$1,250,000".
            if (!StringUtil.whetherHasPrice(askingPrice)) {
                textViewAskingPrice.setText(R.string.viewToOffer);
            } else {
                textToShow = StringUtil.isNullOrEmpty(askingPrice) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(askingPrice));
                textViewAskingPrice.setText(textToShow);
            }

            // X-Value
            TextView textViewXvalueValue = (TextView) view.findViewById(R.id.textView_xValueValue);
            TextView textViewXvalueLabel = (TextView) view.findViewById(R.id.textView_xValueLabel);
            // X-Value is shown only when the indicator is "1" and the cached value is non-empty
            // and not "0". For example, "850000" becomes "$850,000". The loading text set first is
            // replaced before the method returns.
            if (listing.getxValueDisplayInd().equals("1")) {
                textViewXvalueValue.setText(context.getString(R.string.loading));
                textViewXvalueValue.setVisibility(View.VISIBLE);
                textViewXvalueLabel.setVisibility(View.VISIBLE);
                String cache = listing.getxValueCache();
                if (StringUtil.isNullOrEmpty(cache) || cache.equals("0")) {
                    textViewXvalueValue.setText(null);
                    textViewXvalueValue.setVisibility(View.GONE);
                    textViewXvalueLabel.setVisibility(View.GONE);
                } else
                    textViewXvalueValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(cache)));
            } else {
                textViewXvalueValue.setVisibility(View.GONE);
                textViewXvalueLabel.setVisibility(View.GONE);
            }

            // area
            TextView textViewArea = (TextView) view.findViewById(R.id.textView_size);

            String text = "";
            String subTypeStr = listing.getSubtype();
            String builtStr = listing.getBuilt();
            String landStr = listing.getLand();
            // A non-empty subtype must parse as an integer. Landed listings prefer land area over built
            // area. Other listings show the built area in both sqft and sqm, and "###,###" rounds
            // to whole units, so 1234.6 becomes "1,235".
            if (!StringUtil.isNullOrEmpty(subTypeStr) && CommonUtil.isLanded(Integer.parseInt(subTypeStr))) {
                if (!StringUtil.isNullOrEmpty(landStr))
                    text += new DecimalFormat("###,###").format(Double.parseDouble(landStr)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                else if (!StringUtil.isNullOrEmpty(builtStr))
                    text += new DecimalFormat("###,###").format(Double.parseDouble(builtStr)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
            } else {
                if (!StringUtil.isNullOrEmpty(builtStr))
                    text += new DecimalFormat("###,###").format(Double.parseDouble(builtStr)) + " " + context.getString(R.string.sqft) + " / " +  new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(builtStr))) + " " + context.getString(R.string.sqm);
            }
            textViewArea.setText(text);

            // The bedroom count is hidden when it is empty or "0"; its text is set in both cases.
            TextView textViewBedroom = (TextView) view.findViewById(R.id.textView_bedroom);
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms()))
                textViewBedroom.setVisibility(View.GONE);
            else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }

            textViewBedroom.setText(listing.getRooms());

            // date
            ((TextView) view.findViewById(R.id.textView_date)).setText(context.getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));

            // repost
            Button buttonRepost = (Button)view.findViewById(R.id.button_repost);
            buttonRepost.setVisibility(View.GONE);
            TextView actualPostDateText = (TextView) view.findViewById(R.id.textView_repostDate);
            // The repost line shows only when an actual posting date exists. It appends the first
            // five characters of the posting time when one is set, so that time must be at least
            // five characters long.
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                actualPostDateText.setText(null);
                actualPostDateText.setVisibility(View.GONE);
            } else {
                String repostedText =  context.getString(R.string.myListings_repostedOn)  + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
                if (!StringUtil.isNullOrEmpty(listing.getTimePosted()))
                    actualPostDateText.setText(repostedText + ", " + listing.getTimePosted().substring(0, 5));
                else
                    actualPostDateText.setText(repostedText);
                actualPostDateText.setVisibility(View.VISIBLE);
            }

            // event
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In drone mode a tap starts the applicability check. Otherwise it opens the
                    // edit screen with request code 3, passing the listing, its id, a flag and, if
                    // there are any videos, only the first one. getVideoPOs must not return null.
                    if(isDrone.equals(YES)){
                        checkDroneRequestApplicability(listing);
                    }else{
                        Intent srxMainPageCircles = new Intent(ActiveListingPickerActivity.this, SrxCirclesPostEditListingActivity.class);
                        srxMainPageCircles.putExtra("postCircleListingFromType", "V360_BOOK");
                        srxMainPageCircles.putExtra("id", listing.getId());
                        srxMainPageCircles.putExtra("noFeaturesFixturesAreasInd",listing.noFeaturesFixturesAreasInd);
                        srxMainPageCircles.putExtra("listingPO", listing);
                        if (listing.getVideoPOs().size() > 0)
                            srxMainPageCircles.putExtra("videos", listing.getVideoPOs().get(0));
                        startActivityForResult(srxMainPageCircles, 3);
                    }

                }
            });

            return view;

        }
        @Override
        public void notifyDataSetChanged() {
            sortListings(getSortOption(), listings);
            super.notifyDataSetChanged();
        }
    }

    /**
     * One-shot callback that loadListings runs after a page has been appended; every caller passes
     * one that calls refreshListings.
     */
    private interface AfterDataLoadedListener {
        void afterDataLoaded();
    }

    /**
     * Returns the same day at midnight, with hours, minutes, seconds and milliseconds zeroed, in
     * the device's default time zone.
     */
    public Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from any started screen, whatever its request or result code, closes this
        // picker.
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onRestart() {
        // Credits are fetched again on every return to this screen, so a purchase made elsewhere
        // shows up in the balance.
        super.onRestart();

        // refresh the latest credits
        retrieveAgentDroneCredits();
    }
}
