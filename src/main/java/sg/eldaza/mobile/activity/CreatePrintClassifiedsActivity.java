/*
 * Runs a five-step wizard that collects a print classified ad for one property listing and posts
 * it to the server as a request plus its publication dates. Listing data comes from intent extras
 * or, when only an encrypted id is given, from a server call; after that, initializeModels fills
 * the option lists and setUpAndInitializeViews builds the pager pages in a fixed order. Each page
 * keeps a PageDataViewHandler in its view tag. The pager adapter calls loadPage when the visible
 * page changes, loadPage ends in refreshPage, and refreshPage ends in onPageRefreshDone, which
 * redraws the title bar and a Next or Submit action gated by validateData. All pages read and
 * write the same activity fields (selected keys, ad text, dates per publication, chosen artwork,
 * xValue flags), and the last page turns them into a PcRequestPO and a publication list for
 * submission.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.CreatePrintClassifiedsPrintView;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SimpleActionSelectionDialog2;
import sg.eldaza.mobile.dialog.SimpleActionSelectionDialog2.TextAndAction;
import sg.eldaza.mobile.domain.ExtraSalesTagPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.domain.PcRequestPublicationPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Holds the wizard state as plain fields. The anonymous handlers, listeners and adapters created
 * inside read and write those fields directly, so a field set on one page may be changed again by
 * a later page.
 */
public class CreatePrintClassifiedsActivity extends BaseActivity {

    /**
     * View.setTag(int, Object) accepts only resource ids as keys, so the pager's own id is reused
     * as the key under which every page view stores its PageDataViewHandler.
     * getPageDataViewHandler reads it back with the same key.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

    /**
     * Set from the "listingData" extra or from the loadFullListingDetails response. The ad text
     * and classification pages dereference it without a null check, so one of those sources must
     * have supplied it before those pages load.
     */
    private ListingPO listingPO;
    private TextView textViewTitle, textViewSubtitle, textViewPropertyType, textViewListingType, textViewAdClassification, textViewPublicationSelected, textViewCalendarTitle;
    private TextView textViewSalesRep, textViewRemakrs, textViewTitleBarAction;
    /**
     * Holds the last non-null entry with a listing id seen in the getXValue response; later
     * entries in the same response replace earlier ones.
     */
    MyListingsActivity.XValuePo xValuePO;
    private EditText editTextAdText, editTextSalesRep, editTextRemarks;
    private Spinner spinnerPropertyType, spinnerListingType, spinnerAdClassification;
    private CustomViewPager viewPagerPages;
    private ImageView imageViewBack, imageViewPreviousMonth, imageViewNextMonth, imageViewUploadPhoto, imageViewCustomPhoto, imageViewSelectCustomPhoto;
    private GridView gridViewDates, gridViewPhotos;
    private ViewGroup viewGroupPublications, viewGroupPubContainer;
    private ActionsLinearLayout actionBar;
    private AdapterView.OnItemSelectedListener onItemSelectedListenerPropertyType, onItemSelectedListenerListingType, onItemSelectedListenerAdClassification;
    private TextWatcher textWatcherSalesRep, textWatcherRemarks, textWatcherAdText, textWatcherCharCount;
    private CheckBox chkBackgroundColor;
    private LinearLayout tagLayout;

    /**
     * Selections are kept as keys rather than labels. propertyType, listingType and
     * adClassification drive the cascading spinners, publicationSelected picks which list in
     * datesSelectedMap the calendar edits, and adText, remarks and listingCode feed the submitted
     * request.
     */
    private String adClassification, propertyType, listingType, listingCode, adText, remarks, publicationSelected, district;
    private TextView textViewCharacterCount, lblUnderXvalueSaleTag, lblXValue, lblAskingValue;
    private CheckBox showUnderXValueSaleTag;
    /**
     * Index of the last page whose loadPage ran. It stays -1 until the first finishUpdate, which
     * makes the first visible page load once the pager is populated.
     */
    private int currentPage = -1;
    private int firstone = 0;
    /**
     * Any day within the month the calendar shows; the arrow buttons move it by whole months, and
     * generateDatesByMonth expands it to full weeks.
     */
    private Date currentMonth;
    private ImageLoader imageLoader;
    private final List<View> pages = new ArrayList<View>();
    private final List<KeyAndLabel> propertyTypes = new ArrayList<KeyAndLabel>();
    private final List<KeyAndLabel> listingTypes = new ArrayList<KeyAndLabel>();
    private final List<KeyAndLabel> adClassifications = new ArrayList<KeyAndLabel>();
    /**
     * Insertion-ordered, so the summary rows and the submitted publication list follow the order
     * of the publication key array. initializeModels puts an empty list under every key, and
     * DatesAdapter adds to datesSelectedMap.get(publicationSelected) directly, so
     * publicationSelected must be one of those keys.
     */
    private final Map<String, List<Date>> datesSelectedMap = new LinkedHashMap<String, List<Date>>();

    /**
     * Created on the first refresh of the artwork page and reused; later refreshes only call
     * notifyDataSetChanged.
     */
    private BaseAdapter adapterPhotos;
    /**
     * Holds either the userPhoto Bitmap or a PcSalesTagPO, matching photoTypeSelected. The casts
     * in refreshPage, generateTheRequestPo and submitRequest rely on the two fields being set
     * together. Selection toggles compare by reference, not by content.
     */
    private Object photoSelected;
    private Bitmap userPhoto;

    /**
     * Mirrors the background checkbox and is sent as colorScreeningInd "1" or "0".
     */
    private boolean addBackgroundColor = false;

    /**
     * initializeModels replaces this with ANYONE. The ad text page treats ANYONE as not yet set
     * and then fills the field from the saved preference.
     */
    private String salesRep = "Anyone";

    private CreatePrintClassifiedsPrintView classifiedsPrintView;

    /**
     * Request codes that showPhotoSelectionDialog passes to startActivityForResult and that
     * onActivityResult matches.
     */
    private static final int REQUEST_FROM_CAMERA = 1;
    private static final int REQUEST_FROM_PHOTO_GALLERY = 2;
    private static final String ANYONE = "ANYONE";
    /**
     * Expected values of the "fromType" extra. They select which result code confirmsubmitRequest
     * and onBackPressed pass to setResult.
     */
    public static final String FROMTYPE_KEY_POST_LISTING = "FromPostListing";
    public static final String FROMTYPE_KEY_REPOST_LISTING = "RepostListing";
    public static final int FROMTYPE_KEY_REPOST_LISTING_REQUESTCODE = 5;
    private String listingId;
    private Context myContext;
    /**
     * Backs the artwork grid. It is filled from getPcSalesTags responses and cleared when a source
     * tab is tapped. An empty list makes the artwork page fetch again the next time it loads.
     */
    private final List<PcSalesTagPO> salesTags = new ArrayList<PcSalesTagPO>();
    /**
     * Sources shown as tab buttons above the artwork grid; each button's tag holds the source name
     * that is sent back to the server.
     */
    private final List<SalesTagSources> saleTagsSources = new ArrayList<SalesTagSources>();

    private String listingDataPropertyType = "";
    private String pccode = "getPcCode";
    private String imageUrl = "", HeaderText;
    private String fromType = "", districtHDB;
    private String encryptedID = "";
    /**
     * Becomes true when the listing's asking price is below xValue, or when the user ticks the
     * sale-tag checkbox. It decides whether the summary shows the extra tag image and whether
     * extrasSalesTag goes into the request.
     */
    private Boolean showXValue = false;
    /**
     * Numeric form of xValueString after commas and dollar signs are removed. A value of 0 means
     * none is known yet: setViews then requests one, and the xValue labels stay hidden.
     */
    private double xValue = 0.0;
    private String xValueString = "";
    private TextView textViewAdTextHeader;
    private String poID = "";
    private PhotoType photoTypeSelected;
    /**
     * Filled by getUnderXValueData, which clears it and adds one entry on each response.
     */
    List<ExtraSalesTagPO> extrasSalesTag = new ArrayList<ExtraSalesTagPO>();


    /**
     * Tells which kind of object photoSelected holds.
     */
    private enum PhotoType {
        SALES_TAG, USER_PHOTO
    }

    /**
     * Reads the extras in a fixed order, so later ones win: "listingData" overwrites the ids taken
     * from "listingID", and "xValue" overwrites the value taken from the listing's cache. Both
     * xValue paths strip commas and dollar signs before parsing, e.g. "$1,250,000" becomes
     * "1250000" and xValue becomes 1250000.0. An empty result leaves xValue at its previous value.
     */
    @Override
    void getParametersFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("listingID")) {
                poID = bundle.getString("listingID");
                listingId = bundle.getString("listingID");
            }
            if (bundle.containsKey("listingData")) {
                // Read with getSerializableExtra, so the extra must hold a serialized ListingPO.
                // Its property type and district fields are copied out for the default-value logic
                // on the first page.
                listingPO = (ListingPO) getIntent().getSerializableExtra("listingData");
                listingDataPropertyType = listingPO.getPropertyType();
                district = listingPO.getDistrict();
                districtHDB = listingPO.getDistrictHdbTown();
                poID = listingPO.getId();
                listingId = listingPO.getId();
                xValueString = listingPO.getxValueCache();
                // A null cache becomes empty so that the replace calls below do not fail.
                if (StringUtil.isNullOrEmpty(xValueString)) {
                    xValueString = "";
                }
                String tempXValue = xValueString.replace(",", "").replace("$", "");
                if (!StringUtil.isNullOrEmpty(tempXValue))
                    xValue = Double.parseDouble(tempXValue);
            }
            if (bundle.containsKey("listingImageUrl")) {
                imageUrl = bundle.getString("listingImageUrl");
            }
            if (bundle.containsKey("fromType")) {
                fromType = bundle.getString("fromType");
            }
            if (bundle.containsKey("encryptedListingRefId")) {
                encryptedID = bundle.getString("encryptedListingRefId");
            }
            // Prefills the ad text page. When this extra is absent and the field is still empty,
            // that page asks the server for a default text on its first load.
            if (bundle.containsKey("adText")) {
                adText = bundle.getString("adText");
            }
            if (bundle.containsKey("xValue")) {
                xValueString = bundle.getString("xValue");
                if (StringUtil.isNullOrEmpty(xValueString)) {
                    xValueString = "";
                }
                String tempXValue = xValueString.replace(",", "").replace("$", "");
                if (!StringUtil.isNullOrEmpty(tempXValue))
                    xValue = Double.parseDouble(tempXValue);
            }

        }

    }

    @Override
    int getRootLayout() {
        return R.layout.create_print_classifieds;
    }

    /**
     * There are two start-up paths. With an encrypted id, the models and views are built only
     * inside the getPOData response, so the pages exist only after that response arrives.
     * Otherwise they are built here from the extras. In both paths initializeModels runs before
     * setUpAndInitializeViews, because the pages read the option lists.
     */
    @Override
    void setViews() {
        // Shared loader for sales tag images on the artwork and summary pages; the listing's own
        // image uses a separate loader.
        imageLoader = new ImageLoader(this, "listing");
        myContext = getApplicationContext();
        if (!StringUtil.isNullOrEmpty(encryptedID)) { // getting listing po Details data from server  based on encrypted key
            getPOData();
        } else {
            initializeModels();
            setUpAndInitializeViews();
        }
        // Requests xValue only when an id is known and neither the extras nor the listing cache
        // supplied one. In the encrypted-id path poID may still be empty at this point, and
        // getPOData requests xValue itself.
        if (!StringUtil.isNullOrEmpty(poID) && xValue <= 0 && StringUtil.isNullOrEmpty(xValueString)) {
            getXValue(poID);
        }
    }

    /**
     * Resets the cascading lists from the current selections. At start, propertyType and
     * listingType are still null, so the listing-type and classification lists hold only their
     * placeholder entries. Every call replaces each publication's date list with a new empty one,
     * so selected dates do not survive a second call.
     */
    private void initializeModels() {

        propertyTypes.clear();
        propertyTypes.addAll(generatePropertyTypes());

        listingTypes.clear();
        listingTypes.addAll(generateListingTypes(propertyType));

        adClassifications.clear();
        adClassifications.addAll(generateAdClassifications(propertyType, listingType));

        // The first publication key is preselected, so the calendar always has a list to edit.
        String[] pubKeys = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
        publicationSelected = pubKeys[0];
        pubKeys = this.getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
        for (String key : pubKeys) {
            datesSelectedMap.put(key, new ArrayList<Date>());
        }

        // The calendar opens on the current month.
        currentMonth = new Date();
        salesRep = ANYONE;
    }

    /**
     * Binds the shared title bar and action bar, then builds all five pages. It must run after
     * initializeModels.
     */
    private void setUpAndInitializeViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewSubtitle = (TextView) findViewById(R.id.textView_subtitle);
        textViewTitleBarAction = (TextView) findViewById(R.id.textView_titleBarAction);

        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);

        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
        initializeViewPager();
    }

    /**
     * Fetches the full listing for encryptedID, then copies its fields the same way
     * getParametersFromIntent does, builds the models, asks for xValue and builds the views, in
     * that order.
     */
    private void getPOData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "loadFullListingDetails");
        map.put("encryptedListingRefId", encryptedID);
        map.put("refType", "");
        SimpleRequestResponseTask simplerequestresponseTask = new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this, // calling webservices to load ListingPO data
                PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", map,
                "listing", new SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // The listing itself arrives as a JSON string inside
                // listing.listingDetailPO.listingPO and is parsed separately with Gson.
                JSONObject listing = response.getJSONObject("listing");
                JSONObject listingDetails = listing.getJSONObject("listingDetailPO");
                ListingPO POInstance = new Gson().fromJson(listingDetails.getString("listingPO"), ListingPO.class);
                listingId = POInstance.getId();
                listingDataPropertyType = POInstance.getPropertyType();
                district = POInstance.getDistrict();
                districtHDB = POInstance.getDistrictHdbTown();
                // Spaces in the photo path are encoded as %20 so the URL can be loaded; a missing
                // photo leaves just the base URL.
                imageUrl = PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + (POInstance.getListingPhoto() == null ? "" : POInstance.getListingPhoto()).replaceAll(" ", "%20");
                listingPO = POInstance;
                initializeModels();
                poID = POInstance.getId();
                // poID is set just before getXValue so that the request carries this listing's id.
                getXValue(poID);
                setUpAndInitializeViews();
            }

        });
        // The views are built only from inside handleResponse above, so this call is what starts
        // the screen in the encrypted-id path.
        simplerequestresponseTask.execute();
    }

    /**
     * Page order is fixed and used by index elsewhere: 0 classification, 1 publications and dates,
     * 2 ad text, 3 artwork, 4 summary. Swiping between pages is turned off, so pages change only
     * through goToNextPage and goToPreviousPage.
     */
    private void initializeViewPager() {
        pages.clear();
        pages.add(initializeAdClassification());
        pages.add(initializeStepPubPubDate());
        pages.add(initializeAdText());
        pages.add(initializePhoto());
        pages.add(initializeSummary());

        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {

            // finishUpdate runs after each pager update, and loadPage is triggered only when the
            // current item differs from the last one loaded. Example: moving from item 1 to item 2
            // loads page 2 once, and later updates while item 2 stays current do not reload it.
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                int currentItem = viewPagerPages.getCurrentItem();
                if (currentPage == -1 || currentPage != currentItem) {
                    getPageDataViewHandler(currentItem).loadPage(); // loading the current page
                }
                currentPage = currentItem;
            }
        });
        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Hides any keyboard the text fields left open when the page switches.
                UIUtil.hideKeyboard(CreatePrintClassifiedsActivity.this);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @SuppressWarnings("unused")
    private void initializeDefaultValuesForSoldAd() {
        if (listingPO != null) {
            propertyType = listingPO.getPropertyType();
            listingType = listingPO.getType();
            adClassification = listingPO.getDistrict();
            if (StringUtil.isNullOrEmpty(adClassification)) {
                adClassification = listingPO.getDistrictHdbTown();
            }
            String[] subtype = getResources().getStringArray(R.array.cdResearchSubTypeKey);
            String[] subValue = getResources().getStringArray(R.array.cdResearchSubTypeValue);
            getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
            String roomRental = listingPO.getRoomRental();

            if (!StringUtil.isNullOrEmpty(listingDataPropertyType)) {
                if (Arrays.asList(subValue).contains(listingDataPropertyType)) {
                    String subTypeKey = subtype[Arrays.asList(subValue).indexOf(listingDataPropertyType)];
                    int index = 0, listingtypeIndex, adClassIndex = 0;

                    if (isCommerical(subTypeKey)) {
                        index = 6;
                    }
                    if (isHdb(subTypeKey)) {
                        if (listingPO.getType().equals("")) {
                            if (!roomRental.equals("false")) {
                                index = 5;
                            } else {
                                index = 3;
                            }
                        } else if (listingPO.getType().equals("")) {
                            index = 3;
                        }
                    }
                    if (isLanded(subTypeKey)) {
                        index = 1;
                    }
                    if (isCondo(subTypeKey)) {
                        if (listingPO.getType().equals("")) {
                            if (!roomRental.equals("false")) {
                                index = 4;
                            } else {
                                index = 2;
                            }
                        } else if (listingPO.getType().equals("")) {
                            index = 2;
                        }
                    }

                    String key = propertyTypes.get(index).key;
                    if (!key.equals(propertyType)) {
                        propertyType = key;
                        listingType = null;
                        listingTypes.clear();
                        listingTypes.addAll(generateListingTypes(propertyType));
                    }
                    listingtypeIndex = 2;
                    if (!listingPO.getType().equals("")) {
                        if (listingPO.getType().equals("")) {
                            listingtypeIndex = 1;
                        } else
                            listingtypeIndex = 0;
                    }

                    String newlistingType;
                    if (listingtypeIndex > 0) {
                        if (listingTypes.size() > listingtypeIndex) {
                            newlistingType = listingTypes.get(listingtypeIndex).key;
                        } else
                            newlistingType = listingTypes.get(listingtypeIndex - 1).key;
                    } else
                        newlistingType = "";
                    if (!newlistingType.equals(listingType)) {
                        listingType = newlistingType;
                        adClassification = null;
                        adClassifications.clear();
                        adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                    }

                    String newPropertyType = key;
                    if (newPropertyType.equals("") || newPropertyType.equals("")) {
                        if (!StringUtil.isNullOrEmpty(district)) {
                            for (int i = adClassIndex; i < adClassifications.size(); i++) {
                                if (district.equals(adClassifications.get(i).key)) {
                                    adClassification = adClassifications.get(i).key;
                                }
                            }
                        } else {
                            adClassification = "";
                        }
                    }
                    else if (newPropertyType.equals("") || newPropertyType.equals("") || newPropertyType.equals("")) {
                    } else if (newPropertyType.equals("")) {
                    }
                }
            }

        }
    }

    /**
     * Builds the confirmation page. refreshPage draws a print preview and a read-only summary from
     * the shared fields, and loadPage first obtains the listing code that validateData requires
     * before Submit.
     */
    private View initializeSummary() {
        View view = View.inflate(this, R.layout.create_print_classifieds_step_summary, null);
        classifiedsPrintView = (CreatePrintClassifiedsPrintView) view.findViewById(R.id.classifiedsPrintView);
        textViewPropertyType = (TextView) view.findViewById(R.id.textView_propertyType);
        textViewListingType = (TextView) view.findViewById(R.id.textView_listingType);
        textViewAdClassification = (TextView) view.findViewById(R.id.textView_adClassification);
        viewGroupPubContainer = (ViewGroup) view.findViewById(R.id.viewGroup_pubsContainer);
        textViewSalesRep = (TextView) view.findViewById(R.id.textView_salesRep);
        textViewRemakrs = (TextView) view.findViewById(R.id.textView_remarks);

        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void refreshPage() {
                // The preview view is initialized once, on the first refresh.
                if (!classifiedsPrintView.isInitialized()) {
                    classifiedsPrintView.initialize(true);
                }
                // The preview photo follows the artwork page's choice: a user Bitmap is set
                // directly, a sales tag is loaded by its URL, and no choice hides the photo.
                if (photoTypeSelected != null) {
                    classifiedsPrintView.getImageViewPhoto().setVisibility(View.VISIBLE);
                    if (photoTypeSelected == PhotoType.USER_PHOTO) {
                        classifiedsPrintView.getImageViewPhoto().setImageBitmap((Bitmap) photoSelected);
                    } else if (photoTypeSelected == PhotoType.SALES_TAG) {
                        imageLoader.DisplayImage(((PcSalesTagPO) photoSelected).url, classifiedsPrintView.getImageViewPhoto());
                    }
                } else {
                    classifiedsPrintView.getImageViewPhoto().setVisibility(View.GONE);
                }

                // The extra tag image needs both the flag and a fetched tag. If getUnderXValueData
                // has not stored one yet, the image stays hidden.
                if (showXValue) {
                    classifiedsPrintView.imageUnderXValue.setVisibility(View.VISIBLE);
                    if (extrasSalesTag.size() > 0) {
                        ExtraSalesTagPO extraSalesTagPO = extrasSalesTag.get(0);
                        classifiedsPrintView.setSaleTagImage(extraSalesTagPO.getUrl());

                    } else {
                        classifiedsPrintView.imageUnderXValue.setVisibility(View.GONE);
                    }
                } else {
                    classifiedsPrintView.imageUnderXValue.setVisibility(View.GONE);
                }


                classifiedsPrintView.setAdText(adText);
                // The preview shows a fixed code text, not the fetched listingCode.
                classifiedsPrintView.setListingCode("XXXX");
                classifiedsPrintView.setClassifiedBackgroundColor(addBackgroundColor);

                // Reads the spinners on the first page, which were filled when that page loaded
                // earlier in the flow.
                textViewPropertyType.setText(spinnerPropertyType.getSelectedItem().toString());
                textViewListingType.setText(spinnerListingType.getSelectedItem().toString());
                textViewAdClassification.setText(spinnerAdClassification.getSelectedItem().toString());

                // Rows are rebuilt on every refresh, one row per selected date. Only a
                // publication's first row shows its name; later rows keep the name slot INVISIBLE,
                // so the dates stay in one column. Example: three dates for one publication give
                // three rows with the name on the first.
                viewGroupPubContainer.removeAllViews();
                for (String pubKey : datesSelectedMap.keySet()) {
                    List<Date> pubDates = datesSelectedMap.get(pubKey);
                    if (pubDates.size() > 0) {
                        for (int i = 0; i < pubDates.size(); i++) {
                            Date pubDate = pubDates.get(i);
                            View view = View.inflate(CreatePrintClassifiedsActivity.this, R.layout.create_print_classifieds_step_summary_row_pub, null);
                            TextView textViewPubName = (TextView) view.findViewById(R.id.textView_pub);
                            if (i == 0) {
                                // The label is found by the key's position in the key array, so
                                // the label and key arrays must stay in the same order.
                                textViewPubName.setText(getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel)[StringUtil.getIndexFromList(
                                        Arrays.asList(getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)), pubKey)]);
                            } else {
                                textViewPubName.setVisibility(View.INVISIBLE);
                            }
                            TextView textViewPubDate = (TextView) view.findViewById(R.id.textView_pubDate);
                            textViewPubDate.setText(DateUtil.convert(pubDate, ""));
                            viewGroupPubContainer.addView(view);
                        }
                    }
                }

                textViewSalesRep.setText(salesRep);
                textViewRemakrs.setText(remarks);

                // Redraws the title bar and the Submit button for this page.
                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText("Confirm Ad");
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepSummarySubtitle);
            }

            @Override
            public String validateData() {
                // Submit is refused until the code request has succeeded.
                if (StringUtil.isNullOrEmpty(listingCode)) {
                    return getString(R.string.createPrintClassifieds_codeIsNotGenerated);
                }
                return null;
            }

            @Override
            public void setTopRightAction(TextView textViewTitleBarAction) {
                textViewTitleBarAction.setVisibility(View.GONE);
            }

            /*
             * this method loads the data in the view of confirm ad page
             */
            @Override
            public void loadPage() {
                // Fetches the code only while listingCode is empty, so revisiting the page reuses
                // it. Success and failure both end in refreshPage, so the page is drawn either
                // way, and a failed fetch is caught later by validateData.
                if (StringUtil.isNullOrEmpty(listingCode)) {
                    SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                            PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",

                            new HashMapStringChain()
                                    .fill("action", "getPcCode")
                                    .fill("listingPropertyId", listingId), "code", new SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject responseObject) throws Exception {

                            JSONObject code = responseObject.getJSONObject("code");
                            listingCode = code.getString("code");

                            refreshPage();
                        }

                    }) {

                        @Override
                        protected void actionOnFailure() {
                            refreshPage();
                        }

                    }.setCloseWhenError(false);
                    simpleRequestResponseTask.execute();
                } else {
                    refreshPage();
                }
            }

        });
        return view;
    }

    /**
     * Builds the artwork page. The user's own photo and a grid of server sales tags share one
     * selection, held in photoSelected and photoTypeSelected, so picking one replaces the other.
     */
    private View initializePhoto() {
        View view = View.inflate(this, R.layout.create_print_classifieds_step_photo, null);
        imageViewUploadPhoto = (ImageView) view.findViewById(R.id.imageView_uploadPhoto);
        imageViewCustomPhoto = (ImageView) view.findViewById(R.id.imageView_customPhoto);
        imageViewSelectCustomPhoto = (ImageView) view.findViewById(R.id.imageView_selectCustomPhoto);
        gridViewPhotos = (GridView) view.findViewById(R.id.gridView_photos);
        tagLayout = (LinearLayout) view.findViewById(R.id.tabLayout);


        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void refreshPage() {
                // The upload button opens the camera or library chooser. The picked image comes
                // back through onActivityResult, which selects it and refreshes this page.
                imageViewUploadPhoto.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPhotoSelectionDialog(); // for selecting the image from camera gallery...
                    }
                });

                if (userPhoto != null) {
                    imageViewCustomPhoto.setImageBitmap(userPhoto);
                } else {
                    // With no user photo yet, the listing image is loaded into the view. If the
                    // view holds a BitmapDrawable right after DisplayImage returns, that bitmap is
                    // adopted as userPhoto and selected.
                    new ImageLoader(CreatePrintClassifiedsActivity.this).DisplayImage(imageUrl, imageViewCustomPhoto);
                    Drawable drawable = imageViewCustomPhoto.getDrawable();
                    if (drawable instanceof BitmapDrawable) {

                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        userPhoto = bitmap;
                        if (userPhoto != null) {
                            imageViewCustomPhoto.setImageBitmap(userPhoto);
                            photoTypeSelected = PhotoType.USER_PHOTO;
                            photoSelected = userPhoto;
                        }
                    }
                }
                // Tapping the custom photo toggles it: if it is selected it becomes unselected,
                // otherwise it becomes the selection. Without a photo the view has no click
                // action.
                if (userPhoto != null) {
                    imageViewCustomPhoto.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (photoSelected == userPhoto) {
                                photoTypeSelected = null;
                                photoSelected = null;
                            } else {
                                photoTypeSelected = PhotoType.USER_PHOTO;
                                photoSelected = userPhoto;
                            }
                            refreshPage();
                        }
                    });
                } else {
                    imageViewCustomPhoto.setOnClickListener(null);
                }
                // The tick over the custom photo shows only while the user photo is the selection.
                imageViewSelectCustomPhoto.setVisibility(photoTypeSelected == PhotoType.USER_PHOTO ? View.VISIBLE : View.GONE);
                // The adapter is created on the first refresh, and refreshPage is called again
                // from inside this block. The second pass finds the adapter set and skips the
                // block, so the recursion stops after one level.
                if (adapterPhotos == null) {
                    adapterPhotos = new SimpleBaseAdapter() {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {

                            View rowView = convertView;
                            if (rowView == null) {
                                rowView = View.inflate(CreatePrintClassifiedsActivity.this, R.layout.create_print_classifieds_step_photo_row, null);
                            }
                            // Each grid cell is bound to the tag at its position, and its click
                            // handler captures that tag.
                            final PcSalesTagPO selectedSaleTag = salesTags.get(position);
                            ImageView imageViewPhoto = (ImageView) rowView.findViewById(R.id.imageView_photo);

                            if (position == 0) {
                                imageLoader.DisplayImage(selectedSaleTag.url, imageViewPhoto, true);
                            } else {

                                imageLoader.DisplayImage(selectedSaleTag.url, imageViewPhoto, true);
                            }
                            imageViewPhoto.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Tapping the selected tag clears the selection. Tapping
                                    // another tag selects it and drops any user photo selection.
                                    if (photoSelected != selectedSaleTag) {
                                        photoTypeSelected = PhotoType.SALES_TAG;
                                        photoSelected = selectedSaleTag;
                                    } else {
                                        photoTypeSelected = null;
                                        photoSelected = null;
                                    }
                                    refreshPage();
                                }
                            });
                            ImageView imageViewSelect = (ImageView) rowView.findViewById(R.id.imageView_select);
                            // The tick is recomputed on each bind, so after a refresh only the
                            // selected tag shows it.
                            imageViewSelect.setVisibility(photoSelected == selectedSaleTag ? View.VISIBLE : View.GONE);
                            return rowView;
                        }

                        @Override
                        public int getCount() {
                            return salesTags.size();
                        }
                    };
                    gridViewPhotos.setAdapter(adapterPhotos);

                    refreshPage();
                }
                // Rebinds the grid cells so that the ticks follow the current selection.
                adapterPhotos.notifyDataSetChanged();
                onPageRefreshDone();
            }

            // Adds one button per tag source to tagLayout, with the list index as the button id
            // and the source name as its tag.
            public void loadTag() {

                for (int index = 0; index < saleTagsSources.size(); index++) {

                    final SalesTagSources source = saleTagsSources.get(index);
                    Button button = new Button(CreatePrintClassifiedsActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ViewGroup.LayoutParams btnTag = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 5, 5, 5);
                    button.setLayoutParams(params);
                    button.setText(source.getDesc());
                    button.setBackgroundColor(button.getContext().getResources().getColor(R.color.lightBluePurple));
                    button.setId(index);

                    button.setTag(source.getName());
                    button.setTextColor(getResources().getColor(R.color.white));

                    button.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The source name stored in the button's tag is what the server query
                            // uses; salesTags is cleared now, and the grid is refilled when the
                            // response arrives.
                            Button tagButton = (Button) v;

                            salesTags.clear();
                            String tagName = (String) tagButton.getTag();

                            getDatabyselectedTab(tagName);


                        }
                    });
                    tagLayout.addView(button);

                }

            }

            /**
             * @param tagName
             *           this method gets the sales tags of the given source from the server
             */

            public void getDatabyselectedTab(String tagName) { // based on source getting tag from server..

                // Queries getPcSalesTags with a source filter and replaces salesTags with the
                // result. A null list leaves salesTags empty, because the click handler already
                // cleared it.
                SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                        PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                        new HashMapStringChain().fill("action", "getPcSalesTags")
                                .fill("source", tagName),
                        "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject response) throws Exception {

                        // A TypeToken is needed because Gson cannot recover the element type of a
                        // generic List at runtime.
                        java.lang.reflect.Type listType = new TypeToken<List<PcSalesTagPO>>() {
                        }.getType();

                        final List<PcSalesTagPO> tagList = new Gson().fromJson(response.getString("tags"), listType);

                        if (tagList != null) {
                            salesTags.clear();
                            salesTags.addAll(tagList);
                        }
                        refreshPage();
                    }

                });

                simpleRequestResponseTask.setCloseWhenError(false).execute();


            }

            // Skip clears any artwork choice and advances without validation, so the request is
            // sent with neither a photo nor a tag.
            @Override
            public void setTopRightAction(TextView textViewTitleBarAction) { // skip button
                textViewTitleBarAction.setVisibility(View.VISIBLE);
                textViewTitleBarAction.setText(R.string.skip);
                textViewTitleBarAction.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoTypeSelected = null;
                        photoSelected = null;
                        goToNextPage();
                    }
                });
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(" Select Artwork ");
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepPhotoSubtitle);
            }

            // Artwork is optional, so this page never blocks Next.
            @Override
            public String validateData() {
                return null;
            }

            /*
             * this method loads the sales tags initially, refreshes the page and calls onPageRefreshDone
             */
            @Override
            public void loadPage() {

                // Tags and sources are fetched together, and only while salesTags is empty. The
                // response fills both lists, builds the source buttons and redraws the page; a
                // failure still redraws with whatever is already loaded.
                if (salesTags.size() == 0) {
                    SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                            PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", new HashMapStringChain()
                            .fill("action", "getPcSalesTags"), "tags", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject response) throws Exception {

                            java.lang.reflect.Type listType = new TypeToken<List<PcSalesTagPO>>() {
                            }.getType();

                            final List<PcSalesTagPO> tagList = new Gson().fromJson(response.getString("tags"), listType);
                            List<SalesTagSources> test = new Gson().fromJson(response.getString("tagSources"), new TypeToken<List<SalesTagSources>>() {
                            }.getType());

                            if (tagList != null) {
                                salesTags.clear();
                                salesTags.addAll(tagList);
                            }

                            if (test != null) {

                                saleTagsSources.clear();
                                saleTagsSources.addAll(test);
                            }
                            loadTag();
                            refreshPage();
                        }
                    }) {

                        @Override
                        protected void actionOnFailure() {
                            refreshPage();
                        }

                    }.setCloseWhenError(false);
                    simpleRequestResponseTask.execute();
                } else {
                    refreshPage();
                }


            }
        });
        return view;
    }

    /**
     * Builds the ad text page. Text watchers copy each field into adText, salesRep or remarks
     * after every edit, and the two checkboxes write addBackgroundColor and showXValue.
     */
    private View initializeAdText() {
        View view = View.inflate(this, R.layout.create_print_classifieds_step_ad_text, null);
        textViewAdTextHeader = (TextView) view.findViewById(R.id.textViewClassifiedHeader);
        editTextAdText = (EditText) view.findViewById(R.id.editText_adText);
        editTextSalesRep = (EditText) view.findViewById(R.id.editText_salesRep);
        editTextRemarks = (EditText) view.findViewById(R.id.editText_remarks);
        chkBackgroundColor = (CheckBox) view.findViewById(R.id.chkAddBackgroundColor);
        textViewCharacterCount = (TextView) view.findViewById(R.id.textViewCharacterCount);
        lblUnderXvalueSaleTag = (TextView) view.findViewById(R.id.lblUnderxvalueSaleTag);
        lblXValue = (TextView) view.findViewById(R.id.lblXValue);
        lblAskingValue = (TextView) view.findViewById(R.id.lblAskingPrice);
        showUnderXValueSaleTag = (CheckBox) view.findViewById(R.id.chkShowUnderXValueSaleTag);

        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void refreshPage() {
                // The watchers are created once and kept in fields, so the remove and add pair
                // below swaps the same instance instead of stacking a new copy on each refresh.
                if (textWatcherAdText == null) {
                    textWatcherAdText = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {

                            try {
                                adText = removeEmoji(s.toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTextChanged(CharSequence characterCount, int start, int before, int count) {
                            // The counter uses the raw text length, e.g. 120 typed characters show
                            // "120 Characters".
                            String charCountString = String.valueOf(characterCount.length());
                            textViewCharacterCount.setText(charCountString + " Characters");
                        }

                        @Override
                        public void beforeTextChanged(CharSequence characterCount, int start, int count, int after) {
                        }
                    };

                }

                // The header is built once from the listing by getAdvertText and kept in
                // HeaderText. It is HTML because the listing id follows a <br> tag.
                if (listingPO != null) {
                    if (StringUtil.isNullOrEmpty(HeaderText)) {
                        HeaderText = getAdvertText(listingPO);
                    }
                }
                // Opens the listing's detail screen with request code 0x65. onActivityResult has
                // no case for that code, so returning from that screen changes nothing here.
                textViewAdTextHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CreatePrintClassifiedsActivity.this, ListingDetailViewActivity.class);
                        intent.putExtra("listingType", listingPO.getListingType() == null ? "" : listingPO.getListingType());
                        intent.putExtra("encryptedId", listingPO.getEncryptedId());
                        String xValueCache = "";
                        xValueCache = listingPO.getxValueCache();
                        // The cached value is passed on only when it is non-empty and not "0".
                        if (xValueCache != null && !StringUtil.isNullOrEmpty(xValueCache) && !"0".equals(xValueCache)) {
                            intent.putExtra("xValue", xValueCache);
                        }
                        intent.putExtra("fromType", "transactionSrx");
                        startActivityForResult(intent, 0x65);
                    }
                });
                if (!StringUtil.isNullOrEmpty(HeaderText)) {
                    textViewAdTextHeader.setText(Html.fromHtml(HeaderText));

                }
                // The watcher is detached while the stored text is written back, so filling the
                // field does not run it; it is then reattached for user edits.
                editTextAdText.removeTextChangedListener(textWatcherAdText);
                editTextAdText.setText(adText);
                editTextAdText.addTextChangedListener(textWatcherAdText);
                // When the field gains or loses focus, it is rewritten with the filtered stored
                // text.
                editTextAdText.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editTextAdText2 = (EditText) v;
                        try {

                            editTextAdText2.setText(removeEmoji(adText));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                });

                //for checkbox
                chkBackgroundColor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The flag is read only when the preview and the request are built, so no
                        // redraw is needed here.
                        addBackgroundColor = b;
                    }
                });


                if (textWatcherSalesRep == null) {
                    textWatcherSalesRep = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            // An empty result falls back to ANYONE, so salesRep is never left
                            // empty for the request or the summary.
                            salesRep = s.toString().trim();
                            try {
                                salesRep = removeEmoji(s.toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (StringUtil.isNullOrEmpty(salesRep)) {
                                salesRep = ANYONE;
                            }
                        }

                        @Override
                        public void onTextChanged(CharSequence characterCount, int start, int before, int count) {
                        }
                    };
                }
                editTextSalesRep.removeTextChangedListener(textWatcherSalesRep);
                editTextSalesRep.setText(salesRep);
                editTextSalesRep.addTextChangedListener(textWatcherSalesRep);
                editTextSalesRep.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editTextSalesRep2 = (EditText) v;
                        try {

                            editTextSalesRep2.setText(removeEmoji(salesRep));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                });

                if (textWatcherRemarks == null) {
                    textWatcherRemarks = new AfterTextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                remarks = removeEmoji(s.toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTextChanged(CharSequence characterCount, int start, int before, int count) {
                        }
                    };
                }
                // Same detach, fill and reattach sequence as the ad text field above.
                editTextRemarks.removeTextChangedListener(textWatcherRemarks);
                editTextRemarks.setText(remarks);
                editTextRemarks.addTextChangedListener(textWatcherRemarks);

                editTextRemarks.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editTextRemark = (EditText) v;
                        try {

                            editTextRemark.setText(removeEmoji(remarks));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                });

                showUnderXValueSaleTag.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The user can turn the tag on or off after
                        // showOrhideXValueDependsOnFromType has set a default.
                        showXValue = b;
                    }
                });

                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(getString(R.string.createPrintClassifieds_stepAdTextTitle2));
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepAdTextSubtitle);
            }

            @Override
            public String validateData() {

                // Only the ad text is required on this page; the sales rep and remarks have
                // fallbacks.
                if (StringUtil.isNullOrEmpty(adText)) {
                    return getString(R.string.createPrintClassifieds_pleaseEnterAdText);
                }

                return null;
            }

            @Override
            public void setTopRightAction(TextView textViewTitleBarAction) {
                textViewTitleBarAction.setVisibility(View.GONE);
            }

            // Order matters here. refreshPage attaches the watchers first, so the setText calls
            // below also update salesRep and remarks. showOrhideXValueDependsOnFromType then
            // settles showXValue before the checkbox is synced to it at the end.
            @Override
            public void loadPage() {
                refreshPage();
                showOrhideXValueDependsOnFromType();
                String str = editTextAdText.getText().toString().trim();  // Setting default data value to edittext
                // An empty field triggers a server request for a default text, which fills the
                // field when it arrives.
                if (StringUtil.isNullOrEmpty(str)) {
                    addDefaultAdvertismentText();
                } else {
                    String charCountString = String.valueOf(str.length());
                    textViewCharacterCount.setText(charCountString + " Characters");
                }

                // A sales rep still at ANYONE takes the value saved on the last submit, or
                // "ANYONE" if none was saved.
                if (ANYONE.equals(salesRep)) {
                    editTextSalesRep.setText(readFromSharePrefernce());
                }
                if (StringUtil.isNullOrEmpty(remarks)) {
                    // Empty remarks are shown and stored as "None" through the remarks watcher.
                    editTextRemarks.setText("None");
                }
                // setChecked runs the checkbox listener, which writes the same value back into
                // showXValue.
                showUnderXValueSaleTag.setChecked(showXValue);
            }

            // Compares the listing's asking price with xValue after stripping commas and dollar
            // signs. Example: an asking price of "$900,000" gives 900000.0; with xValue at
            // 1000000.0, the labels and checkbox appear, showXValue becomes true and the extra tag
            // is fetched. An equal or higher price, an empty price or an xValue of 0 hides them
            // and clears showXValue. getAskingPrice must not return null, since replace is called
            // on it directly.
            public void showOrhideXValueDependsOnFromType() { // shows the X-Value labels when the asking price is below the X-Value
                String strAskingPrice = listingPO.getAskingPrice();
                String strAskingPrice2 = strAskingPrice.replace(",", "").replace("$", "");
                if (!StringUtil.isNullOrEmpty(strAskingPrice2) && xValue > 0) {
                    Double askingPrice = Double.valueOf(strAskingPrice2);
                    if (askingPrice < xValue) {
                        showXValue = true;
                        lblUnderXvalueSaleTag.setVisibility(View.VISIBLE);
                        lblXValue.setVisibility(View.VISIBLE);
                        lblXValue.setText(Html.fromHtml(" X-Value <sup><small>TM</small></sup> : " + (new DecimalFormat("").format(xValue))));
                        lblAskingValue.setVisibility(View.VISIBLE);
                        double askingPriceValue = Double.parseDouble(strAskingPrice2);
                        lblAskingValue.setText("Asking Price:" + (new DecimalFormat("").format(askingPriceValue)));
                        showUnderXValueSaleTag.setVisibility(View.VISIBLE);
                        // The tag arrives asynchronously into extrasSalesTag; the summary shows it
                        // only if the tag is present when that page refreshes.
                        getUnderXValueData();
                    } else {
                        showXValue = false;
                        lblUnderXvalueSaleTag.setVisibility(View.GONE);
                        lblXValue.setVisibility(View.GONE);
                        lblAskingValue.setVisibility(View.GONE);
                        showUnderXValueSaleTag.setVisibility(View.GONE);

                    }
                } else {
                    showXValue = false;
                    lblUnderXvalueSaleTag.setVisibility(View.GONE);
                    lblXValue.setVisibility(View.GONE);
                    lblAskingValue.setVisibility(View.GONE);
                    showUnderXValueSaleTag.setVisibility(View.GONE);
                }
            }

            // Null or empty input gives an empty string. Otherwise the result is the input with
            // the last match found by the pattern replaced by nothing, and each pass starts again
            // from the original input. When that result is empty, the input is returned unchanged.
            public String removeEmoji(String string) throws UnsupportedEncodingException {
                if (!StringUtil.isNullOrEmpty(string)) {
                    byte[] encodedByteArray = string.getBytes("UTF-8");
                    String encodedString = new String(encodedByteArray, "UTF-8");
                    String regex = "";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(encodedString);
                    List<String> m = new ArrayList<String>();
                    String removedEmojistring = string;
                    while (matcher.find()) {
                        m.add(matcher.group());
                        removedEmojistring = string.replace(matcher.group(), "");
                    }
                    if (removedEmojistring.equals("")) return string;
                    else return removedEmojistring;
                } else return "";
            }

        });
        return view;
    }

    /**
     * Fills the ad text with a server template. The getPcCode request for this listing returns a
     * "template" field, which is split into pieces. The pieces are rejoined, with the first three
     * treated differently from the rest, and the result is set as HTML. Because the ad text
     * watcher is attached, adText follows the new text. A missing or empty template leaves the
     * field empty.
     */
    public void addDefaultAdvertismentText() {
        String id = listingPO.getId();
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
                new HashMapStringChain()
                        .fill("action", "getPcCode")
                        .fill("listingPropertyId", id), "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {

                String responseTemp = response.getString("template");
                if (!StringUtil.isNullOrEmpty(responseTemp)) {

                    String[] listingIdtemp = responseTemp.split("");
                    String tempResponse = "";
                    for (int i = 0; i < listingIdtemp.length; i++) {
                        if (i < 3) {
                            tempResponse += "" + listingIdtemp[i] + "";
                        } else {
                            tempResponse += listingIdtemp[i] + " ";
                        }
                    }
                    editTextAdText.setText(Html.fromHtml(tempResponse));

                }
            }

        });
        // Uses listingPO.getId(), so the listing must already be loaded when the ad text page
        // first appears with an empty field.
        simpleRequestResponseTask.setCloseWhenError(false).execute();
    }

    /**
     * Builds the publication and date page. A strip of publication cells chooses
     * publicationSelected, and a month calendar toggles dates in that publication's list in
     * datesSelectedMap.
     */
    private View initializeStepPubPubDate() {
        View view = View.inflate(this, R.layout.create_print_classifieds_step_pub_pub_date, null);
        viewGroupPublications = (ViewGroup) view.findViewById(R.id.viewGroup_publicationsContainer);
        textViewPublicationSelected = (TextView) view.findViewById(R.id.textView_publicationSelected);
        textViewCalendarTitle = (TextView) view.findViewById(R.id.textView_calendarTitle);
        imageViewPreviousMonth = (ImageView) view.findViewById(R.id.imageView_previousMonth);
        imageViewNextMonth = (ImageView) view.findViewById(R.id.imageView_nextMonth);
        gridViewDates = (GridView) view.findViewById(R.id.gridView_dates);

        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void refreshPage() {
                // The cells are recreated on each refresh, so the highlight follows
                // publicationSelected.
                viewGroupPublications.removeAllViews();
                for (String pubKey : getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)) {
                    viewGroupPublications.addView(createPublicationCellView(pubKey));
                }
                if (StringUtil.isNullOrEmpty(publicationSelected)) {
                    textViewPublicationSelected.setVisibility(View.GONE);
                    textViewPublicationSelected.setText(null);
                } else {
                    textViewPublicationSelected.setVisibility(View.VISIBLE);
                    textViewPublicationSelected
                            .setText(getResources()
                                    .getStringArray(R.array.createPrintClassifieds_publicationLabel)[StringUtil.findIndexFromList(
                                    Arrays.asList(getResources().getStringArray(R.array.createPrintClassifieds_publicationKey)), publicationSelected)]);
                }

                // The month arrows have no limit; the calendar itself restricts which days can be
                // tapped.
                imageViewPreviousMonth.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentMonth = DateUtil.addMonth(currentMonth, -1);
                        refreshPage();
                    }
                });
                textViewCalendarTitle.setText(DateUtil.convert(currentMonth, "MMM yyyy"));
                imageViewNextMonth.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentMonth = DateUtil.addMonth(currentMonth, 1);
                        refreshPage();
                    }
                });

                // A new adapter is built on each refresh, with minDate set to tomorrow, so today
                // and earlier days cannot be picked. Tapping a day calls refreshCalendar, which
                // redraws the whole page, publication strip included.
                gridViewDates.setAdapter(new DatesAdapter(CreatePrintClassifiedsActivity.this, generateDatesByMonth(currentMonth), DateUtil.addDay(new Date(), 1)) {
                    @Override
                    protected void refreshCalendar() {
                        refreshPage();
                    }
                });

                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(R.string.createPrintClassifieds_stepPublicationDateTitle);
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepPubPubDateSubtitle);
            }

            // Passes when any publication has at least one date, even if the others have none.
            @Override
            public String validateData() {
                boolean blank = true;
                for (String key : datesSelectedMap.keySet()) {
                    List<Date> dates = datesSelectedMap.get(key);
                    if (dates.size() > 0) {
                        blank = false;
                        break;
                    }
                }
                if (blank) {
                    return getString(R.string.createPrintClassifieds_pleaseSelectPublicationDate);
                }
                return null;
            }

            @Override
            public void setTopRightAction(TextView textViewTitleBarAction) {
                textViewTitleBarAction.setVisibility(View.GONE);
            }

            @Override
            public void loadPage() {
                refreshPage();
            }

        });
        return view;
    }

    /**
     * Makes one publication cell and draws the selected one highlighted. Tapping a different
     * publication switches publicationSelected and refreshes the current page, so the calendar
     * then shows that publication's own selected dates.
     */
    protected View createPublicationCellView(final String pubKey) {
        View view = View.inflate(this, R.layout.create_print_classifieds_step_pub_pub_date_publication_cell, null);
        TextView textView = (TextView) view.findViewById(R.id.textView_publication);
        textView.setText(pubKey);
        if (pubKey.equals(publicationSelected)) {
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theVeryMainBlueColor)));
        } else {
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        }
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!pubKey.equals(publicationSelected)) {
                    publicationSelected = pubKey;
                    getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
                }
            }
        });
        return view;
    }

    /**
     * Returns the keys or the labels in list order, so a spinner position maps back to the same
     * index in the source list.
     */
    private String[] extractStringsFromKeyAndLabels(List<KeyAndLabel> keyAndLabels, boolean toKey) {
        String[] strings = new String[keyAndLabels.size()];
        for (int i = 0; i < keyAndLabels.size(); i++) {
            if (toKey) {
                strings[i] = keyAndLabels.get(i).key;
            } else {
                strings[i] = keyAndLabels.get(i).label;
            }
        }
        return strings;
    }

    /**
     * Builds the classification page from three cascading spinners: the property type decides the
     * listing types, and both decide the ad classifications. A change higher up clears the lower
     * selections and regenerates their lists.
     */
    private View initializeAdClassification() {
        View view = View.inflate(this, R.layout.create_print_classifieds_step_ad_classification, null);
        spinnerPropertyType = (Spinner) view.findViewById(R.id.spinner_propertyType);
        spinnerListingType = (Spinner) view.findViewById(R.id.spinner_listingType);
        spinnerAdClassification = (Spinner) view.findViewById(R.id.spinner_adClassification);

        view.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {

            @Override
            public void refreshPage() {
                if (onItemSelectedListenerPropertyType == null) {
                    onItemSelectedListenerPropertyType = new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Acting only when the key changed stops the callbacks that follow
                            // setAdapter and setSelection in refreshPage from resetting the lower
                            // spinners again.
                            String key = propertyTypes.get(position).key;
                            if (!key.equals(propertyType)) {
                                propertyType = key;
                                listingType = null;
                                listingTypes.clear();
                                listingTypes.addAll(generateListingTypes(propertyType));
                                adClassification = null;
                                adClassifications.clear();
                                adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                                // The redraw rebuilds all three adapters from the regenerated
                                // lists.
                                refreshPage();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                }
                // Each spinner's listener is detached while its adapter and selection are
                // replaced, then reattached.
                spinnerPropertyType.setOnItemSelectedListener(null);
                ArrayAdapter<String> adapterPropertyTypes = new ArrayAdapter<String>(CreatePrintClassifiedsActivity.this, android.R.layout.simple_spinner_item,
                        extractStringsFromKeyAndLabels(propertyTypes, false));
                adapterPropertyTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPropertyType.setAdapter(adapterPropertyTypes);
                // The selection is found by the stored key in a key array built from the same list
                // as the labels.
                spinnerPropertyType.setSelection(
                        StringUtil.getIndexFromList(Arrays.asList(extractStringsFromKeyAndLabels(propertyTypes, true)), propertyType));
                spinnerPropertyType.setOnItemSelectedListener(onItemSelectedListenerPropertyType);

                if (onItemSelectedListenerListingType == null) {
                    onItemSelectedListenerListingType = new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String key = listingTypes.get(position).key;
                            if (!key.equals(listingType)) {
                                listingType = key;
                                adClassification = null;
                                adClassifications.clear();
                                adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                                refreshPage();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                }
                spinnerListingType.setOnItemSelectedListener(null);
                ArrayAdapter<String> adapterListingTypes = new ArrayAdapter<String>(CreatePrintClassifiedsActivity.this, android.R.layout.simple_spinner_item,
                        extractStringsFromKeyAndLabels(listingTypes, false));
                adapterListingTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerListingType.setAdapter(adapterListingTypes);
                spinnerListingType.setSelection(
                        StringUtil.getIndexFromList(Arrays.asList(extractStringsFromKeyAndLabels(listingTypes, true)), listingType));
                spinnerListingType.setOnItemSelectedListener(onItemSelectedListenerListingType);

                if (onItemSelectedListenerAdClassification == null) {
                    onItemSelectedListenerAdClassification = new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // No list depends on the classification, so it is stored without a
                            // redraw.
                            String key = adClassifications.get(position).key;
                            if (!key.equals(adClassification)) {
                                adClassification = key;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    };
                }
                spinnerAdClassification.setOnItemSelectedListener(null);
                ArrayAdapter<String> adapterAdClassifications = new ArrayAdapter<String>(CreatePrintClassifiedsActivity.this, android.R.layout.simple_spinner_item,
                        extractStringsFromKeyAndLabels(adClassifications, false));
                adapterAdClassifications.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerAdClassification.setAdapter(adapterAdClassifications);
                spinnerAdClassification.setSelection(
                        StringUtil.getIndexFromList(Arrays.asList(extractStringsFromKeyAndLabels(adClassifications, true)), adClassification));
                spinnerAdClassification.setOnItemSelectedListener(onItemSelectedListenerAdClassification);

                onPageRefreshDone();
            }

            @Override
            public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle) {
                textViewTitle.setVisibility(View.VISIBLE);
                textViewTitle.setText(R.string.createPrintClassifieds_stepAdClassificationTitle);
                textViewSubtitle.setVisibility(View.VISIBLE);
                textViewSubtitle.setText(R.string.createPrintClassifieds_stepAdClassificationSubtitle);
            }

            @Override
            public String validateData() {
                // The checks run top to bottom, and the message of the first missing selection is
                // the one shown.
                if (StringUtil.isNullOrEmpty(propertyType)) {
                    return getString(R.string.createPrintClassifieds_pleaseSelectPropertyType);
                }
                if (StringUtil.isNullOrEmpty(listingType) && !"".equals(propertyType)) {
                    return getString(R.string.createPrintClassifieds_pleaseSelectSaleRentWanted);
                }
                if (StringUtil.isNullOrEmpty(adClassification)) {
                    return getString(R.string.createPrintClassifieds_pleaseSelectAdClassification);
                }
                return null;
            }

            @Override
            public void setTopRightAction(TextView textViewTitleBarAction) {
                textViewTitleBarAction.setVisibility(View.GONE);
            }

            @Override
            public void loadPage() {
                // Defaults are applied only while no property type is chosen, so returning to this
                // page keeps the user's choices.
                refreshPage();
                if (StringUtil.isNullOrEmpty(propertyType)) {
                    prepareForDefaultValue();

                }
            }

            // Derives starting selections from the listing. Its property type is looked up in
            // cdResearchSubTypeValue, and the key at the same index in cdResearchSubTypeKey is
            // parsed as a number and tested by the four classifiers, with later tests overriding
            // earlier ones. Example: key 12 passes only isCommerical, so index 6 of propertyTypes
            // is chosen; key 20 passes both isCommerical and isHdb, and the HDB branch may replace
            // the 6. A property type that is not in the array resets everything to the empty
            // choice.
            void prepareForDefaultValue() {
                String[] subtype = getResources().getStringArray(R.array.cdResearchSubTypeKey);
                String[] subValue = getResources().getStringArray(R.array.cdResearchSubTypeValue);
                String[] hdbEstates = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
                String roomRental = listingPO.getRoomRental();

                if (!StringUtil.isNullOrEmpty(listingDataPropertyType)) {
                    if (Arrays.asList(subValue).contains(listingDataPropertyType)) {
                        String subTypeKey = subtype[Arrays.asList(subValue).indexOf(listingDataPropertyType)];
                        //checking index of spinner(property type)
                        int index = 0, listingtypeIndex, adClassIndex = 0;
                        if (isCommerical(subTypeKey)) {
                            index = 6;
                        }
                        if (isHdb(subTypeKey)) {
                            if (listingPO.getType().equals("")) {
                                if (!roomRental.equals("false")) {
                                    index = 5;
                                } else {
                                    index = 3;
                                }
                            } else if (listingPO.getType().equals("")) {
                                index = 3;
                            }
                        }
                        if (isLanded(subTypeKey)) {
                            index = 1;
                        }
                        if (isCondo(subTypeKey)) {
                            if (listingPO.getType().equals("")) {
                                if (!roomRental.equals("false")) {
                                    index = 4;
                                } else {
                                    index = 2;
                                }
                            } else if (listingPO.getType().equals("")) {
                                index = 2;
                            }
                        }
                        String key = propertyTypes.get(index).key;
                        if (!key.equals(propertyType)) {
                            propertyType = key;
                            listingType = null;
                            listingTypes.clear();
                            listingTypes.addAll(generateListingTypes(propertyType));
                        }

                        //checking index of spinner(listing type)
                        listingtypeIndex = 2;
                        if (!listingPO.getType().equals("")) {
                            if (listingPO.getType().equals("")) {
                                listingtypeIndex = 1;
                            } else
                                listingtypeIndex = 0;
                        }
                        String newlistingType;
                        if (listingtypeIndex > 0) {
                            if (listingTypes.size() > listingtypeIndex) {
                                newlistingType = listingTypes.get(listingtypeIndex).key;
                            } else
                                newlistingType = listingTypes.get(listingtypeIndex - 1).key;
                        } else
                            newlistingType = "";
                        // A new listing type regenerates the classification list and redraws, so
                        // the spinner offers the new options before a classification is picked.
                        if (!newlistingType.equals(listingType)) {
                            listingType = newlistingType;
                            adClassification = null;
                            adClassifications.clear();
                            adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                            refreshPage();
                        }

                        //checking index of spinner(adclass)
                        String newPropertyType = key;
                        if (!newPropertyType.equals("") && !newPropertyType.equals("")) {
                            if (newPropertyType.equals("")) {
                                if (!StringUtil.isNullOrEmpty(districtHDB)) {
                                    // generateAdClassifications puts the "-" placeholder before
                                    // the estate list, so an estate's array index plus one is its
                                    // spinner position. Example: an estate at index 3 lands at
                                    // position 4, and an unknown estate gives -1 plus one, which
                                    // is the placeholder.
                                    int dist = Arrays.asList(hdbEstates).indexOf(districtHDB);
                                    int musDist = dist + 1;
                                    if (musDist <= hdbEstates.length) {
                                        spinnerAdClassification.setSelection(musDist, true);
                                    } else {
                                        spinnerAdClassification.setSelection(dist, true);
                                    }
                                } else {
                                    spinnerAdClassification.setSelection(0, true);
                                }
                            } else if (newPropertyType.equals("")) {
                                spinnerAdClassification.setSelection(0, true);
                            } else if (!newPropertyType.equals("") && newPropertyType.equals("")) {
                                spinnerAdClassification.setSelection(0, true);
                            }
                        } else if (!StringUtil.isNullOrEmpty(district)) {
                            // The district is parsed as a number and used directly as the spinner
                            // position, so it must be numeric.
                            spinnerAdClassification.setSelection(Integer.parseInt(district));
                        } else {
                            spinnerAdClassification.setSelection(0, true);
                        }
                        // The property type spinner is set last, after the lists it controls have
                        // been rebuilt.
                        spinnerPropertyType.setSelection(index, true);
                    } else {
                        // No subtype matched here, so all three selections fall back to the empty
                        // choice and its placeholder lists.
                        propertyType = "";
                        listingType = null;
                        listingTypes.clear();
                        listingTypes.addAll(generateListingTypes(propertyType));
                        listingType = "";
                        adClassification = null;
                        adClassifications.clear();
                        adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                    }
                } else {
                    propertyType = "";
                    listingType = null;
                    listingTypes.clear();
                    listingTypes.addAll(generateListingTypes(propertyType));
                    listingType = "";
                    adClassification = null;
                    adClassifications.clear();
                    adClassifications.addAll(generateAdClassifications(propertyType, listingType));
                }
            }
        });
        return view;
    }

    /**
     * Accepts anything Double.parseDouble parses, e.g. "1.5e3" gives true and "1,000" gives false.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Every page view stores its handler under KEY_PAGE_DATA_VIEW_HANDLER when it is built, so the
     * cast holds for indexes 0 to 4.
     */
    private PageDataViewHandler getPageDataViewHandler(int viewIndex) {
        return (PageDataViewHandler) pages.get(viewIndex).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
    }

    /**
     * Returns false on the last page, where the action bar shows Submit instead.
     */
    private boolean goToNextPage() {
        int currentItem = viewPagerPages.getCurrentItem();
        if (currentItem < pages.size() - 1) {
            viewPagerPages.setCurrentItem(currentItem + 1, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false on the first page, which onBackPressed turns into the exit prompt.
     */
    private boolean goToPreviousPage() {
        int currentItem = viewPagerPages.getCurrentItem();
        if (currentItem > 0) {
            viewPagerPages.setCurrentItem(currentItem - 1, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called at the end of every refreshPage to redraw the shared controls for the current page:
     * back button, title, top-right action and one action button. Before the last page that button
     * is Next, which advances only when validateData returns no message. On the last page it is
     * Submit, which validates, asks for confirmation and stores the sales rep.
     */
    private void onPageRefreshDone() {

        imageViewBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).overrideTitle(textViewTitle, textViewSubtitle);
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).setTopRightAction(textViewTitleBarAction);
        List<ActionItem> actions = new ArrayList<ActionItem>();
        // The position is captured when the bar is drawn, so the button validates the page that
        // was current at that moment.
        final int position = viewPagerPages.getCurrentItem();
        if (position < pages.size() - 1) {
            actions.add(new ActionItem(null, getString(R.string.next), true, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String message = getPageDataViewHandler(position).validateData();
                    if (!StringUtil.isNullOrEmpty(message)) {
                        UIUtil.getAlertDialogWithoutTitle(CreatePrintClassifiedsActivity.this, message).show();
                    } else {
                        goToNextPage();
                    }
                }
            }));

        } else {
            actions.add(new ActionItem(null, getString(R.string.submit), true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = getPageDataViewHandler(position).validateData();
                    if (!StringUtil.isNullOrEmpty(message)) {
                        UIUtil.getAlertDialogWithoutTitle(CreatePrintClassifiedsActivity.this, message).show();
                    } else {
                        confirmsubmitRequest();
                        // This runs right after the confirmation dialog is shown, not after the
                        // user answers it, so the sales rep is saved even if the user picks No.
                        savedInSharePreference(editTextSalesRep.getText().toString());
                    }
                }
            }));

        }
        // The bar is cleared first, so each redraw replaces the previous page's button rather than
        // adding to it.
        actionBar.clear().setActionItems(actions).setBarColor(getResources().getColor(R.color.theVeryMainBlueColor)).drawActionBar();
    }

    /**
     * Empty values are not saved, so the previously saved sales rep stays in the preferences.
     */
    public void savedInSharePreference(String VALUE) {
        if (!StringUtil.isNullOrEmpty(VALUE)) {
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putString("saleRepValue", VALUE);
            editor.commit();
        }
    }

    /**
     * The fallback equals ANYONE, so a user who has never submitted keeps the ANYONE text.
     */
    public String readFromSharePrefernce() {
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreference.getString("saleRepValue", "ANYONE");

    }

    /**
     * Yes sets the activity result for the caller, e.g. 22 when opened from post listing,
     * RESULT_OK from repost and 1 otherwise, then starts the submit request. No only closes the
     * dialog.
     */
    private void confirmsubmitRequest() {
        UIUtil.getAlertDialogBuilder(this).setMessage(R.string.createPrintClassifieds_submitWarning).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fromType.equals(FROMTYPE_KEY_POST_LISTING)) {
                    setResult(22);
                } else if (fromType.equals(FROMTYPE_KEY_REPOST_LISTING)) {
                    setResult(RESULT_OK);
                } else if (fromType.equals(FROMTYPE_KEY_REPOST_LISTING_REQUESTCODE)) {
                    setResult(RESULT_OK);
                } else {
                    setResult(1);
                }

                submitRequest();
            }

        }).setNegativeButton(R.string.no, null).setTitle("AgentConnect").create().show();

    }

    /**
     * The parameters are built from the current fields when the task is created.
     * doInBackgroundBeforePost then adds the photo: the user Bitmap is encoded with
     * ImageUtil.encodeImage, while a sales tag sends an empty photo because its id is already in
     * the request. With no artwork chosen, the photo parameter is left out.
     */
    public void submitRequest() {
        SimpleRequestResponseTask simpleRequestResponseTask = new SimpleRequestResponseTask(CreatePrintClassifiedsActivity.this,
                PackageUtil.getBaseUrl(CreatePrintClassifiedsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", generateParameters(), "result",
                new SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        UIUtil.getAlertDialogAndClose(CreatePrintClassifiedsActivity.this, null, getString(R.string.createPrintClassifieds_createdSuccessfully)).show();
                    }

                }) {

            @Override
            protected void doInBackgroundBeforePost(Context context, Map<String, String> parametersToPost) {
                if (photoTypeSelected != null) {
                    if (photoTypeSelected == PhotoType.USER_PHOTO) {
                        parametersToPost.put("photo", ImageUtil.encodeImage((Bitmap) photoSelected));
                    } else {
                        parametersToPost.put("photo", "");
                    }
                }
                super.doInBackgroundBeforePost(context, parametersToPost);
            }

        }.setCloseWhenError(false);
        simpleRequestResponseTask.execute();
    }

    /**
     * The request and the publication list are sent as two separate JSON strings.
     */
    private Map<String, String> generateParameters() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "submitPcRequest");
        map.put("request", new Gson().toJson(generateTheRequestPo()));
        map.put("publications", new Gson().toJson(generatePublications()));
        System.out.println(map);
        return map;
    }

    private PcRequestPO generateTheRequestPo() {
        PcRequestPO pcRequestPO = new PcRequestPO();
        // The extra sale tag is attached only while showXValue is set.
        if (showXValue) {
            pcRequestPO.setExtraSalesTagPOs(extrasSalesTag);
        }
        pcRequestPO.setClassification(adClassification);
        // listingId must be a decimal integer string, or parseInt throws.
        pcRequestPO.setMarketingCircleListingPropertyId(Integer.parseInt(listingId));
        pcRequestPO.setPcCode(listingCode);
        pcRequestPO.setPropertyType(propertyType);
        pcRequestPO.setRemarks(remarks);
        pcRequestPO.setSalesRep(salesRep);
        pcRequestPO.setColorScreeningInd(addBackgroundColor ? "1" : "0");
        if (photoTypeSelected != null) {
            if (photoTypeSelected == PhotoType.SALES_TAG) {
                pcRequestPO.setSalesTagId(((PcSalesTagPO) photoSelected).id);
            }

        }
        pcRequestPO.setText(adText);
        pcRequestPO.setTransactionType(listingType);
        return pcRequestPO;
    }

    /**
     * Publications with no dates are left out; the rest keep the map's key order, with each date
     * formatted as yyyy-MM-dd. Example: two dates picked for one publication and none for the
     * others yield a single entry holding two date strings.
     */
    private List<PcRequestPublicationPO> generatePublications() {
        List<PcRequestPublicationPO> pcRequestPublicationPOs = new ArrayList<PcRequestPublicationPO>();
        for (String key : datesSelectedMap.keySet()) {
            List<Date> dates = datesSelectedMap.get(key);
            if (dates != null && dates.size() != 0) {
                PcRequestPublicationPO pcRequestPublicationPO = new PcRequestPublicationPO();
                pcRequestPublicationPO.setPublication(key);
                List<String> strings = new ArrayList<String>();
                for (Date date : dates) {
                    strings.add(DateUtil.convert(date, "yyyy-MM-dd"));
                }
                pcRequestPublicationPO.setSelectedDates(strings);
                pcRequestPublicationPOs.add(pcRequestPublicationPO);
            }
        }
        return pcRequestPublicationPOs;
    }

    /**
     * Back moves one page back, and only on the first page does it ask to exit. The dialog's
     * positive button carries the No label and just dismisses. The negative Yes sets the result
     * for the caller (3 from post listing, RESULT_CANCELED from repost, 6 otherwise) and closes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (!goToPreviousPage()) {
            UIUtil.getAlertDialogBuilder(this).setMessage(R.string.exitWithoutSaving).setPositiveButton(R.string.no, null)
                    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (fromType.equals(FROMTYPE_KEY_POST_LISTING)) {
                                setResult(3);
                            } else if (fromType.equals(FROMTYPE_KEY_REPOST_LISTING)) {
                                setResult(RESULT_CANCELED);
                            } else {
                                setResult(6);
                            }

                            CreatePrintClassifiedsActivity.super.onBackPressed();
                        }
                    }).create().show();
        }
    }

    /**
     * Expands a month to whole weeks, from the Monday on or before its first day to the Sunday on
     * or after its last, so the grid always holds a multiple of seven days. Example: a month
     * starting on a Wednesday begins two days earlier. The loop stops one day before the last
     * date, matched through DateUtil.convert, and the last date is appended after it.
     */
    private List<Date> generateDatesByMonth(Date date) {
        Date firstDateToShow = DateUtil.getFirstDayOfTheMonth(date);
        while (DateUtil.getDayOfWeek(firstDateToShow) != Calendar.MONDAY) {
            firstDateToShow = DateUtil.addDay(firstDateToShow, -1);
        }
        Date lastDateToShow = DateUtil.getLastDayOfTheMonth(date);
        while (DateUtil.getDayOfWeek(lastDateToShow) != Calendar.SUNDAY) {
            lastDateToShow = DateUtil.addDay(lastDateToShow, 1);
        }

        List<Date> dates = new ArrayList<Date>();
        Date inProcess = firstDateToShow;
        while (true) {
            dates.add(inProcess);

            inProcess = DateUtil.addDay(inProcess, 1);
            if (DateUtil.convert(inProcess, "").equals(DateUtil.convert(lastDateToShow, ""))) {
                break;
            }
        }
        dates.add(lastDateToShow);
        return dates;
    }

    /**
     * Returns the stored Date instance rather than the argument, so the caller can remove exactly
     * that object from its list. A null list or a null day gives null.
     */
    private Date isTheDayInTheList(List<Date> dates, Date day) {
        if (dates != null && day != null) {
            for (Date date : dates) {
                if (DateUtil.isSameDay(date, day)) {
                    return date;
                }
            }
        }
        return null;
    }

    /**
     * A null or empty property type yields only the "-" placeholder. Other property types get the
     * full listing-type list, some with keys removed, and a key matching none of the branches
     * yields an empty list.
     */
    private List<KeyAndLabel> generateListingTypes(String propertyType) {
        List<KeyAndLabel> listingTypes = new ArrayList<KeyAndLabel>();
        if (StringUtil.isNullOrEmpty(propertyType) || propertyType.equals("")) {
            listingTypes.add(new KeyAndLabel("", "-"));
        } else if (propertyType.equals("") || propertyType.equals("") || propertyType.equals("") || propertyType.equals("")) {
            listingTypes.addAll(getAllListingTypesAndEmptyOption());
        } else if (propertyType.equals("") || propertyType.equals("")) {
            listingTypes.addAll(removeByMatchedKey(getAllListingTypesAndEmptyOption(), Arrays.asList("")));
        } else if (propertyType.equals("")) {
            listingTypes.addAll(removeByMatchedKey(getAllListingTypesAndEmptyOption(), Arrays.asList(new String[]{"", ""})));
        }
        return listingTypes;
    }

    /**
     * Pairs the property type keys and labels by index, so the label array must be at least as
     * long as the key array.
     */
    private List<KeyAndLabel> generatePropertyTypes() {
        List<KeyAndLabel> listingTypes = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_propertyTypeKey);
        String[] labels = this.getResources().getStringArray(R.array.createPrintClassifieds_propertyTypeLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = labels[i];
            listingTypes.add(new KeyAndLabel(key, value));
        }
        return listingTypes;
    }

    /**
     * Every branch puts the "-" placeholder at position 0, before any region entries;
     * prepareForDefaultValue relies on this when it adds one to an estate index. Some lists end
     * with a MIXED entry. With no property type the list holds only the placeholder, and a
     * combination that matches no branch gives an empty list.
     */
    private List<KeyAndLabel> generateAdClassifications(String propertyType, String listingType) {
        List<KeyAndLabel> adClassifications = new ArrayList<KeyAndLabel>();
        if (StringUtil.isNullOrEmpty(propertyType)) {
            adClassifications.add(new KeyAndLabel("", "-"));
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                adClassifications.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.addAll(getAllDistricts());
                adClassifications.add(new KeyAndLabel("MIXED", "Mixed Districts"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.add(new KeyAndLabel("", "House(Rent/Buy)"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                adClassifications.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.addAll(getAllDistricts());
                adClassifications.add(new KeyAndLabel("MIXED", "Mixed Districts"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.add(new KeyAndLabel("", "Private Apts(Rent/Buy)"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                adClassifications.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.addAll(getAllHdbs());
                adClassifications.add(new KeyAndLabel("MIXED", "Mixed/ Other Estates"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.add(new KeyAndLabel("", "HDB/HUDC Apts(Rent/Buy)"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                adClassifications.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.addAll(getAllDistrictsByDirection());
                adClassifications.add(new KeyAndLabel("MIXED", "Mixed Districts"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.add(new KeyAndLabel("", "HDB Rooms Wanted"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                adClassifications.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.addAll(getAllHdbsByDirection());
                adClassifications.add(new KeyAndLabel("MIXED", "Mixed HDB Estates"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.add(new KeyAndLabel("", "HDB Rooms Wanted"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                adClassifications.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.add(new KeyAndLabel("", "Serviced Apts"));
                adClassifications.add(new KeyAndLabel("", "Short-Term Accommodation"));
            }
        } else if (propertyType.equals("")) {
            if (StringUtil.isNullOrEmpty(listingType)) {
                adClassifications.add(new KeyAndLabel("", "-"));
            } else if (listingType.equals("") || listingType.equals("") || listingType.equals("")) {
                adClassifications.add(new KeyAndLabel("", "-"));
                adClassifications.addAll(getAllCommercialTypes());
            }
        } else if (propertyType.equals("") && StringUtil.isNullOrEmpty(listingType)) {
            adClassifications.add(new KeyAndLabel("", "-"));
            adClassifications.addAll(getAllOtherTypes());
        }
        return adClassifications;
    }

    /**
     * Like the other getAll helpers below, this pairs a key array with its label array by index,
     * so the two resource arrays must line up.
     */
    private Collection<? extends KeyAndLabel> getAllOtherTypes() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_otherTypesKey);
        String[] labels = this.getResources().getStringArray(R.array.createPrintClassifieds_otherTypesLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            keyAndLabels.add(new KeyAndLabel(key, label));
        }
        return keyAndLabels;
    }

    private Collection<? extends KeyAndLabel> getAllCommercialTypes() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_commercialTypesKey);
        String[] labels = this.getResources().getStringArray(R.array.createPrintClassifieds_commercialTypesLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            keyAndLabels.add(new KeyAndLabel(key, label));
        }
        return keyAndLabels;
    }

    private Collection<? extends KeyAndLabel> getAllHdbsByDirection() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_hdbsByDirectionKey);
        String[] labels = this.getResources().getStringArray(R.array.createPrintClassifieds_hdbsByDirectionLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            keyAndLabels.add(new KeyAndLabel(key, label));
        }
        return keyAndLabels;
    }

    private Collection<? extends KeyAndLabel> getAllDistrictsByDirection() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_districtsByDirectionKey);
        String[] labels = this.getResources().getStringArray(R.array.createPrintClassifieds_districtsByDirectionLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            keyAndLabels.add(new KeyAndLabel(key, label));
        }
        return keyAndLabels;
    }

    /**
     * Reads the same estate label array that prepareForDefaultValue searches, so an estate's index
     * there equals its position in this list.
     */
    private Collection<? extends KeyAndLabel> getAllHdbs() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.editAgentCv_hdbEstateKey);
        String[] labels = this.getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            keyAndLabels.add(new KeyAndLabel(key, label));
        }
        return keyAndLabels;
    }

    /**
     * removeByMatchedKey edits the list in place, so its return value need not be kept here.
     */
    private List<KeyAndLabel> getAllListingTypesAndEmptyOption() {
        List<KeyAndLabel> keyAndLabels = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_listingTypeKey);
        String[] labels = this.getResources().getStringArray(R.array.createPrintClassifieds_listingTypeLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            keyAndLabels.add(new KeyAndLabel(key, label));
        }
        removeByMatchedKey(keyAndLabels, Arrays.asList(""));
        return keyAndLabels;
    }

    /**
     * Keys may be rewritten before they are paired with their labels; the labels keep array order,
     * and the rewritten key is what gets stored and submitted as adClassification.
     */
    private List<KeyAndLabel> getAllDistricts() {
        List<KeyAndLabel> districts = new ArrayList<KeyAndLabel>();
        String[] keys = getResources().getStringArray(R.array.editAgentCv_districtKey);
        String[] labels = this.getResources().getStringArray(R.array.editAgentCv_districtLabel);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String label = labels[i];
            KeyAndLabel keyAndLabel = null;
            if (key.startsWith("")) {
                keyAndLabel = new KeyAndLabel(key, label);
            } else {
                if (key.length() == 1) {
                    key = "" + key;
                } else {
                    key = "" + key;
                }
                keyAndLabel = new KeyAndLabel(key, label);
            }
            districts.add(keyAndLabel);
        }
        return districts;
    }

    /**
     * Removes entries through the ListIterator, which avoids a ConcurrentModificationException.
     * The same list is returned, and a null key list leaves it unchanged.
     */
    private List<KeyAndLabel> removeByMatchedKey(List<KeyAndLabel> keyAndLabels, List<String> keysToRemove) {
        if (keysToRemove != null) {
            for (ListIterator<KeyAndLabel> it = keyAndLabels.listIterator(); it.hasNext(); ) {
                KeyAndLabel keyAndLabel = it.next();
                if (keysToRemove.contains(keyAndLabel.key)) {
                    it.remove();
                }
            }
        }
        return keyAndLabels;
    }

    /**
     * Only successful results are handled. The camera returns a small Bitmap in the "data" extra.
     * The library picker leaves a JSON list of file paths in the "tempData" preference; the first
     * path is decoded within 500 by 500 and rotated by the angle ImageUtil reports, or by 0 when
     * it reports none. Either way the image becomes the selected user photo, and the current page,
     * the artwork page, is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FROM_CAMERA:
                    userPhoto = (Bitmap) data.getExtras().get("data");
                    photoTypeSelected = PhotoType.USER_PHOTO;
                    photoSelected = userPhoto;
                    getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
                    break;
                case REQUEST_FROM_PHOTO_GALLERY:
                    String tempData = PackageUtil.getValueByKeyFromSharedPreference(CreatePrintClassifiedsActivity.this, null, "tempData", null);
                    String imagePath = new Gson().<List<String>>fromJson(tempData,
                            new TypeToken<List<String>>() {}.getType()).get(0);

                    Integer angle = ImageUtil.getAngleForImage(imagePath);
                    if (angle == null) {
                        angle = 0;
                    }
                    File file2 = new File(imagePath);
                    userPhoto = ImageUtil.decodeFile(file2, CreatePrintClassifiedsActivity.this, 500, 500);
                    userPhoto = ImageUtil.RotateBitmap(userPhoto, angle);
                    photoTypeSelected = PhotoType.USER_PHOTO;
                    photoSelected = userPhoto;
                    getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
                    break;
                default:
                    break;
            }
        }
    }

    public void getTagSources(String tags) {
    }

    /**
     * The contract every page fulfils. loadPage runs when the page becomes current and ends in
     * refreshPage; refreshPage redraws from the shared fields and must end with onPageRefreshDone;
     * validateData returns an error message or null; the two title methods fill the shared title
     * bar.
     */
    private interface PageDataViewHandler {

        public void refreshPage();

        public void overrideTitle(TextView textViewTitle, TextView textViewSubtitle);

        public String validateData();

        public void setTopRightAction(TextView textViewTitleBarAction);

        public void loadPage();
    }

    /**
     * key is what the fields store and the request sends; label is what the spinner shows.
     */
    private class KeyAndLabel {

        public KeyAndLabel(String key, String label) {
            this.key = key;
            this.label = label;
        }

        private String key;
        private String label;
    }

    /**
     * Calendar cells for one month grid. Days from minDate through maxDate, six months later, can
     * be tapped, both ends included by day. Example: a minDate on the 10th of a month gives a
     * maxDate on the 10th six months later.
     */
    private abstract class DatesAdapter extends SimpleBaseAdapter {
        private Context context;
        private List<Date> datesAll;
        private Date minDate, maxDate;

        public DatesAdapter(Context context, List<Date> datesAll, Date minDate) {
            this.context = context;
            this.datesAll = datesAll;
            this.minDate = minDate;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(minDate);
            calendar.add(Calendar.MONTH, 6);
            maxDate = calendar.getTime();
        }

        @Override
        public int getCount() {
            return datesAll == null ? 0 : datesAll.size();
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                rowView = View.inflate(context, R.layout.create_print_classifieds_step_pub_pub_date_date_row, null);
            }
            final Date date = this.datesAll.get(position);

            // Looks the day up in the current publication's list; a hit returns the stored
            // instance, which onClick removes.
            final Date dateIn = isTheDayInTheList(datesSelectedMap.get(publicationSelected), date);
            final Date minMonthDate = DateUtil.getFirstDayOfTheMonth(currentMonth);
            final Date maxMonthDate = DateUtil.getLastDayOfTheMonth(currentMonth);

            TextView textViewDate = (TextView) rowView.findViewById(R.id.textView_date);
            textViewDate.setText("" + DateUtil.getDateField(date, Calendar.DATE));

            // Colours follow a fixed priority: selected, then today, then days outside the shown
            // month (greyed), then all other days.
            if (dateIn != null) {
                textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theVeryMainBlueColor)));
                textViewDate.setTextColor(getResources().getColor(R.color.white));
            } else {
                if (DateUtil.isSameDay(date, new Date())) {
                    textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blackTransparent95)));
                    textViewDate.setTextColor(getResources().getColor(R.color.white));
                } else {
                    if ((!DateUtil.isSameDay(date, minMonthDate) && date.before(minMonthDate)) || (!DateUtil.isSameDay(date, maxMonthDate) && date.after(maxMonthDate))) {
                        textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.grayGoose)));
                        textViewDate.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        textViewDate.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                        textViewDate.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
            OnClickListener onClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the day in the current publication's list and redraws the page.
                    if (dateIn != null) {
                        datesSelectedMap.get(publicationSelected).remove(dateIn);
                    } else {
                        datesSelectedMap.get(publicationSelected).add(date);
                    }
                    refreshCalendar();
                }
            };
            // only dates from minDate up to maxDate can be selected
            if (DateUtil.isSameDay(date, minDate) || date.after(minDate)) {
                textViewDate.setOnClickListener(onClickListener);
            } else {
                textViewDate.setOnClickListener(null);
            }
            // Days after maxDate lose their click handler; maxDate itself stays tappable.
            if (!DateUtil.isSameDay(date, maxDate) && !date.before(maxDate)) {
                textViewDate.setOnClickListener(null);
            }
            return rowView;
        }

        protected abstract void refreshCalendar();
    }

    /**
     * Built by Gson from the tags response. The selection code compares these objects by
     * reference.
     */
    private class PcSalesTagPO {

        private Integer id;
        private String url;

        public PcSalesTagPO(Integer id, String url) {
            this.id = id;
            this.url = url;

        }

        public Integer getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * Offers the camera or the photo library; each starts an activity whose result
     * onActivityResult handles by request code.
     */
    private void showPhotoSelectionDialog() {
        new SimpleActionSelectionDialog2(this, getString(R.string.photo), Arrays.asList(new TextAndAction() {

            @Override
            public String getText() {
                return getString(R.string.camera);
            }

            @Override
            public void doAction() {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, REQUEST_FROM_CAMERA);

            }
        }, new TextAndAction() {

            @Override
            public String getText() {
                return getString(R.string.photoLibrary);
            }

            @Override
            public void doAction() {
                Intent photoGalleryIntent = new Intent(CreatePrintClassifiedsActivity.this, ExternalPhotoPickerActivity.class);
                photoGalleryIntent.putExtra("singleSelection", true);
                startActivityForResult(photoGalleryIntent, REQUEST_FROM_PHOTO_GALLERY);
            }
        })).show();
    }

    /**
     * Parses the subtype key as an integer, so a non-numeric key throws. Commercial keys are 11 to
     * 15, 20 and 82; e.g. 14 gives true and 16 gives false.
     */
    private Boolean isCommerical(String subTypeKey) {
        int key = Integer.parseInt(subTypeKey);
        if ((key >= 11 && key <= 15) || key == 82 || key == 20) {
            return true;
        }
        return false;
    }

    /**
     * HDB keys are those below 5 and 16 to 20. Key 20 also counts as commercial, and in
     * prepareForDefaultValue the HDB branch runs later and may override it.
     */
    private Boolean isHdb(String subTypeKey) {
        int key = Integer.parseInt(subTypeKey);
        if (key < 5 || key == 16 || key == 17 || key == 18 || key == 19 || key == 20) {
            return true;
        }
        return false;
    }

    /**
     * Condo keys are 6 and 7.
     */
    private Boolean isCondo(String subTypeKey) {
        int key = Integer.parseInt(subTypeKey);
        if (key == 6 || key == 7) {
            return true;
        }
        return false;
    }

    /**
     * Landed keys are 5, 8 and 10. A key such as 9 matches no classifier and leaves the property
     * type index at 0.
     */
    private Boolean isLanded(String subTypeKey) {
        int key = Integer.parseInt(subTypeKey);
        if (key == 5 || key == 8 || key == 10) {
            return true;
        }
        return false;
    }

    /**
     * Asks for the xValue of one listing by sending an "entries" JSON array holding a single map
     * with a listing type and the id list. Each usable entry in the response overwrites xValuePO,
     * xValueString and xValue, so the last one wins. The task is configured with
     * setShowProgressBar(false) and setSuppressException(true), and nothing redraws when it
     * returns; the ad text page reads xValue the next time it loads.
     */
    private void getXValue(String listingID) { // getting xvalue based on the listing id by calling "webservice..."
        System.out.println("get X Value have to use");
        List<String> ids = new ArrayList<String>();
        ids.add("" + listingID);

        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("listingType", "");
        entry.put("ids", ids);

        Map<String, String> param = new HashMap<String, String>();
        // Gson turns the one-element array of maps into a JSON array holding one object.
        param.put("entries", new Gson().toJson(new Map[]{entry}));
        SimpleRequestResponseTask simplerequestresponseTask = new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/srx/listing/loadXValues/redefinedSearch.srx", param, "result",
                new SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseJSONObject) throws Exception {
                        List<MyListingsActivity.XValuePo> xValuesArrays = new Gson().fromJson(responseJSONObject.getJSONObject("result").getString(""), new TypeToken<List<MyListingsActivity.XValuePo>>() {
                        }.getType());
                        if (xValuesArrays != null) {

                            for (MyListingsActivity.XValuePo xValuePO : xValuesArrays) {
                                // Entries without a listing id are skipped, so a response made
                                // only of such entries leaves the previous xValue in place.
                                if (xValuePO != null && !StringUtil.isNullOrEmpty(xValuePO.getLisingId())) {

                                    CreatePrintClassifiedsActivity.this.xValuePO = xValuePO;
                                    xValueString = CreatePrintClassifiedsActivity.this.xValuePO.getxValue();
                                    String tempXValue = xValueString.replace(",", "").replace("$", "");
                                    if (!StringUtil.isNullOrEmpty(tempXValue))
                                        xValue = Double.parseDouble(tempXValue);
                                }

                            }
                        }


                    }
                });
        simplerequestresponseTask.setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true).execute();

    }

    /**
     * Fetches the extra sale tag shown when the asking price is below xValue. Only the first
     * element of "extraSaleTag" is read. When the array is empty, an ExtraSalesTagPO with no
     * fields set is still stored, so extrasSalesTag holds exactly one entry after each handled
     * response.
     */
    public void getUnderXValueData() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("action", "getPcSalesTags");
        SimpleRequestResponseTask simplerequestresponseTask = new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", param, "extraSaleTag",
                new SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject responseJSONObject) throws Exception {
                        ExtraSalesTagPO xValuePO = new ExtraSalesTagPO();
                        JSONArray extractDatas = responseJSONObject.getJSONArray("extraSaleTag");
                        if (extractDatas.length() > 0) {
                            JSONObject jsonObject = extractDatas.getJSONObject(0);
                            xValuePO.setId(jsonObject.getString(""));
                            xValuePO.setType(jsonObject.getString("type"));
                            xValuePO.setUrl(jsonObject.getString("url"));
                            xValuePO.setUserSubmitted(jsonObject.getString("userSubmitted"));
                        }
                        extrasSalesTag.clear();
                        extrasSalesTag.add(xValuePO);

                    }
                });
        simplerequestresponseTask.setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
    }

    /**
     * Builds the HTML header line by subtype class through CommonUtil, then appends a <br> and the
     * listing id taken from the listingPO field. Example: a condo with project name P and rooms 3
     * gives "P 3 <br>Listing ID: 42" for id 42. cdResearchSubType must be numeric.
     */
    private String getAdvertText(ListingPO po) {
        StringBuffer buffer = new StringBuffer();

        if (CommonUtil.isCondoAndApartment(Integer.parseInt(po.cdResearchSubType))) {

            if (!StringUtil.isNullOrEmpty(po.getProjectName())) {
                buffer.append(po.getProjectName() + " ");
            }
            if (po.getRooms() != null) {
                buffer.append(po.getRooms() + " ");
            }
        } else if (CommonUtil.isHDB(Integer.parseInt(po.cdResearchSubType))) {
            buffer.append(CommonUtil.getHousingTypeLabelShort(Integer.parseInt(po.cdResearchSubType)) + " ");
            buffer.append(po.getBlock() + " " + po.getAddress() + " ");
        } else if (CommonUtil.isLanded(Integer.parseInt(po.cdResearchSubType))) {
            if (po.getRooms() != null) {
                buffer.append(po.getRooms() + " ");
            }
            buffer.append(CommonUtil.getHousingTypeLabelShort(Integer.parseInt(po.cdResearchSubType)) + " ");
            buffer.append(po.getAddress());
        } else if (CommonUtil.isCommercial(Integer.parseInt(po.cdResearchSubType))) {
            if (!StringUtil.isNullOrEmpty(po.getAddress())) {
                buffer.append(po.getAddress() + " ");
            }
            if (!StringUtil.isNullOrEmpty(po.getModel())) {
                buffer.append(po.getModel() + " ");
            }
        }

        buffer.append("<br>Listing ID: " + listingPO.getId());
        return buffer.toString();
    }

    /**
     * desc is the tab button text; name is sent as the source filter when that tab is tapped.
     */
    private class SalesTagSources {

        private String desc;
        private String name;

        public SalesTagSources(String desc, String name) {

            this.desc = desc;
            this.name = name;


        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
