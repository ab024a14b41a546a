/*
 * Shows the user's own property listings in a paged list. The list is split by status tab (active,
 * draft, past, transaction), by a sub tab on draft and past, and by a sale or rent switch. Each
 * tab change, search or sort pick builds a request in generateParameters and posts it to the
 * cobroke listing endpoint. The JSON response is stored in the field for the current tab, and the
 * screen is redrawn through refreshViewsAfterDataSourceLoaded or refreshListingAdapter, which
 * build or update a sectioned adapter and repaint tab colours and counts. Scrolling to the end
 * fetches 25-row pages through refreshViews2, and the inner row adapters draw one ListingPO or CEA
 * form per row and send taps to edit, detail, copy, repost or print-classified screens. The fields
 * tab, sub_tab, past_tab, types, sortOptions and viewStatus are the state every method reads, and
 * viewStatus switches the PDF-selection and multi-repost modes.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import com.costum.android.widget.LoadMoreListView;
import sg.eldaza.mobile.domain.DroneViewPO;
import android.graphics.drawable.ColorDrawable;
import android.widget.AbsListView;
import android.os.Handler;
import java.io.IOException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.json.JSONException;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View.OnClickListener;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dao.UserConfigDao;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import com.android.volley.toolbox.NetworkImageView;
import java.text.DecimalFormat;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.common.DateUtil;
import android.widget.CheckBox;
import android.text.Html;

/**
 * The Activity shows a list of the user's listings (active, draft, past and transaction).
 * <p/>
 * There are 3 layers of tabs composition:
 * first layer: [active], [draft], [past], [transaction]
 * second layer: [CEA exclusive], [SRX listing]  (for draft and past tabs). where CEA exclusive related to taken-off list, and srx listing related to expire list
 * third layer (for all tabs): [sale], [rent]
 *
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    public static final int FROMTYPE_KEY_CLASSIFIED=4;
    /**
     * Subscription code read once in setViews from UserDao. The action-bar items compare it
     * case-insensitively with fixed codes. Create Listing needs a non-empty code other than NPI
     * and HRH. Sign Exclusive only rejects NPI and HRH, so a null code passes there. Import also
     * rejects an empty code, TRI and LTH.
     */
    private String subscriptionType;
    ProgressBar pbProgressBar;
    /**
     * Loader built on the application context. It is used only by the row adapters to draw the
     * thumbnail of a type 1 drone view; every other photo goes through the Volley mImageLoader.
     */
    private ImageLoader imageLoader=new ImageLoader(MMApplicationContext.getContext());
    /**
     * Volley queue behind mImageLoader. clearDataSource empties its cache and swaps in a new queue
     * and loader on every full reload. The draft row adapter also evicts a photo URL from this
     * cache before loading it, so an edited photo is fetched again rather than served from the
     * cache.
     */
    private RequestQueue mRequestQueue;


	// Image loader
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    /**
     * Jackson mapper created lazily by getJacksonObjMapper and shared by every ListingPO and
     * ListingResultPO2 parse in this activity.
     */
    private ObjectMapper mapper;

    /**
     * Top-level tab names. They are the keys of types and sortOptions and the values held by tab.
     * Most methods compare tab against the same string literals directly, so renaming a tab means
     * changing both the constant and every literal.
     */
    public static final String TAB_ACTIVE = "active";
    public static final String TAB_DRAFT = "draft";
    public static final String TAB_PAST = "past";
    public static final String TAB_TRANSACTION = "transaction";
    /**
     * Values of sub_tab on the draft tab. The same letters are sent as the category request
     * parameter and are matched against the category field of each Drafts group when drafts are
     * counted.
     */
    public static final String SRX_DRAFT = "V";
    public static final String CEA_DRAFT = "X";
    /**
     * Values of past_tab on the past tab. They double as the JSON array keys of the past response
     * and as the group name sent to the server, which is why the counter can pass past_tab
     * straight to getString.
     */
    public static final String EXPIRED = "Expired";
    public static final String TAKEN_OFF = "TakenOff";
    /**
     * Last page-one or paging response for each tab, kept whole so adapters and counts can be
     * rebuilt without a new request. CEA and SRX drafts have separate fields, so switching the
     * draft sub tab does not overwrite the other sub tab's response.
     */
    private JSONObject jsonActive;
    private JSONObject jsonDraft;
    private JSONObject jsonCEADraft;
    private JSONObject jsonPast;
    private JSONObject jsonTransaction;
    /**
     * Listing ids waiting for a multiple repost. They come either from the server lookup behind
     * the repost-all icon or from the ticked rows, and are read when the credit dialog is
     * confirmed.
     */
    private JSONArray listIDJsons;


    /**
     * Current top-level tab. setViews and onNewIntent fall back to active when the intent gives
     * none. Most methods call equals on it without a null check, so it must be set before any
     * redraw.
     */
    private String tab;
    /**
     * Draft sub tab, V or X; setViews starts it at V. The draft tab's click handler forces any
     * other value to X.
     */
    private String sub_tab;
    /**
     * Past sub tab, Expired or TakenOff; it starts at Expired, and the past tab's click handler
     * forces any other value back to Expired.
     */
    private String past_tab;
    /**
     * Sale or rent choice per tab, so each tab remembers its own switch. The row adapters also
     * read it to label prices as for sale or for rent.
     */
    private Map<String, Type> types;
    /**
     * Sort key per tab as picked in SortPickerDialog; generateParameters maps it to the server's
     * orderCriteria. setViews fills every tab key, because generateParameters calls equals on the
     * value it looks up.
     */
    private Map<String, String> sortOptions;
    /**
     * Screen mode read by the row adapters and the action bar. PDF_CLICKED shows the selection
     * checkboxes and PDF actions, and MULTI_REPOST shows the repost selectors and the bottom
     * repost bar.
     */
    private ViewStatus viewStatus;

    /**
     * Loaded rows per tab, sub tab and sale or rent choice. Pages are appended to these lists, and
     * generateParameters derives the next page index from their size, so they must hold only rows
     * from the current query.
     */
    private final List<ListingPO> saleTransactions = new ArrayList<ListingPO>();
    private final List<ListingPO> rentTransactions = new ArrayList<ListingPO>();
    private final List<ListingPO> saleActive = new ArrayList<ListingPO>();
    private final List<ListingPO> rentActive = new ArrayList<ListingPO>();
    private final List<ListingPO> salesrxListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentsrxListing = new ArrayList<ListingPO>();
    private final List<ListingPO> saleTakenOffListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentTakenOffListing = new ArrayList<ListingPO>();
    private final List<ListingPO> saleExpiredListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentExpiredListing = new ArrayList<ListingPO>();
    /**
     * CEA draft forms for the current sale or rent choice. Unlike the other lists, it is replaced
     * wholesale by each Gson parse of a formData array rather than appended to.
     */
    List<UnsubmittedCeaFormPO> exclusiveListings = new ArrayList<UnsubmittedCeaFormPO>();
    /**
     * Rows ticked for PDF export. Download PDF refuses an empty selection or more than 50 rows,
     * and every tab handler clears it on a tab change.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();

    private ImageView imageViewRefresh;
    private ImageView imageViewRepostAll;
    private TextView textViewActive;
    private TextView textViewDraft;
    private TextView textViewPast;
    private TextView textViewTransaction;

    private ImageView imageViewSale;
    private TextView textViewSale;
    private ImageView imageViewRent;
    private TextView textViewRent;

    private TextView textViewCEAExclusive;
    private TextView textViewSRXListing;
    private ViewGroup viewGroupSortContainer;
    private ListView listView;
    private EditText textViewKeyWord;
    private ActionsLinearLayout actionBar;
    /**
     * Request code for the edit screen opened from a row or its photo; onActivityResult reloads
     * when that screen returns isUpdated true.
     */
    private int GO_TO_POSTEDIT_LISTING = 100;
    /**
     * Sectioned adapter behind the list. Null means the next redraw builds a fresh one through
     * generateAdapter; otherwise addedToAdapter replaces the current tab's section in place.
     */
    private SortableAdapter adapter;
    private ImageView searchButton;
    LinearLayout searchBoxLayout;
    private SortPickerDialog sortPickerDialog;
    /**
     * Parse flag that searchByKeywords passes on through refreshListingAdapter. It turns false
     * when the exclusive photo upload is cancelled or a transaction row is opened, and onRestart
     * sets it back to true.
     */
    private boolean refresh = true;
    /**
     * Rows ticked in multi-repost mode. Their ids become the repost request, and their count is
     * shown on the bottom repost button.
     */
    private final List<ListingPO> listingsSelectedForRepost = new ArrayList<ListingPO>();
    /**
     * 1 while PDF selection mode is on and 0 otherwise. onLoadMore does not page while it is 1, so
     * the set of selectable rows stays fixed.
     */
    private int inEditMode = 0;
    private int counter = 0;
    private ImageView imgViewInfo;
    /**
     * True only between activateMultiSelectState and deactivateMultiSelectState. The credit dialog
     * uses it to retitle its prompt, and the sale and rent switches use it to leave that mode
     * before reloading.
     */
    private boolean isMultiSelectMode = false;
    private LinearLayout layoutBottomRepostBar;
    private Button btnBottomRepost;
    private Button btnBottomCancel;
    private LinearLayout layoutTopTabs;
    private LinearLayout layoutDraftSubHeader;
    /**
     * Sale or rent choice, stored per tab in types.
     */
    private enum Type {
        SALE,
        RENT
    }
	
    /**
     * DEFAULT is normal browsing, PDF_CLICKED is choosing rows for PDF export, and MULTI_REPOST is
     * choosing active rows for one combined repost.
     */
    private enum ViewStatus {
        DEFAULT,
        PDF_CLICKED,
        MULTI_REPOST;
    }

    /**
     * Only reads the requested tab. It may be null or empty here, and setViews supplies the
     * default.
     */
    @Override
    void getParametersFromIntent() {
        tab = getIntent().getStringExtra("tab");
    }

    /**
     * Binds views, sets defaults and listeners, then starts the first load. The order matters:
     * types and sortOptions must exist before refreshViewsBeforeDataSourceLoaded reads them, and
     * mRequestQueue must exist before refreshViews, because clearDataSource calls its cache
     * without a null check.
     */
    @Override
    void setViews() {
        subscriptionType = UserDao.getSubscriptionType(this);

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 5 is sent back to the caller before the screen closes.
                setResult(5);
                MyListingsActivity.this.onBackPressed();
            }
        });

        // Defaults are the active tab, V drafts and Expired past listings. sub_tab and past_tab
        // are null on a new activity, so these lines set their start values.
        if (StringUtil.isNullOrEmpty(MyListingsActivity.this.tab)) {
            MyListingsActivity.this.tab = TAB_ACTIVE;
        }
        if (StringUtil.isNullOrEmpty(sub_tab)) {
            sub_tab = SRX_DRAFT;
        }
        if (StringUtil.isNullOrEmpty(past_tab)) {
            past_tab = EXPIRED;
        }

        // Each tab starts on sale. The sale and rent switches change only the current tab's entry.
        types = new HashMap<String, Type>();
        types.put(TAB_ACTIVE, Type.SALE);
        types.put(TAB_DRAFT, Type.SALE);
        types.put(TAB_PAST, Type.SALE);
        types.put(TAB_TRANSACTION, Type.SALE);

        // Each tab starts sorted newest first, which generateParameters sends as datePostedDesc.
        sortOptions = new HashMap<String, String>();
        sortOptions.put(TAB_ACTIVE, "dateNewToOld");
        sortOptions.put(TAB_DRAFT, "dateNewToOld");
        sortOptions.put(TAB_PAST, "dateNewToOld");
        sortOptions.put(TAB_TRANSACTION, "dateNewToOld");

        viewStatus = ViewStatus.DEFAULT;

        pbProgressBar=(ProgressBar)findViewById(R.id.pbProgress);
        imageViewRefresh = (ImageView) findViewById(R.id.imageView_refresh);
        imageViewRepostAll = (ImageView) findViewById(R.id.imageView_repostAll);
        textViewActive = (TextView) findViewById(R.id.textView_active);
        textViewDraft = (TextView) findViewById(R.id.textView_draft);
        textViewPast = (TextView) findViewById(R.id.textView_past);
        textViewTransaction = (TextView) findViewById(R.id.textView_transaction);

        imageViewSale = (ImageView) findViewById(R.id.imageView_sale);
        textViewSale = (TextView) findViewById(R.id.textView_sale);
        imageViewRent = (ImageView) findViewById(R.id.imageView_rent);
        textViewRent = (TextView) findViewById(R.id.textView_rent);

        viewGroupSortContainer = (ViewGroup) findViewById(R.id.viewGroup_sortContainer);

        listView = (ListView) findViewById(R.id.listView_listings);
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
        layoutDraftSubHeader = (LinearLayout)findViewById(R.id.draft_sub_menu_layout);

        textViewCEAExclusive = (TextView)findViewById(R.id.textViewCEAExclusive);
        textViewSRXListing = (TextView)findViewById(R.id.textViewSrxListing);
        textViewKeyWord = (EditText)findViewById(R.id.textview_keyword);
        searchButton = (ImageView)findViewById(R.id.searchImageView2);
        searchBoxLayout = (LinearLayout)findViewById(R.id.searchBoxLayout);


        // The list shows the android empty view whenever the adapter has no rows.
        listView.setEmptyView(findViewById(android.R.id.empty));

        imgViewInfo = (ImageView) findViewById(R.id.imageViewInfo);
        imgViewInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showSuccessfulDialog();
            }
        });

        layoutBottomRepostBar = (LinearLayout) findViewById(R.id.repostBarLayout);
        btnBottomRepost = (Button) findViewById(R.id.btnBottomRepost);
        btnBottomCancel = (Button) findViewById(R.id.btnBottomCancel);
        layoutTopTabs = (LinearLayout) findViewById(R.id.topTabLayout);

        // First draw of the action bar, with viewStatus DEFAULT. It is drawn again after each load
        // because its items depend on tab and mode.
        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();
        actionBar.setVisibility(View.VISIBLE);

        // Wires the tab, sale and rent, sort and paging listeners and paints the tab labels. No
        // response is stored yet, so every count is null and each label shows without a number.
        refreshViewsBeforeDataSourceLoaded(true);

        // search Button listener
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A keyword search restarts every list from page one. The old adapter is told that
                // its lists are empty before it is dropped, so the ListView does not draw stale
                // rows while the request runs.
                saleTransactions.clear();
                rentTransactions.clear();
                saleActive.clear();
                rentActive.clear();
                salesrxListing.clear();
                rentsrxListing.clear();
                saleTakenOffListing.clear();
                rentTakenOffListing.clear();
                saleExpiredListing.clear();
                rentExpiredListing.clear();
                exclusiveListings.clear();

                if (MyListingsActivity.this.adapter != null) {
                    MyListingsActivity.this.adapter.notifyDataSetChanged();
                }

                adapter = null;
                // searchByKeywords(true) fetches page one, and generateParameters reads the typed
                // keyword from textViewKeyWord.
                searchByKeywords(true);
                UIUtil.hideKeyboard(MyListingsActivity.this);
            }

        });

        // At start only the draft tab shows the sub tab strip.
        if(tab.equals(TAB_DRAFT)){
            layoutDraftSubHeader.setVisibility(View.VISIBLE);
            textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
            textViewSRXListing.setBackgroundResource(0);
        }else{
            layoutDraftSubHeader.setVisibility(View.GONE);
        }

        // For Volley image loading
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // Volley loader for listing photos, backed by an in-memory LruCache. sizeOf is not
        // overridden, so the limit of 10 counts bitmaps, and at most ten decoded photos stay in
        // this cache.
        mImageLoader = new com.android.volley.toolbox.ImageLoader(this.mRequestQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        refreshViews();
    }

    /**
     * Full-screen dialog with the ranking layout, opened from the info icon. Its back image is the
     * only control wired, and it just dismisses the dialog.
     */
    private void showSuccessfulDialog() {
        final Dialog dialog = new Dialog(MyListingsActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ranking_listing_layout);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.imageView_back);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Full reload of the current tab: empty every list, then fetch page one and recompute every
     * count.
     */
    private void refreshViews() {
        clearDataSource();
        refreshViews(true, true);
    }

    /**
     * Empties every per-tab list and tells the current adapter, so no row reads a cleared list. It
     * then discards the Volley cache and builds a new queue and image loader, so photos are
     * fetched again after each full reload. mRequestQueue must already exist when this runs.
     */
    private void clearDataSource() {
        saleTransactions.clear();
        rentTransactions.clear();
        saleActive.clear();
        rentActive.clear();
        salesrxListing.clear();
        rentsrxListing.clear();
        saleTakenOffListing.clear();
        rentTakenOffListing.clear();
        saleExpiredListing.clear();
        rentExpiredListing.clear();
        exclusiveListings.clear();

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        mRequestQueue.getCache().clear();
        // For Volley image loading
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new com.android.volley.toolbox.ImageLoader(this.mRequestQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });
    }


    /**
     * Clears the keyword and shows the search box on every tab except CEA drafts, because
     * generateParameters sends no keyword for CEA drafts.
     */
    private void clearSearchView() {
        textViewKeyWord.setText("");
       if(!(tab.equals(TAB_DRAFT) && sub_tab.equals(CEA_DRAFT))){
            searchBoxLayout.setVisibility(View.VISIBLE);
        } else {
           searchBoxLayout.setVisibility(View.GONE);
       }
    }

    /**
     * With loadData, drops the adapter and fetches page one for the current tab, stores the
     * response in that tab's field, and redraws with parsing on. Without loadData, it only redraws
     * from the stored responses. refreshListingQuantity decides whether the tab, sub tab and sale
     * or rent counts are recomputed; a sort change passes false.
     */
    private void refreshViews(final boolean loadData, final boolean refreshListingQuantity) {
        if (loadData) {
            adapter = null;
            if(mRequestQueue != null)
                mRequestQueue.getCache().clear();
            if(pbProgressBar != null)
                pbProgressBar.setVisibility(View.VISIBLE);

            // Page-one request. generateParameters(true) always sends index 1 together with the
            // current tab, sub tab, sale or rent choice, keyword and sort.
            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", generateParameters(true), generateKey(),
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject response) throws Exception {
                            // The response is kept by tab. On drafts, the sub tab decides which of
                            // the two draft fields it replaces.
                            if (tab.equals(TAB_ACTIVE)) {
                                jsonActive = response;
                            } else if (tab.equals(TAB_DRAFT)) {
                                if (sub_tab.equals(CEA_DRAFT))
                                    jsonCEADraft = response;
                                else
                                    jsonDraft = response;
                            } else if (tab.equals(TAB_PAST)) {
                                jsonPast = response;
                            } else if (tab.equals(TAB_TRANSACTION)) {
                                jsonTransaction = response;
                                // Transaction rows are parsed here rather than in generateAdapter,
                                // whose transaction branch only wraps these lists. Clearing first
                                // makes page one replace any earlier rows.
                                saleTransactions.clear();
                                rentTransactions.clear();
                                List<ListingResultPO2> listingListingResultPO2s = new Gson().fromJson(jsonTransaction.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                                }.getType());
                                if (listingListingResultPO2s != null) {
                                    for (ListingResultPO2 listingResultPO2 : listingListingResultPO2s) {
                                        // Only the group matching the tab's sale or rent choice is
                                        // kept. The other list stays empty; the counts come from
                                        // the groups' totals, not from these lists.
                                        if ("sale".equalsIgnoreCase(listingResultPO2.getType()) && types.get(tab) == Type.SALE) {
                                            if (listingResultPO2.getListingPOs() != null) {
                                                saleTransactions.addAll(listingResultPO2.getListingPOs());
                                            }
                                        } else if ("rent".equalsIgnoreCase(listingResultPO2.getType()) && types.get(tab) == Type.RENT) {
                                            if (listingResultPO2.getListingPOs() != null) {
                                                rentTransactions.addAll(listingResultPO2.getListingPOs());
                                            }
                                        }
                                    }

                                }
                            }

                            // true makes generateAdapter or addedToAdapter clear and reparse the
                            // stored JSON for the active, draft and past tabs.
                            refreshViewsAfterDataSourceLoaded(true, refreshListingQuantity);
                        }
                    })
                    .setCloseWhenError(false)
                    .setShowProgressBar(false)
                    .execute();

        } else {
            // No request is made; the screen is redrawn from the responses already held, without
            // reparsing.
            refreshViewsAfterDataSourceLoaded(false, refreshListingQuantity);
        }
    }

    /**
     * Sectioned list adapter. Each tab adds one section keyed by the tab name plus a suffix, and
     * updateOrAddSection with the same key replaces that section's row adapter.
     */
    private class SortableAdapter extends MultiSectionsAdapter2 {
        public SortableAdapter(final Context context) {
            super(context);
        }


    }

    /**
     * Fetches the next page for the current tab and appends it to the matching list; isFirstPage
     * empties the adapter first. After parsing, the paging spinner stops and the screen is redrawn
     * with the parse and count flags both false, so the appended rows are wrapped as they are
     * instead of being cleared by a reparse.
     */
    private void refreshViews2(boolean isFirstPage) {
        if (isFirstPage) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // generateParameters(false) derives the page index from how many rows the current list
        // already holds.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", this.generateParameters(false), this.generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {

                if (tab.equals("active")) {
                    jsonActive = jsonObject;
                    if (jsonObject != null) {
                        JSONArray listingActiveArray;
                        // convertActiveJsonToArrayList appends to saleActive or rentActive, so
                        // earlier pages stay in place.
                        listingActiveArray = jsonActive.getJSONArray("Active");
                        convertActiveJsonToArrayList(listingActiveArray);
                    }
                } else if (tab.equals("draft")) {
                    if (sub_tab.equals("X")) {
                        jsonCEADraft = jsonObject;
                    } else {
                        jsonDraft = jsonObject;
                    }
                    JSONArray draftArray;
                    // SRX drafts: each listingPOs entry in the groups whose type matches the tab's
                    // sale or rent choice is read with Jackson, given its drone views through
                    // Gson, and appended. Each listing object must have a droneViews key, or
                    // getString throws.
                    if (sub_tab.equals("V")) {
                        draftArray = jsonDraft.getJSONArray("Drafts");
                        if (draftArray != null && draftArray.length() != 0) {
                            String target = types.get(tab) == Type.SALE ? "sale" : "rent";
                            for (int i = 0; i < draftArray.length(); i++) {
                                JSONObject draftObject = draftArray.getJSONObject(i);
                                if (draftObject != null && draftObject.getString("type").equals(target)) {
                                    if (sub_tab.equals("V") && draftObject.has("listingPOs")) {
                                        JSONArray listingDraftPOs = draftObject.getJSONArray("listingPOs");
                                        for (int j = 0; j < listingDraftPOs.length(); j++) {
                                            JSONObject listingObject = listingDraftPOs.getJSONObject(j);
                                            ListingPO listingPOObject = getJacksonObjMapper().readValue(listingObject.toString(), ListingPO.class);
                                            if (draftObject.getString("type").equals("sale")) {
                                                listingPOObject.setDroneViewPOList((List<DroneViewPO>) new Gson().fromJson(listingObject.getString("droneViews"), new TypeToken<List<DroneViewPO>>() { }.getType()));
                                                if (listingPOObject != null) {
                                                    salesrxListing.add(listingPOObject);
                                                }
                                            } else {
                                                listingPOObject.setDroneViewPOList((List<DroneViewPO>) new Gson().fromJson(listingObject.getString("droneViews"), new TypeToken<List<DroneViewPO>>() { }.getType()));
                                                if (listingPOObject != null) {
                                                    rentsrxListing.add(listingPOObject);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            System.out.println("SRX Draft Listing + Sale: After Loading" + salesrxListing.size() + " Rent : " + rentsrxListing.size());
                        }
                    } else if (sub_tab.equals("X")) {
                        // CEA drafts are replaced, not appended: exclusiveListings is cleared,
                        // then set to the formData of the matching group. The onLoadMore listener
                        // never pages CEA drafts.
                        draftArray = jsonCEADraft.getJSONArray("Drafts");
                        if (draftArray != null && draftArray.length() != 0) {
                            exclusiveListings.clear();
                            String cobroke_target = types.get(tab) == Type.SALE ? "sale" : "rent";
                            for (int i = 0; i < draftArray.length(); i++) {
                                JSONObject cobrokeDraftObject = draftArray.getJSONObject(i);
                                if (cobrokeDraftObject != null && cobrokeDraftObject.getString("type").equals(cobroke_target)) {
                                    if (sub_tab.equals("V") && cobrokeDraftObject.has("listingPOs")) {
                                    } else if (cobrokeDraftObject.has("formData")) {
                                            exclusiveListings = new Gson().fromJson(cobrokeDraftObject.getString("formData"), new TypeToken<List<UnsubmittedCeaFormPO>>() { }.getType());
                                    }
                                }
                            }
                        }
                    }

                } else if (tab.equals("past")) {
                    jsonPast = jsonObject;
                    // Past tab: the sub tab picks which array is converted, and both converters
                    // append to their sale or rent list.
                    if (past_tab.equals("TakenOff")) {
                        final JSONArray takenOffArray = jsonPast.getJSONArray("TakenOff");
                            convertPastJsonToArrayList(takenOffArray);
                    } else {
                        final JSONArray expiredArray = jsonPast.getJSONArray("Expired");
                            convertPastExpiredJsonToArrayList(expiredArray);
                    }
                } else if (tab.equals("transaction")) {
                    jsonTransaction = jsonObject;
                    // Transaction groups are appended here without clearing, unlike the page-one
                    // handler.
                    List<ListingResultPO2> listingTransTargetPOs = (List<ListingResultPO2>) new Gson().fromJson(jsonTransaction.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                    }.getType());
                    if (listingTransTargetPOs != null) {
                        for (ListingResultPO2 listingResultPO : listingTransTargetPOs) {
                            if ("sale".equalsIgnoreCase(listingResultPO.getType()) && types.get(tab) == Type.SALE) {
                                if (listingResultPO.getListingPOs() != null) {
                                    saleTransactions.addAll(listingResultPO.getListingPOs());
                                }
                            } else if ("rent".equalsIgnoreCase(listingResultPO.getType()) && types.get(tab) == Type.RENT) {
                                if (listingResultPO.getListingPOs() != null) {
                                    rentTransactions.addAll(listingResultPO.getListingPOs());
                                }
                            }
                        }
                    }
                }
                ((LoadMoreListView) listView).onLoadMoreComplete();
                // false, false keeps the appended lists as they are and leaves the counts
                // untouched.
                refreshViewsAfterDataSourceLoaded(false, false);
            }
        }).setCloseWhenError(false).setShowProgressBar(false).execute();
    }

    /**
     * Group name sent as the JSON group parameter, one per tab; on the past tab it follows
     * past_tab. A past_tab other than TakenOff or Expired, or an unknown tab, gives null.
     */
    private String[] generateTabKey() {
        if (tab.equals("active")) {
            return new String[] {"Active"};
        } else if (tab.equals("draft")) {
            return new String[] {"Drafts"};
        } else if (tab.equals("past")) {
            if (past_tab.equals("TakenOff")) {
                return new String[] {"TakenOff"};
            } else if (past_tab.equals("Expired")) {
                return new String[] {"Expired"};
            }
        } else if (tab.equals("transaction")) {
            return new String[] {"Transaction"};
        }
        return null;
    }

    /**
     * Key handed to SimpleRequestResponseTask with each listing request. On the past tab it is
     * always Expired, whatever past_tab holds.
     */
    private String generateKey() {
        return tab.equals("active") ? "Active" : tab.equals("draft") ? "Drafts" : tab.equals("past") ? "Expired" : tab.equals("transaction") ? "Transaction" : "";
    }

    /**
     * Builds the POST form for findAllListingsByUserId. fromFirstPage sends index 1; otherwise the
     * index is the size of the list being shown divided by the page size of 25, plus one. The
     * keyword, category and index rules differ per tab, and maxResults and orderCriteria are added
     * on every tab.
     */
    private Map<String, String> generateParameters(boolean fromFirstPage) {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "findAllListingsByUserId");
        parameters.put("loadXValueCache", "Y");
        parameters.put("group", new Gson().toJson(generateTabKey()));

        if (tab.equals("active")) {
            parameters.put("category", "V");
            parameters.put("isSale", types.get(tab) == Type.SALE ? "true" : "false");
            //search keyword //project or address
            if (fromFirstPage) {
                parameters.put("index", "1");
            } else {
                // Integer division gives the page. Example: 25 rows loaded gives 25/25+1 = 2, 50
                // gives 3, and 10 gives 1.
                parameters.put("index", String.valueOf((types.get(tab) == Type.SALE ? saleActive : rentActive).size() / 25 + 1));
            }
            // A non-blank keyword, trimmed, is sent as both address and project, so a match on
            // either field counts.
            if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())) {
                final String query = textViewKeyWord.getText().toString().trim();
                parameters.put("address", query);
                parameters.put("project", query);
            }
        } else if (tab.equals("draft")) {
            parameters.put("isSale", types.get(tab) == Type.SALE ? "true" : "false");
            // SRX drafts (V) page and search like active listings. CEA drafts (X) send only the
            // category, with no index and no keyword.
            if (tab.equals("draft") && sub_tab.equals("V")) {
                parameters.put("category", "V");
                if (fromFirstPage) {
                    parameters.put("index", "1");
                } else {
                    parameters.put("index", String.valueOf((types.get(tab) == Type.SALE ? salesrxListing : rentsrxListing).size() / 25 + 1));
                }
                if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())) {
                    final String query = textViewKeyWord.getText().toString().trim();
                    parameters.put("address", query);
                    parameters.put("project", query);
                }
            } else {
                parameters.put("category", "X");
            }

        } else if (tab.equals("past")) {
            // Past listings page on the list of the selected past sub tab and sale or rent choice.
            parameters.put("isSale", types.get(tab) == Type.SALE ? "true" : "false");
            /* for past Tab: handles the Taken off and Expired listings */

            if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())) {
                final String query = textViewKeyWord.getText().toString().trim();
                parameters.put("address", query);
                parameters.put("project", query);
            }

            if (fromFirstPage) {
                parameters.put("index", "1");
            } else {
                if (past_tab.equals("TakenOff"))
                    parameters.put("index", String.valueOf((types.get(tab) == Type.SALE ? saleTakenOffListing : rentTakenOffListing).size() / 25 + 1));
                else
                    parameters.put("index", String.valueOf((types.get(tab) == Type.SALE ? saleExpiredListing : rentExpiredListing).size() / 25 + 1));
            }

        } else if (tab.equals("transaction")) {
            /* for Transaction tabs */

            parameters.put("isSale", types.get(tab) == Type.SALE ? "true" : "false");
            if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())) {
                final String query = textViewKeyWord.getText().toString().trim();
                parameters.put("address", query);
                parameters.put("project", query);
            }
            if (fromFirstPage) {
                parameters.put("index", "1");
            } else {
                parameters.put("index", String.valueOf((types.get(tab) == Type.SALE ? saleTransactions : rentTransactions).size() / 25 + 1));
            }
        }
        // Page size. It must stay equal to the divisor 25 used in every index above.
        parameters.put("maxResults", "25");

        // Maps the picker's sort key to the server's orderCriteria. The expiry, quality and psf
        // keys pass through unchanged, the price, name and date keys are renamed, and any other
        // key falls back to newest posted first.
        final String sort = sortOptions.get(tab);
        if (sort.equals("priceLowToHigh")) {
            parameters.put("orderCriteria", "priceAsc");
        } else if (sort.equals("priceHighToLow")) {
            parameters.put("orderCriteria", "priceDesc");
        } else if (sort.equals("nameAToZ")) {
            parameters.put("orderCriteria", "projectAsc");
        } else if (sort.equals("nameZToA")) {
            parameters.put("orderCriteria", "projectDesc");
        } else if (sort.equals("dateOldToNew")) {
            parameters.put("orderCriteria", "datePostedAsc");
        } else if (sort.equals("dateNewToOld")) {
            parameters.put("orderCriteria", "datePostedDesc");
        } else if (sort.equals("expireDateAsc")) {
            parameters.put("orderCriteria", "expireDateAsc");
        } else if (sort.equals("expireDateDesc")) {
            parameters.put("orderCriteria", "expireDateDesc");
        } else if (sort.equals("listingQualityAsc")) {
            parameters.put("orderCriteria", "listingQualityAsc");
        } else if (sort.equals("listingQualityDesc")) {
            parameters.put("orderCriteria", "listingQualityDesc");
        } else if (sort.equals("psfAsc")) {
            parameters.put("orderCriteria", "psfAsc");
        } else if (sort.equals("psfDesc")) {
            parameters.put("orderCriteria", "psfDesc");
        } else {
            parameters.put("orderCriteria", "datePostedDesc");
        }
        return parameters;
    }

    /**
     * Wires every listener that does not depend on loaded data, and paints tab colours, counts and
     * sub tab labels from whatever responses are already stored.
     */
    private void refreshViewsBeforeDataSourceLoaded(Boolean reload) {

        // Scroll callbacks are empty; paging is driven by the LoadMoreListView listener set at the
        // end of this method.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
        });

        // The repost-all icon asks the server which listings can be reposted, then shows what
        // reposting them costs.
        this.imageViewRepostAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findListingIdsOfRepostableListings();
            }
        });
        // The bottom bar's repost button reposts the rows ticked in multi-repost mode; its cancel
        // button leaves that mode and redraws the rows.
        this.btnBottomRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repostMultiple();
            }
        });
        this.btnBottomCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deactivateMultiSelectState();
                adapter.notifyDataSetChanged();
            }
        });
        this.layoutBottomRepostBar.setVisibility(View.GONE);
        this.imageViewRepostAll.setVisibility(View.GONE);
        // This icon switches on multi-repost mode. It stays invisible until a load finishes, and
        // after a load it is kept only on the active tab.
        this.imageViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMultiSelectState();
            }
        });
        this.imageViewRefresh.setVisibility(View.INVISIBLE);

        // The selected tab gets the blue background and white text, and the others get a white
        // background and the main blue text. The same painting is repeated after every load.
        this.textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
        this.textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));
        // generateTabTotalNumber returns null until a response exists, and the label then shows
        // without a count.
        Integer active = this.generateTabTotalNumber("active", null);
        textViewActive.setText(getString(R.string.active2) + (active == null ? "" : (" (" + active + ")")));
        textViewActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to active resets the mode, selection and keyword, hides the draft sub
                // tabs and reloads everything.
                tab = "active";
                viewStatus = ViewStatus.DEFAULT;
                textViewKeyWord.setText("");
                listingsSelected.clear();
                clearSearchView();
                if(imageViewRefresh!=null)
                    imageViewRefresh.setVisibility(View.VISIBLE);
                layoutDraftSubHeader.setVisibility(View.GONE);
                refreshViews();
            }
        });

        textViewDraft.setBackgroundColor(tab.equals("draft") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewDraft.setTextColor(tab.equals("draft") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        Integer draft = this.generateTabTotalNumber("draft", null);

        textViewDraft.setText(getString(R.string.draft) + (draft == null ? "" : (" (" + draft + ")")));
        textViewDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to draft keeps the previous sub tab, re-underlines it and reloads.
                tab = "draft";
                viewStatus = ViewStatus.DEFAULT;
                listingsSelected.clear();
                MyListingsActivity.this.clearSearchView();
                if(imageViewRefresh!=null)
                    imageViewRefresh.setVisibility(View.INVISIBLE);
                layoutDraftSubHeader.setVisibility(View.VISIBLE);
                // unknown sub tab falls back to the CEA ("X") sub tab
                if (sub_tab.equals("X")) {
                    MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                    MyListingsActivity.this.textViewSRXListing.setBackgroundResource(0);
                } else if (sub_tab.equals("V")) {
                    MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(0);
                    MyListingsActivity.this.textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                } else {
                    sub_tab = "X";
                    MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                    MyListingsActivity.this.textViewSRXListing.setBackgroundResource(0);
                }

                refreshViews();
            }
        });

        textViewPast.setBackgroundColor(tab.equals("past") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewPast.setTextColor(tab.equals("past") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        Integer past = this.generateTabTotalNumber("past", null);

        textViewPast.setText(getString(R.string.past) + (past == null ? "" : (" (" + past + ")")));
        textViewPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two sub tab views are shared by draft and past. On past the left one stands
                // for TakenOff and the right one for Expired, and their texts are changed to the
                // past labels before the reload.
                tab = "past";
                viewStatus = ViewStatus.DEFAULT;
                listingsSelected.clear();
                if(imageViewRefresh!=null)
                    imageViewRefresh.setVisibility(View.INVISIBLE);
                layoutDraftSubHeader.setVisibility(View.VISIBLE);

                if (past_tab.equals("TakenOff")) {
                    MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                    MyListingsActivity.this.textViewSRXListing.setBackgroundResource(0);
                } else if (past_tab.equals("Expired")) {
                    MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(0);
                    MyListingsActivity.this.textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                } else {
                    past_tab = "Expired";
                    MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(0);
                    MyListingsActivity.this.textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                }

                MyListingsActivity.this.textViewCEAExclusive.setText(MyListingsActivity.this.getString(R.string.taken_off_list));
                MyListingsActivity.this.textViewSRXListing.setText(MyListingsActivity.this.getString(R.string.expired_list));

                MyListingsActivity.this.clearSearchView();

                refreshViews();
            }
        });

        textViewTransaction.setBackgroundColor(tab.equals("transaction") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewTransaction.setTextColor(tab.equals("transaction") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        Integer transaction = this.generateTabTotalNumber("transaction", null);

        textViewTransaction.setText(getString(R.string.transaction) + (transaction == null ? "" : (" (" + transaction + ")")));
        textViewTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Transaction has no sub tabs and no sort criteria; its sort container is hidden
                // on redraw.
                tab = "transaction";
                viewStatus = ViewStatus.DEFAULT;
                listingsSelected.clear();
                if(imageViewRefresh!=null)
                    imageViewRefresh.setVisibility(View.INVISIBLE);
                layoutDraftSubHeader.setVisibility(View.GONE);

                clearSearchView();
                refreshViews();
            }
        });

        View.OnClickListener saleOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a real change of choice reloads; tapping sale while sale is chosen does
                // nothing. A change also leaves multi-repost mode and clears the PDF selection,
                // because those rows belong to the other list.
                if (types.get(tab) != Type.SALE) {
                    types.put(tab, Type.SALE);
                    viewStatus = ViewStatus.DEFAULT;
                    listingsSelected.clear();

                    if (isMultiSelectMode) {
                        deactivateMultiSelectState();
                    }

                    clearSearchView();
                    refreshViews();
                }
            }
        };
        this.imageViewSale.setOnClickListener(saleOnClickListener);
        // The radio images follow the choice stored for this tab.
        this.imageViewSale.setImageResource(types.get(tab) == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        View.OnClickListener rentOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (types.get(tab) != Type.RENT) {
                    types.put(tab, Type.RENT);
                    viewStatus = ViewStatus.DEFAULT;
                    listingsSelected.clear();

                    if (isMultiSelectMode) {
                        deactivateMultiSelectState();
                    }

                    clearSearchView();
                    refreshViews();
                }
            }
        };
        this.imageViewRent.setOnClickListener(rentOnClickListener);
        this.imageViewRent.setImageResource(types.get(tab) != Type.RENT ? R.drawable.radiobutton_unchecked_2 : R.drawable.radiobutton_checked_2);
        // sort picker, criteria depend on the current tab
        View.OnClickListener imgViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Criteria depend on the tab. Active offers all twelve keys, SRX drafts eight, CEA
                // drafts only name and price, and past eight with expiry dates instead of posting
                // dates. Transaction offers none, and its sort container is hidden.
                if (tab.equals("active")){
                    String criteria[] = {
                            "nameAToZ",
                            "nameZToA",
                            "priceHighToLow",
                            "priceLowToHigh",
                            "dateNewToOld",
                            "dateOldToNew",
                            "expireDateDesc",
                            "expireDateAsc",
                            "listingQualityAsc",
                            "listingQualityDesc",
                            "psfAsc",
                            "psfDesc"
                    };

                    // The dialog opens on the tab's current key and reports the pick to
                    // onSortOptionSelected.
                    sortPickerDialog = new SortPickerDialog(
                            MyListingsActivity.this,
                            criteria,
                            sortOptions.get(tab),
                            MyListingsActivity.this);
                    sortPickerDialog.show();
                } else if (tab.equals("draft") && sub_tab.equals("V")) {
                    String criteria[] = {
                            "nameAToZ",
                            "nameZToA",
                            "priceHighToLow",
                            "priceLowToHigh",
                            "dateNewToOld",
                            "dateOldToNew",
                            "listingQualityAsc",
                            "listingQualityDesc",
                    };
                    sortPickerDialog = new SortPickerDialog(
                            MyListingsActivity.this,
                            criteria,
                            sortOptions.get(tab),
                            MyListingsActivity.this);
                    sortPickerDialog.show();
                } else if (tab.equals("draft") && sub_tab.equals("X")) {
                    String criteria[] = {
                            "nameAToZ",
                            "nameZToA",
                            "priceHighToLow",
                            "priceLowToHigh"
                    };
                    sortPickerDialog = new SortPickerDialog(
                            MyListingsActivity.this,
                            criteria,
                            sortOptions.get(tab),
                            MyListingsActivity.this);
                    sortPickerDialog.show();
                } else if (tab.equals("past")){
                    String criteria[] = {
                            "nameAToZ",
                            "nameZToA",
                            "priceHighToLow",
                            "priceLowToHigh",
                            "expireDateDesc",
                            "expireDateAsc",
                            "listingQualityAsc",
                            "listingQualityDesc",
                    };
                    sortPickerDialog = new SortPickerDialog(
                            MyListingsActivity.this,
                            criteria,
                            sortOptions.get(tab),
                            MyListingsActivity.this);
                    sortPickerDialog.show();
                }
            }
        };
        viewGroupSortContainer.setOnClickListener(imgViewOnClickListener);
        viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE);
        // sub tabs of the draft and past tabs
        this.textViewCEAExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left sub tab: CEA drafts on the draft tab and TakenOff on the past tab. On any
                // other tab it only moves the underline before the reload.
                MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                MyListingsActivity.this.textViewSRXListing.setBackgroundResource(0);
                if (tab.equals("draft"))
                    sub_tab = "X";
                else if (tab.equals("past"))
                    past_tab = "TakenOff";

                MyListingsActivity.this.clearSearchView();
                refreshViews();
            }
        });
        this.textViewSRXListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right sub tab: SRX drafts on the draft tab and Expired on the past tab.
                MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(0);
                MyListingsActivity.this.textViewSRXListing.setBackgroundResource(R.drawable.textunderline);

                if (tab.equals("draft"))
                    sub_tab = "V";
                else if (tab.equals("past"))
                    past_tab = "Expired";
                MyListingsActivity.this.clearSearchView();
                refreshViews();
            }
        });


        // Any open sort picker is closed because its criteria may not fit the redrawn tab.
        if (sortPickerDialog!=null)
            sortPickerDialog.dismiss();
        // Draft sub tab counts filter the Drafts groups by category, X for CEA and V for SRX.
        if (tab.equals("draft")){
            Integer entireCea = this.generateTabTotalNumber(tab, "X");
            Integer entireSrx = this.generateTabTotalNumber(tab, "V");

            textViewCEAExclusive.setText(getString(R.string.cea_listing) + " (" + entireCea + ") ");
            textViewSRXListing.setText(getString(R.string.srx_listing) + " (" + entireSrx + ") ");

            if(sub_tab.equals("V")) {
                textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                textViewCEAExclusive.setBackgroundResource(0);
            }else{
                textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                textViewSRXListing.setBackgroundResource(0);
            }
        }else if(tab.equals("past")) {
            // Past sub tab counts read the TakenOff or the Expired array by name.
            Integer takenOff = this.generateTabTotalNumber(tab, "TakenOff");
            Integer expired = this.generateTabTotalNumber(tab, "Expired");

            textViewCEAExclusive.setText(getString(R.string.taken_off_list) + " (" + takenOff + ") ");
            textViewSRXListing.setText(getString(R.string.expired_list) + " (" + expired + ") ");

            if(past_tab.equals("TakenOff")) {
                textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                textViewSRXListing.setBackgroundResource(0);
            }else{
                textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                textViewCEAExclusive.setBackgroundResource(0);
            }
        }

        //Section Details Header
        textViewSale.setOnClickListener(saleOnClickListener);
        // The third argument is sub_tab on the draft tab and past_tab on any other; only the draft
        // and past branches of the counter use it.
        Integer saleTotal = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
        textViewSale.setText(getString(R.string.sale) + (saleTotal == null ? "" : (" (" + saleTotal + ")")));

        textViewRent.setOnClickListener(rentOnClickListener);
        Integer rentTotal = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
        textViewRent.setText(getString(R.string.rent) + (rentTotal == null ? "" : (" (" + rentTotal + ")")));

        ((LoadMoreListView) this.listView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No paging while PDF selection is on; the spinner is stopped at once.
                if(inEditMode ==1){
                    ((LoadMoreListView) listView).onLoadMoreComplete();
                    return;
                }
                // CEA drafts are never paged.
                if(tab.equals("draft") && sub_tab.equals("X")){
                    ((LoadMoreListView) listView).onLoadMoreComplete();
                }else{
                    // The total compared is for the tab's current sale or rent choice and its sub
                    // tab. Example: with a sale total of 60, a list showing fewer rows pages
                    // again, and once it reaches 60 the spinner simply stops.
                    if(types.get(tab) == Type.SALE){
                        Integer total = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
                        // A null total, when no count is known, ends the loading state without
                        // paging. Another page loads only while fewer rows are shown than the
                        // tab's sale or rent total.
                        if(total != null && listView.getCount() < total){
                            refreshViews2(false);
                        }else{
                            ((LoadMoreListView) listView).onLoadMoreComplete();
                        }
                    }else{
                        Integer total = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
                        if(total != null && listView.getCount() < total){
                            refreshViews2(false);
                        }else{
                            ((LoadMoreListView) listView).onLoadMoreComplete();
                        }
                    }
                }

            }
        });
    }

    /**
     * Keyword search. With fromRemoteServer it fetches page one like refreshViews, stores the
     * response per tab and redraws through refreshListingAdapter. That redraw does not recompute
     * counts, so the tab counts keep their values from before the search. Without fromRemoteServer
     * it only redraws.
     */
    private void searchByKeywords(final boolean fromRemoteServer) {
        if (fromRemoteServer) {
            adapter = null;
            pbProgressBar.setVisibility(View.VISIBLE);
            new SimpleRequestResponseTask(MyListingsActivity.this, PackageUtil.getBaseUrl(MyListingsActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke", generateParameters(true), generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject response) throws Exception {
                    if (tab.equals("active")) {
                        jsonActive = response;
                    } else if (tab.equals("draft")) {
                        if (sub_tab.equals("X")) {
                            jsonCEADraft = response;
                        } else {
                            jsonDraft = response;
                        }
                    } else if (tab.equals("past")) {
                        jsonPast = response;
                    } else if (tab.equals("transaction")) {
                        jsonTransaction = response;

                        saleTransactions.clear();
                        rentTransactions.clear();

                        // Transaction rows are rebuilt from the response here because the
                        // adapter's transaction branch only wraps the lists.
                        List<ListingResultPO2> transactionList = new Gson().fromJson(response.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                                }.getType()
                        );
                        if (transactionList != null) {
                            for (ListingResultPO2 result : transactionList) {
                                if ("sale".equalsIgnoreCase(result.getType()) && types.get(tab) == Type.SALE) {
                                    if (result.getListingPOs() != null) {
                                        saleTransactions.addAll(result.getListingPOs());
                                    }
                                } else if ("rent".equalsIgnoreCase(result.getType()) && types.get(tab) == Type.RENT) {
                                    if (result.getListingPOs() != null) {
                                        rentTransactions.addAll(result.getListingPOs());
                                    }
                                }
                            }
                        }
                    }
                    refreshListingAdapter();
                }
            }).setCloseWhenError(false).setShowProgressBar(false).execute();
        }
        else {
            refreshListingAdapter();
        }
    }

    /**
     * Redraw used after a search. It builds or updates the adapter with the refresh field as the
     * parse flag, repaints tab colours and the sale and rent radios, and redraws the action bar.
     * Counts and the repost icons are left as they were.
     */
    private void refreshListingAdapter() {
        if (adapter == null) {
            adapter = generateAdapter(refresh);
            listView.setAdapter(adapter);
        } else {
            addedToAdapter(refresh);
            adapter.notifyDataSetChanged();
        }

        textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
        textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewDraft.setBackgroundColor(tab.equals("draft") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewDraft.setTextColor(tab.equals("draft") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewPast.setBackgroundColor(tab.equals("past") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewPast.setTextColor(tab.equals("past") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewTransaction.setBackgroundColor(tab.equals("transaction") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewTransaction.setTextColor(tab.equals("transaction") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        imageViewSale.setImageResource(types.get(tab) == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        imageViewRent.setImageResource(types.get(tab) == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);

        viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE);

        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }

        // A second notifyDataSetChanged 50 ms later, posted on a Handler bound to the calling
        // thread's looper, redraws the rows once this pass has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 50);

        // Action items are rebuilt because their flags depend on tab and viewStatus.
        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();

        pbProgressBar.setVisibility(View.GONE);
    }

    /**
     * After getting jsonActive, jsonDraft, jsonCEADraft, jsonPast and jsonTransaction from NET.
     * <p/>
     * Need call this method to refresh the screen, including data to be displayed in listview
     * @param refreshListingAdapter passed on when the listing adapter is generated or filled
     * @param doShowCounts if true, the counts of all tabs including active, draft, etc are updated
     */
    private void refreshViewsAfterDataSourceLoaded(final Boolean refreshListingAdapter, Boolean doShowCounts) {
        // The first load after the adapter was dropped builds a new one and attaches it; otherwise
        // the current tab's section is replaced in place.
        if (adapter == null) {
            adapter = generateAdapter(refreshListingAdapter);
            listView.setAdapter(adapter);
        } else {
            addedToAdapter(refreshListingAdapter);
            adapter.notifyDataSetChanged();
        }

        textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
        textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewDraft.setBackgroundColor(tab.equals("draft") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewDraft.setTextColor(tab.equals("draft") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewPast.setBackgroundColor(tab.equals("past") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewPast.setTextColor(tab.equals("past") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        textViewTransaction.setBackgroundColor(tab.equals("transaction") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white));
        textViewTransaction.setTextColor(tab.equals("transaction") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));

        imageViewSale.setImageResource(types.get(tab) == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
        imageViewRent.setImageResource(types.get(tab) == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);

        viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE);

        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }
        // Counts come from generateTabTotalNumber and generateTabSaleOrRentTotalNumber, which read
        // the response stored for the current tab.
        if (doShowCounts) {
            // active
            Integer activeTotal=generateTabTotalNumber("active", null);
            textViewActive.setText(getString(R.string.active2)+(activeTotal == null ? "" : " ("+activeTotal+")"));

            // draft
            Integer draftTotal = generateTabTotalNumber("draft", null);
            textViewDraft.setText(getString(R.string.draft)+(draftTotal == null ? "" : " ("+draftTotal+")"));


            // past
            Integer pastTotal=generateTabTotalNumber("past", null);
            textViewPast.setText(getString(R.string.past)+(pastTotal == null ? "" : " ("+pastTotal+")"));

            // transaction
            Integer transactionTotal=generateTabTotalNumber("transaction", null);
            textViewTransaction.setText(getString(R.string.transaction)+(transactionTotal == null ? "" : " ("+transactionTotal+")"));


            // cea and srx under draft and past
            if (tab.equals("draft")) {
                // Sub tab counts and the underline follow sub_tab or past_tab, so the strip
                // matches the list just loaded.
                Integer totalCea=generateTabTotalNumber(tab, "X");
                Integer totalSrx=generateTabTotalNumber(tab, "V");
			textViewCEAExclusive.setText(getString(R.string.cea_listing) + " (" +totalCea +") ");
			textViewSRXListing.setText(getString(R.string.srx_listing) + " (" +totalSrx+") ");
                if(sub_tab.equals("V")){
                    textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                    textViewCEAExclusive.setBackgroundResource(0);
                }else{
                    textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                    textViewSRXListing.setBackgroundResource(0);
                }
            } else if (tab.equals("past")) {
                Integer totalTakenOff = generateTabTotalNumber(tab, "TakenOff");
                Integer totalExpired = generateTabTotalNumber(tab, "Expired");
			textViewCEAExclusive.setText(getString(R.string.taken_off_list)+" ("+totalTakenOff+") ");
			textViewSRXListing.setText(getString(R.string.expired_list)+" ("+totalExpired+") ");
                if (past_tab.equals("TakenOff")) {
                    textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                    textViewSRXListing.setBackgroundResource(0);
                } else {
                    textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                    textViewCEAExclusive.setBackgroundResource(0);
                }
            }

            // sale and rent

            Integer saleTotal=generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft")?sub_tab:past_tab);
            textViewSale.setText(getString(R.string.sale)+(saleTotal == null ? "" : " ("+saleTotal+")"));

            Integer rentTotal=generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft")?sub_tab:past_tab);
            textViewRent.setText(getString(R.string.rent)+(rentTotal == null ? "" : " ("+rentTotal+")"));
        }


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 50);

        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();

        pbProgressBar.setVisibility(View.GONE);
        // Loading has finished, so the multi-repost icon may show; the check below keeps it only
        // on the active tab and keeps the repost-all icon hidden in normal mode.
        imageViewRefresh.setVisibility(View.VISIBLE);

        // check repost all button
        if (tab.equals("draft") || tab.equals("past") || tab.equals("transaction")) {
            imageViewRepostAll.setVisibility(View.GONE);
            imageViewRefresh.setVisibility(View.GONE);
        }
        else {
            imageViewRepostAll.setVisibility(View.GONE);
            imageViewRefresh.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the JSON array sent as listingPropertyId for PDF export, one object per ticked row
     * with its id and exclusive flag. An id without an A gets one in front: 123 becomes A123,
     * while A123 stays. Any exception leaves an empty string.
     */
    private String generatePdfListingIds() {
        JSONArray jsonArray = new JSONArray();
        String result = "";
        try {
            JSONObject jo;
            for (ListingPO listingPO : listingsSelected) {
                jo = new JSONObject();

                jo.put("id", listingPO.getId().contains("A") ? listingPO.getId() : "A" + listingPO.getId());
                jo.put("exclusive", listingPO.getExclusive());

                jsonArray.put(jo);
            }

            result = jsonArray.toString();
        } catch (Exception e)// NOSONAR
        {
        }

        return result;
    }

    /**
     * Returns one shared mapper, created on first use. Unknown JSON properties are ignored on
     * every call, so fields the server adds do not break ListingPO parsing.
     */
    @Override
    public ObjectMapper getJacksonObjMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }

        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        return mapper;
    }

    /**
     * Fills saleActive and rentActive from the "V" category results.
     */
    private void convertActiveJsonToArrayList(JSONArray results) throws JSONException, IOException {
        // Groups whose category is not V are skipped. A group typed sale, ignoring case, fills
        // saleActive, and every other type goes to rentActive. Rows are appended, so callers clear
        // the lists first when replacing them. Each group needs a listingPOs array and each
        // listing a droneViews key, or org.json throws JSONException.
        if (results != null && results.length() != 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultJson = results.getJSONObject(i);
                ListingResultPO2 result = getJacksonObjMapper().readValue(resultJson.toString(), ListingResultPO2.class);
                if ("V".equals(result.getCategory())) {
                    if ("sale".equalsIgnoreCase(result.getType())) {
                        JSONArray listings = resultJson.getJSONArray("listingPOs");
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listingJson = listings.getJSONObject(j);
                            ListingPO listingPO = getJacksonObjMapper().readValue(listingJson.toString(), ListingPO.class);
                            listingPO.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(listingJson.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {
                            }.getType()));
                            if (listingPO != null) {
                                saleActive.add(listingPO);
                            }
                        }
                    } else {
                        JSONArray listings = resultJson.getJSONArray("listingPOs");
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listingJson = listings.getJSONObject(j);
                            ListingPO listingPO = getJacksonObjMapper().readValue(listingJson.toString(), ListingPO.class);
                            listingPO.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(listingJson.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {
                            }.getType()));
                            rentActive.add(listingPO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills saleTakenOffListing and rentTakenOffListing from the "V" category results.
     */
    private void convertPastJsonToArrayList(JSONArray results) throws JSONException, IOException {
        // Same rules as convertActiveJsonToArrayList: only V groups are read, sale is matched
        // ignoring case, any other type goes to rent, rows are appended, and every listing needs
        // droneViews.
        if (results != null && results.length() != 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultJson = results.getJSONObject(i);
                ListingResultPO2 result = getJacksonObjMapper().readValue(resultJson.toString(), ListingResultPO2.class);
                if ("V".equals(result.getCategory())) {
                    if ("sale".equalsIgnoreCase(result.getType())) {
                        JSONArray listings = resultJson.getJSONArray("listingPOs");
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listingJson = listings.getJSONObject(j);
                            ListingPO listingPO = getJacksonObjMapper().readValue(listingJson.toString(), ListingPO.class);
                            listingPO.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(listingJson.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {
                            }.getType()));
                            if (listingPO != null) {
                                saleTakenOffListing.add(listingPO);
                            }
                        }
                    } else {
                        JSONArray listings = resultJson.getJSONArray("listingPOs");
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listingJson = listings.getJSONObject(j);
                            ListingPO listingPO = getJacksonObjMapper().readValue(listingJson.toString(), ListingPO.class);
                            listingPO.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(listingJson.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {
                            }.getType()));
                            rentTakenOffListing.add(listingPO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills saleExpiredListing and rentExpiredListing from the "V" category results.
     */
    private void convertPastExpiredJsonToArrayList(JSONArray results) throws JSONException, IOException {
        // Same rules as the taken-off converter, filling the two expired lists instead.
        if (results != null && results.length() != 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultJson = results.getJSONObject(i);
                ListingResultPO2 result = getJacksonObjMapper().readValue(resultJson.toString(), ListingResultPO2.class);
                if ("V".equals(result.getCategory())) {
                    if ("sale".equalsIgnoreCase(result.getType())) {
                        JSONArray listings = resultJson.getJSONArray("listingPOs");
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listingJson = listings.getJSONObject(j);
                            ListingPO listingPO = getJacksonObjMapper().readValue(listingJson.toString(), ListingPO.class);
                            listingPO.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(listingJson.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {
                            }.getType()));
                            if (listingPO != null) {
                                saleExpiredListing.add(listingPO);
                            }
                        }
                    } else {
                        JSONArray listings = resultJson.getJSONArray("listingPOs");
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listingJson = listings.getJSONObject(j);
                            ListingPO listingPO = getJacksonObjMapper().readValue(listingJson.toString(), ListingPO.class);
                            listingPO.setDroneViewPOList(new Gson().<List<DroneViewPO>>fromJson(listingJson.getString("droneViews"), new TypeToken<List<DroneViewPO>>() {
                            }.getType()));
                            rentExpiredListing.add(listingPO);
                        }
                    }
                }
            }
        }
    }



	/**
	 * Builds a new sectioned adapter with one section for the current tab, sub tab and sale or
	 * rent choice. With refresh true, the active, past and SRX draft lists are cleared and
	 * refilled from the stored JSON; with false, the past branch wraps the lists as they stand.
	 * Parse errors go to ExceptionHandler, and the adapter built so far is still returned.
	 */
	private SortableAdapter generateAdapter(final boolean refresh) {
		final SortableAdapter adapter = new SortableAdapter(this);
		try {
			if (tab.equals("active")) {

					final List<ListingResultPO2> actives = new Gson()
							.fromJson(jsonActive.getString("Active"),
									new TypeToken<List<ListingResultPO2>>() {
									}.getType());
					if (refresh) {//如果进行过刷新
						saleActive.clear();
						rentActive.clear();
						convertActiveJsonToArrayList(jsonActive
								.getJSONArray("Active"));
					}
				
				// The key tab+srx is what ActiveSrxTitleAdapter looks up to find the rows for
				// select-all; the title row sits above the listing rows.
				adapter.updateOrAddSection(
						tab + "srx",
						new ActiveSrxTitleAdapter(this, "Select All"),
						true,
						new ActiveSrxRowAdapter(this,
								types.get(tab) == Type.SALE ? saleActive : rentActive));
			} else if (tab.equals("draft")) {
				// The SRX draft lists are cleared only on refresh; without it the parsing below
				// still runs and appends.
				if (refresh) {
					salesrxListing.clear();
					rentsrxListing.clear();
				}
				
				if(sub_tab.equals("V")){
				
					// An empty Drafts array returns the adapter with no section.
					final JSONArray draft = jsonDraft.getJSONArray("Drafts");
					 if(draft == null || draft.length()==0){
						 return adapter;
					 }
					 else{
						 // exclusiveListings is emptied here as well, so the CEA list is parsed
						 // again whenever its sub tab is shown.
						 exclusiveListings.clear();

						for (int i = 0; i < draft.length(); i++) {

							JSONObject d = draft.getJSONObject(i);

							// Only the group whose type matches the tab's sale or rent choice is
							// read.
							if (d != null
									&& d.getString("type")
											.equals(types.get(tab) == Type.SALE ? "sale"
													: "rent"))
							{
								if (sub_tab.equals("V")) {
									if (d.has("listingPOs")) {
										JSONArray listingDraftPOs = d.getJSONArray("listingPOs");
										for (int j = 0; j < listingDraftPOs.length(); j++) {
											JSONObject listingObject = listingDraftPOs.getJSONObject(j);
				
											ListingPO jb = getJacksonObjMapper()
													.readValue(listingObject.toString() ,ListingPO.class);
				
											if(d.getString("type").equals("sale")){
												jb.setDroneViewPOList(new Gson()
												.fromJson(listingObject.getString("droneViews"),
														new TypeToken<List<DroneViewPO>>() {
														}.getType()));
												if (jb != null) 
												salesrxListing.add(jb);
											}else{
												jb.setDroneViewPOList(new Gson()
												.fromJson(listingObject.getString("droneViews"),
														new TypeToken<List<DroneViewPO>>() {
														}.getType()));
												if (jb != null) 
												rentsrxListing.add(jb);
											}
										}
									}
								} else {
									if (d.has("formData"))
									exclusiveListings = new Gson()
											.fromJson(d
													.getString("formData"),
													new TypeToken<List<UnsubmittedCeaFormPO>>() {}
													.getType());
								}
							}
						}


						if (sub_tab.equals("X")) {

							adapter.updateOrAddSection(
									tab + "exclusive",
									null,
									false,
									new DraftExclusiveRowAdapter(this,
											exclusiveListings));
						} else {

							adapter.updateOrAddSection(
									tab + "srx",
									null,
									false,
									new DraftSrxRowAdapter(this,
											types.get(tab) == Type.SALE ? salesrxListing
													: rentsrxListing));
						}

						((LoadMoreListView) listView).onLoadMoreComplete();
						
				  }
				}
				else{
					// CEA drafts on refresh: exclusiveListings is replaced with the formData of
					// the matching group and added as the tab+exclusive section.
					if (refresh) {
						final JSONArray draft = jsonCEADraft.getJSONArray("Drafts");
						if(draft == null || draft.length()==0){
							 return adapter;
						 }else{
						 exclusiveListings.clear();

						for (int i = 0; i < draft.length(); i++) {

							JSONObject d = draft.getJSONObject(i);

							if (d != null
									&& d.getString("type")
											.equals(types.get(tab) == Type.SALE ? "sale"
													: "rent"))
							{
								if (sub_tab.equals("V")) {
									if (d.has("listingPOs")) {



									}
								} else {
									if (d.has("formData"))
									exclusiveListings = new Gson()
											.fromJson(d
													.getString("formData"),
													new TypeToken<List<UnsubmittedCeaFormPO>>() {}
													.getType());
								}
							}
						}


						if (sub_tab.equals("X")) {

							adapter.updateOrAddSection(
									tab + "exclusive",
									null,
									false,
									new DraftExclusiveRowAdapter(this,
											exclusiveListings));
						} else {

							adapter.updateOrAddSection(
									tab + "srx",
									null,
									false,
									new DraftSrxRowAdapter(this,
											types.get(tab) == Type.SALE ? salesrxListing
													: rentsrxListing));
						}

						((LoadMoreListView) listView).onLoadMoreComplete();
						
					}

				}else{
					// CEA drafts without refresh: exclusiveListings is parsed again anyway, and
					// both the exclusive section and a section over the current SRX list are
					// added.
					final JSONArray draft = jsonCEADraft.getJSONArray("Drafts");
					if(draft == null || draft.length()==0){
						 return adapter;
					 }else{
					 exclusiveListings.clear();

					for (int i = 0; i < draft.length(); i++) {

						JSONObject d = draft.getJSONObject(i);

						if (d != null
								&& d.getString("type")
										.equals(types.get(tab) == Type.SALE ? "sale"
												: "rent"))
						{
							if (sub_tab.equals("X")) {
								if (d.has("formData"))
								exclusiveListings = new Gson()
										.fromJson(d
												.getString("formData"),
												new TypeToken<List<UnsubmittedCeaFormPO>>() {}
												.getType());
							}
						}
					}


					if (sub_tab.equals("X")) {

						adapter.updateOrAddSection(
								tab + "exclusive",
								null,
								false,
								new DraftExclusiveRowAdapter(this,
										exclusiveListings));
					}

					adapter.updateOrAddSection(
							tab + "srx",
							null,
							false,
							new DraftSrxRowAdapter(this,
									types.get(tab) == Type.SALE ? salesrxListing
											: rentsrxListing));

					((LoadMoreListView) listView).onLoadMoreComplete();
					
				}

				
				}
				}
			}else if (tab.equals("past")) {
				// Past sections use their own keys, tab+srxTakenOff and tab+srxExpired. With
				// refresh the list is cleared and rebuilt from jsonPast; without it the existing,
				// possibly paged, list is wrapped.
				if (past_tab.equals("TakenOff")) {
					if (refresh) {

						saleTakenOffListing.clear();
						rentTakenOffListing.clear();
						convertPastJsonToArrayList(jsonPast
								.getJSONArray("TakenOff"));
						PastTakenOffSrxRowAdapter adapter3 = new PastTakenOffSrxRowAdapter(
								this,
								types.get(tab) == Type.SALE ? saleTakenOffListing
										: rentTakenOffListing);
						adapter.updateOrAddSection(tab + "srxTakenOff", null,
								true,
								adapter3);
					} else {
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srxTakenOff", null,
									true,
									new PastTakenOffSrxRowAdapter(this,
											saleTakenOffListing));
						} else {
							adapter.updateOrAddSection(tab + "srxTakenOff", null,
									true,
									new PastTakenOffSrxRowAdapter(this,
											rentTakenOffListing));
						}
					}
					((LoadMoreListView) listView).onLoadMoreComplete();
					
				} else {
					if (refresh) {
						saleExpiredListing.clear();
						rentExpiredListing.clear();
						convertPastExpiredJsonToArrayList(jsonPast
								.getJSONArray("Expired"));
						PastExpiredSrxRowAdapter adapter4 = new PastExpiredSrxRowAdapter(
								this,
								types.get(tab) == Type.SALE ? saleExpiredListing
										: rentExpiredListing);
						adapter.updateOrAddSection(tab + "srxExpired", null,
								true,
								adapter4);
					} else {
						if (types.get(tab) == Type.SALE) {
							adapter.updateOrAddSection(tab + "srxExpired", null,
									true,
									new PastExpiredSrxRowAdapter(this,
											saleExpiredListing));
						} else {
							adapter.updateOrAddSection(tab + "srxExpired", null,
									true,
									new PastExpiredSrxRowAdapter(this,
											rentExpiredListing));
						}
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
					
				}
			} else if (tab.equals("transaction")) {
					// Transaction rows were parsed when the response arrived, so this only wraps
					// the list for the current choice.
					adapter.updateOrAddSection(
							tab + "srxTransaction",
							null,
							false,
							new TransactionSrxRowAdapter(this,
									types.get(tab) == Type.SALE ? saleTransactions
											: rentTransactions));
					((LoadMoreListView) listView).onLoadMoreComplete();
				}

		}

		catch (final JSONException je)

		{

			// JSON errors are wrapped in GeneralException before going to ExceptionHandler; other
			// exceptions are handed over as they are.
			new ExceptionHandler(this, new GeneralException(this,

			1, je)).run();

		}  catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}

		return adapter;

	}

	/**
	 * Builds a bare row adapter for the active list, without the sectioned wrapper. It parses the
	 * Active groups with Gson into whole ListingPO objects and attaches no drone views separately.
	 * On any other tab it just wraps the current active list.
	 */
	private ActiveSrxRowAdapter generateEmptyAdapter(final boolean refresh)
	{

		if (tab.equals("active"))

		{
			List<ListingResultPO2> actives = null;
			try {
				actives = new Gson()
						.fromJson(jsonActive.getString("Active"),
								new TypeToken<List<ListingResultPO2>>() {
								}.getType());
			} catch (JSONException e) {
				// A missing Active key leaves actives null; the lists are then cleared on refresh
				// but not refilled.
				e.printStackTrace();
			}
					if (refresh) {
						saleActive.clear();
						rentActive.clear();
						if (null != actives) {
							for (ListingResultPO2 obj : actives) {
								if(null == obj)continue;//防止为空指针
								if ("V".equals(obj.getCategory())
										&& "sale".equalsIgnoreCase(obj.getType())) {
									if(null != obj.getListingPOs() && obj.getListingPOs().size() > 0)
										saleActive.addAll(obj.getListingPOs());
								}
								if ("V".equals(obj.getCategory())
										&& "rent".equalsIgnoreCase(obj.getType())) {
										if(obj.getListingPOs() != null)
											if(obj.getListingPOs().size() > 0) {
												rentActive.addAll(obj.getListingPOs());
											}
								}
							}
						}
					}

					if (types.get(tab) == Type.SALE) {
						return new ActiveSrxRowAdapter(this, saleActive);
					} else {

						return new ActiveSrxRowAdapter(this, rentActive);
					}
		}
		
		return new ActiveSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleActive: rentActive);
	}

	/**
	 * Replaces the current tab's section in the existing adapter. parseJSON true clears the lists
	 * and reparses them from the stored response; false wraps the lists as they are, which keeps
	 * rows appended by refreshViews2. For drafts, an empty Drafts array returns early and leaves
	 * the old section in place.
	 */
	private void addedToAdapter(boolean parseJSON) {
		
		try {
			if(tab.equals("active")) {
	
				try {
					List<ListingResultPO2> allList = new Gson().fromJson(jsonActive.getString("Active"), new TypeToken<List<ListingResultPO2>>(){}.getType());
					if(parseJSON) {
						saleActive.clear();
						rentActive.clear();
						convertActiveJsonToArrayList(jsonActive.getJSONArray("Active"));
					}
				} catch (JSONException e) {e.printStackTrace();}
				
				// Active always replaces its section with a fresh row adapter over the current
				// list, with the select-all title row.
				adapter.updateOrAddSection(tab + "srx", new ActiveSrxTitleAdapter(MyListingsActivity.this, "Select All"), true, new ActiveSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleActive : rentActive));
				
			}else if (tab.equals("draft")){
				
				if(sub_tab.equals("V")){
					if(parseJSON){
	
						salesrxListing.clear();
						rentsrxListing.clear();
						// SRX drafts: the lists are rebuilt from the groups whose type matches the
						// tab's choice, each listing with its drone views.
						JSONObject jsonObject; JSONArray jsonArray = jsonDraft.getJSONArray("Drafts");
						if(jsonArray != null && jsonArray.length() != 0) {
							String type = (types.get(tab) == Type.SALE) ? "sale" : "rent";
							for(int i=0; i < jsonArray.length(); i++) {
								jsonObject = jsonArray.getJSONObject(i);
								if(jsonObject != null && jsonObject.getString("type").equals(type)){
									
										if(sub_tab.equals("V")){
											
											if(jsonObject.has("listingPOs")){
												
												JSONArray saleSrx = jsonObject.getJSONArray("listingPOs");
												ListingPO listing = null;
												
												for(int j = 0;j<saleSrx.length();j++){
													
													JSONObject obj = saleSrx.getJSONObject(j);
													listing = getJacksonObjMapper().readValue(obj.toString(), ListingPO.class);
													
													if(jsonObject.getString("type").equals("sale")){
														listing.setDroneViewPOList((List<DroneViewPO>)new Gson().fromJson(obj.getString("droneViews"), new TypeToken<List<DroneViewPO>>(){}.getType()));
														if(listing!=null)
															salesrxListing.add(listing);
													}else{
														listing.setDroneViewPOList((List<DroneViewPO>)new Gson().fromJson(obj.getString("droneViews"), new TypeToken<List<DroneViewPO>>(){}.getType()));
														if(listing!=null)
															rentsrxListing.add(listing);
													}
												}
											}
										}else{
											if(jsonObject.has("formData")){
												
												exclusiveListings = (List<UnsubmittedCeaFormPO>)new Gson().fromJson(jsonObject.getString("formData"), new TypeToken<List<UnsubmittedCeaFormPO>>(){}.getType());
											}
										}
								}
							}
						}else{return;}
						if(sub_tab.equals("X")){
							adapter.updateOrAddSection(tab+"exclusive", null, false, new DraftExclusiveRowAdapter(MyListingsActivity.this, exclusiveListings));
						}else{
							adapter.updateOrAddSection(tab+"srx", null, false, (types.get(tab) == Type.SALE) ? new DraftSrxRowAdapter(this, salesrxListing) : new DraftSrxRowAdapter(this, rentsrxListing));	
						}
						
						((LoadMoreListView) listView).onLoadMoreComplete();
					}else{
						adapter.updateOrAddSection(tab+"srx", null, false, (types.get(tab) == Type.SALE) ? new DraftSrxRowAdapter(this, salesrxListing) : new DraftSrxRowAdapter(this, rentsrxListing));
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
														
				}else{
					
					// CEA drafts: the matching group's formData array replaces exclusiveListings.
					if(parseJSON){
						JSONObject jsonObject;
						
						JSONArray jsonArray = jsonCEADraft.getJSONArray("Drafts");
						
						if(jsonArray != null && jsonArray.length() != 0) {
							exclusiveListings.clear();
							String type = (types.get(tab) == Type.SALE) ? "sale" : "rent";
							for(int i=0; i < jsonArray.length(); i++) {
								jsonObject = jsonArray.getJSONObject(i);
								if(jsonObject != null && jsonObject.getString("type").equals(type)){
									
										if(sub_tab.equals("V")){
											
											if(jsonObject.has("listingPOs")){
												
											}
										}else{
											if(jsonObject.has("formData")){
												
												exclusiveListings = (List<UnsubmittedCeaFormPO>)new Gson().fromJson(jsonObject.getString("formData"), new TypeToken<List<UnsubmittedCeaFormPO>>(){}.getType());
											}
										}
								}
							}
						}else{return;}
													
						
						if(sub_tab.equals("X")){
							adapter.updateOrAddSection(tab+"exclusive", null, false, new DraftExclusiveRowAdapter(MyListingsActivity.this, exclusiveListings));
						}else{
							adapter.updateOrAddSection(tab+"srx", null, false, (types.get(tab) == Type.SALE) ? new DraftSrxRowAdapter(this, salesrxListing) : new DraftSrxRowAdapter(this, rentsrxListing));
						}
						
						((LoadMoreListView) listView).onLoadMoreComplete();
					}else{
						JSONObject jsonObject;
						
						// the exclusive drafts are read again from the CEA drafts even without a new parse request
						JSONArray jsonArray = jsonCEADraft.getJSONArray("Drafts");
						
						if(jsonArray != null && jsonArray.length() != 0) {
							exclusiveListings.clear();
							String type = (types.get(tab) == Type.SALE) ? "sale" : "rent";
							for(int i=0; i < jsonArray.length(); i++) {
								jsonObject = jsonArray.getJSONObject(i);
								if(jsonObject != null && jsonObject.getString("type").equals(type) && sub_tab.equals("X") && jsonObject.has("formData")){
									exclusiveListings = (List<UnsubmittedCeaFormPO>)new Gson().fromJson(jsonObject.getString("formData"), new TypeToken<List<UnsubmittedCeaFormPO>>(){}.getType());
								}
							}
						}else{return;}
						
						if(sub_tab.equals("X")){
							adapter.updateOrAddSection(tab+"exclusive", null, false, new DraftExclusiveRowAdapter(MyListingsActivity.this, exclusiveListings));
						}
						// Without a parse request the SRX section is also replaced, over the SRX
						// lists as they stand.
						adapter.updateOrAddSection(tab+"srx", null, false, (types.get(tab) == Type.SALE) ? new DraftSrxRowAdapter(this, salesrxListing) : new DraftSrxRowAdapter(this, rentsrxListing));
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}
			}else if (tab.equals("past")){
				
				if(past_tab.equals("TakenOff")){
					
					if(parseJSON){
	
						
						saleTakenOffListing.clear();
						rentTakenOffListing.clear();
						
						// The taken-off lists are rebuilt from jsonPast and their sizes are logged
						// to stdout.
						convertPastJsonToArrayList(jsonPast.getJSONArray("TakenOff"));
						
						System.out.println("Sales : Check"+saleTakenOffListing.size()+" "+rentTakenOffListing.size()+tab);
						
						adapter.updateOrAddSection(tab+"srxTakenOff", null, true, new PastTakenOffSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleTakenOffListing : rentTakenOffListing));
						((LoadMoreListView) listView).onLoadMoreComplete();
					}else{
						adapter.updateOrAddSection(tab+"srxTakenOff", null, true, (types.get(tab) == Type.SALE) ? new PastTakenOffSrxRowAdapter(this, saleTakenOffListing) : new PastTakenOffSrxRowAdapter(this, rentTakenOffListing));	
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
																		
				}else{
					
					if(parseJSON){
						
						saleExpiredListing.clear();
						rentExpiredListing.clear();
						
						convertPastExpiredJsonToArrayList(jsonPast.getJSONArray("Expired"));
						
						System.out.println("Sales Expired Listing: "+saleExpiredListing.size() + "    Rent Expired Listing : "+rentExpiredListing.size());
						
						adapter.updateOrAddSection(tab+"srxExpired", null, true, new PastExpiredSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleExpiredListing : rentExpiredListing));
						((LoadMoreListView) listView).onLoadMoreComplete();
					
					}else{
						
						adapter.updateOrAddSection(tab+"srxExpired", null, true, (types.get(tab) == Type.SALE) ? new PastExpiredSrxRowAdapter(this, saleExpiredListing) : new PastExpiredSrxRowAdapter(this, rentExpiredListing));	
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}
				
			}
			else if (tab.equals("transaction")){
				
				// Transaction wraps the list already parsed from the response.
				adapter.updateOrAddSection(tab+"srxTransaction", null, false, new TransactionSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleTransactions : rentTransactions));	
				
			}
		} catch (JSONException e) {
			new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
		} catch (Exception e){
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Total for a tab with sale and rent added. A side that gives null is skipped, so the result
	 * is null only when both sides are null. Example: sale 3 and rent null give 3; sale 3 and rent
	 * 4 give 7. The second argument is passed on as the sub tab filter.
	 */
	private Integer generateTabTotalNumber(String num, String uID) {
		Integer totalNumber = null;
		Integer total;
		total = generateTabSaleOrRentTotalNumber(num, true, uID);
		if (total != null) {
			if (totalNumber == null) {
				totalNumber = total;
			}
		}
		total = generateTabSaleOrRentTotalNumber(num, false, uID);
		if (total != null) {
			if (totalNumber == null) {
				totalNumber = total;
			} else {
				totalNumber += total;
			}
		}
		return totalNumber;
	}

	/**
	 * Counts listings of one type, sale or rent, by adding the total field of each matching group.
	 * The response read is chosen by the activity's current tab field, while the branch is chosen
	 * by the tab argument. Returns null when the current tab has no stored response, and otherwise
	 * a count that starts at 0.
	 */
	private Integer generateTabSaleOrRentTotalNumber(String tab, boolean isSale, String uID) {
		Integer totalNumber = null;
		String type = isSale ? "sale" : "rent";
		JSONObject jsonObject = null;
		String category = null;
		
		if(this.tab.equals("active"))
			jsonObject = jsonActive;
		else if(this.tab.equals("draft"))
		{
			if(this.sub_tab.equals("X"))
				jsonObject = jsonCEADraft;
			else	
				jsonObject = jsonDraft;
		}
		else if(this.tab.equals("past"))
			jsonObject = jsonPast;
		else if(this.tab.equals("transaction"))
			jsonObject = jsonTransaction;
		if(jsonObject != null){
			try {
				// Active counts only V category groups of the wanted type; sale groups with totals
				// 20 and 5 give 25.
				if(tab.equals("active")) {
					category="V";
				 totalNumber = 0;
				 	List<ListingResultPO2> list = new Gson().fromJson(jsonObject.getString("Active"), new TypeToken<List<ListingResultPO2>>(){}.getType());
					if(list != null){
						for(ListingResultPO2 mspo: list) {
							if(mspo != null && type.equalsIgnoreCase(mspo.getType()) && mspo.getCategory().equals(category)){
								totalNumber += mspo.getTotal();
							}
						}
					}

				}else if (tab.equals("draft")) {
					
					// Draft groups carry total as a string, parsed with Integer.parseInt. An empty
					// filter adds every group of the type; otherwise only groups whose category
					// equals the filter, X or V, are added.
					totalNumber = 0;
					if(StringUtil.isNullOrEmpty(uID)){					
					JSONObject jsonObj; JSONArray jsonArray = jsonObject.getJSONArray("Drafts");
						if(jsonArray != null && jsonArray.length() != 0) {
							for(int i=0; i < jsonArray.length(); i++) {
								jsonObj = jsonArray.getJSONObject(i);
								if(jsonObj != null && type.equalsIgnoreCase(jsonObj.getString("type"))){
									totalNumber += Integer.parseInt(jsonObj.getString("total"));
								}
							}
						}
					}else{
						JSONObject jsonObj; JSONArray jsonArray = jsonObject.getJSONArray("Drafts");
							if(jsonArray != null && jsonArray.length() != 0) {
								for(int i=0; i < jsonArray.length(); i++) {
									jsonObj = jsonArray.getJSONObject(i);
									if(jsonObj != null && type.equalsIgnoreCase(jsonObj.getString("type")) && uID.equals(jsonObj.get("category"))){
										totalNumber += Integer.parseInt(jsonObj.getString("total"));
									}
								}
							}
					}
				}else if (tab.equals("past")){
					totalNumber = 0;
					// With no filter, both the TakenOff and the Expired totals are added. With a
					// filter, it is used as the array key, so Expired reads only the Expired
					// array.
					if(uID == null){
						List<ListingResultPO2> list = new Gson().fromJson(jsonObject.getString("TakenOff"), new TypeToken<List<ListingResultPO2>>(){}.getType());
						if(list != null){
								for(ListingResultPO2 mspo: list) {
									if(mspo != null && type.equalsIgnoreCase(mspo.getType())){
										totalNumber += mspo.getTotal();
									}
								}
						}
					
						List<ListingResultPO2> pastexpired = new Gson().fromJson(jsonObject.getString("Expired"), new TypeToken<List<ListingResultPO2>>(){}.getType());
						if(pastexpired != null){
							for(ListingResultPO2 mspo: pastexpired) {
								if(mspo != null && type.equalsIgnoreCase(mspo.getType())){
									totalNumber += mspo.getTotal();
								}
							}
						}
					}else{
						List<ListingResultPO2> list = new Gson().fromJson(jsonObject.getString(uID), new TypeToken<List<ListingResultPO2>>(){}.getType());
						if(list != null){
								for(ListingResultPO2 mspo: list) {
									if(mspo != null && type.equalsIgnoreCase(mspo.getType())){
										totalNumber += mspo.getTotal();
								}
							}
						}
					}
				}else if (tab.equals("transaction")){
					// Transaction totals add every group of the wanted type, whatever its
					// category.
					totalNumber = 0;
					List<ListingResultPO2> list = new Gson().fromJson(jsonObject.getString("Transaction"), new TypeToken<List<ListingResultPO2>>(){}.getType());
					if(list != null){
						for(ListingResultPO2 mspo: list) {
							if(mspo != null && type.equalsIgnoreCase(mspo.getType())){
								totalNumber += mspo.getTotal();
							}
						}
					}
				}
				
			} catch (JSONException e) {
				// On a parse error the handler runs and the count reached so far, at least 0, is
				// still returned.
				new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
			}catch (Exception e){
				new ExceptionHandler(this, e).run();
			}
		}
		return totalNumber;
	}
		
	/**
	 * Stores the pick for the current tab only and reloads page one without recomputing counts.
	 * The lists are not cleared here; the page-one parse does that.
	 */
	@Override
	public void onSortOptionSelected(int which, String sortBy) {
		sortOptions.put(tab, sortBy);
		refreshViews(true, false);
	}

	/**
	 * Routes the results of screens started from this activity by request code. Several branches
	 * reload the whole tab, while codes 0 and 1 with result 22 finish this activity with result 11
	 * instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 System.out.println("requestCode " +requestCode+"resultCode"+resultCode);
		 // Edit screen: reload only when it reports isUpdated true.
		 if(requestCode == GO_TO_POSTEDIT_LISTING && data !=null){
			 System.out.println("isUpdated "+data);
				if(data.hasExtra("isUpdated")){
					Boolean isUpdated = data.getBooleanExtra("isUpdated", false);
					System.out.println("isUpdated "+isUpdated);
					if(isUpdated )
						  refreshViews();
				}
		 }
			// Code 1 is the print classified screen opened from an active row's code or Buy link.
			if(requestCode==1){
				if (resultCode == 22){
					setResult(11);
					finish();
					}
			}else if(requestCode==3){
				if(resultCode == 3)
				{
					String encryptedId = data.getStringExtra("encryptedId");
					
					Intent i = new Intent();
					i.putExtra("encryptedId", encryptedId);
					
					Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
					intent.putExtra("fromType", "FromPostListing");
					intent.putExtra("encryptedListingRefId", encryptedId);
					startActivityForResult(intent, 0);
					
			
				}else{
					refreshViews();
				}
			}else if(requestCode==0){
				if (resultCode == 22){
					setResult(11);
					finish();
					}
			}else if(requestCode==10){
				 System.out.println("resultCode "+resultCode);
				if (resultCode == 1){
					String encryptedId = data.getStringExtra("encryptedId");
					String xValue=data.getStringExtra("xValue");
					
					Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
					intent.putExtra("fromType", "FromPostListing");
					intent.putExtra("encryptedListingRefId", encryptedId);
					intent.putExtra("xValue", xValue);
					startActivityForResult(intent, 0);
					
				}
				else if(resultCode == RESULT_OK){
					refreshViews();
				}else if(resultCode == 5){
					refreshViews();
				}
				
			}
			else if(requestCode == 88  && resultCode==RESULT_CANCELED){
			refresh = false;
		}
			
	    else if(requestCode == 99 && resultCode == RESULT_OK) {
			// Code 99 is Import, 101 a listing detail, 1988 an exclusive agreement and 27 a copy
			// or the exclusives menu; each reloads only on the result tested here.
			refreshViews();
		}else if(requestCode == 101){
			if(data != null){
				if(data.hasExtra("isUpdated")){
					if(Boolean.valueOf(data.getBooleanExtra("isUpdated", false))){
						refreshViews();
					}
				}
			}
		}else if(requestCode == 1988 && resultCode == RESULT_OK) {
			refreshViews();
		}else if(requestCode == 27 && resultCode == RESULT_OK) {
			refreshViews();
		}
	}
	

	/**
	 * After a restart refresh is true, whichever value it held before.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if(refresh){
			refresh = true;
		}else{
			refresh = true;
		}
	}

	/**
	 * Drops the stored active, draft, past and transaction responses and the transaction rows,
	 * resets the mode, and reloads 100 ms later through a Handler on the calling thread.
	 */
	private void refreshViewAfterUpdate() {
		jsonActive = null;
		jsonDraft = null;
		jsonPast = null;
		jsonTransaction = null;
		saleTransactions.clear();
		rentTransactions.clear();
		viewStatus = ViewStatus.DEFAULT;
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshViews();
			}
		}, 100);
	}
	
	/**
	 * Rebuilds the six action items. Each carries a flag computed from viewStatus, and Import and
	 * PDF Listing also need the active tab, so the bar must be regenerated after every mode or tab
	 * change.
	 */
	private List<ActionItem> generateActionBarItems() {
		final List<ActionItem> result = new ArrayList<ActionItem>();
		result.add(new ActionItem(null, getString(R.string.myListings_createListing), viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				if (!StringUtil.isNullOrEmpty(subscriptionType) && !subscriptionType.equalsIgnoreCase("NPI") && !subscriptionType.equalsIgnoreCase("HRH")) {
					Intent intent = new Intent(MyListingsActivity.this, SrxCirclesPostEditListingActivity.class);
					intent.putExtra("postCircleListingFromType", "CREATE");
					// Request code 10; onActivityResult handles its results.
					startActivityForResult(intent, 10);
				}
				else {
					UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
				}
			}}));
		result.add(new ActionItem(null, getString(R.string.myListings_signExclusive), viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				if (!"NPI".equalsIgnoreCase(subscriptionType) && !"HRH".equalsIgnoreCase(subscriptionType)) {
					// Request code 27; onActivityResult reloads on RESULT_OK.
					startActivityForResult(new Intent(MyListingsActivity.this, MyExclusivesMenuActivity.class), 27);
				}
				else {
					UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.app_name), getString(R.string.subscription_alert)).show();
				}
			}}));
		result.add(new ActionItem(null, getString(R.string.myListings_downloadPdf), viewStatus == ViewStatus.PDF_CLICKED, new OnClickListener (){
			public void onClick(View v){
				// Export needs between 1 and 50 ticked rows.
				if (listingsSelected.size() == 0) {
				    UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.atLeast1Choice)).show();
                } else if (listingsSelected.size() > 50) {	//Maximum generate Pdf from 50 listings
				    UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits)).show();
                } else {
                    showPdfListing();
                }
			}}));
		result.add(new ActionItem(null, getString(R.string.cancel), viewStatus == ViewStatus.PDF_CLICKED, new OnClickListener (){
			public void onClick(View v){
				try{
					// Leaving PDF mode clears the selection and allows paging again.
					viewStatus = ViewStatus.DEFAULT;
					listingsSelected.clear();
					inEditMode = 0;
					actionBar.setActionItems(generateActionBarItems());
					actionBar.drawActionBar();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				catch(NullPointerException e){
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}}));
		result.add(new ActionItem(null, "Import", tab.equals("active") && viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				// Import is refused for an empty subscription and for TRI, LTH, NPI or HRH; the
				// import screen returns with request code 99.
				if (StringUtil.isNullOrEmpty(subscriptionType) || subscriptionType.equalsIgnoreCase("TRI") || subscriptionType.equalsIgnoreCase("LTH") || subscriptionType.equalsIgnoreCase("NPI") || subscriptionType.equalsIgnoreCase("HRH")) {
					UIUtil.getAlertDialogWithoutTitle(MyListingsActivity.this, getString(R.string.subscription_alert)).show();
				}
				else {
					Intent intent = new Intent(MyListingsActivity.this, PGImportActivity.class);
					startActivityForResult(intent, 99);
				}
			}}));
		result.add(new ActionItem(null, getString(R.string.myListings_pdfListing), tab.equals("active") && viewStatus == ViewStatus.DEFAULT, new OnClickListener (){
			public void onClick(View v){
				// Enters PDF selection: the selection is reset, paging is paused through
				// inEditMode, and the rows are redrawn with their checkboxes.
				viewStatus = ViewStatus.PDF_CLICKED;
				listingsSelected.clear();
				inEditMode = 1;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				actionBar.setActionItems(generateActionBarItems());
				actionBar.drawActionBar();
			}}));
		return result;
	}
	
	/**
	 * Two-step export choice: pick one of four report styles, then confirm. The item index maps to
	 * a ViewByListingsFragment option code: 0 summary with contacts, 1 summary without, 2 photos
	 * with contacts, 3 photos without.
	 */
	private void showPdfListing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyListingsActivity.this, R.style.AlertDialogTheme);
		builder.setTitle("")
			.setItems(new String[] {
					getString(R.string.label_listing_summary_with_contact),
					getString(R.string.label_listing_summary_without_contact),
					getString(R.string.label_listing_with_photo_with_contact),
					getString(R.string.label_listing_with_photo_without_contact)}, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						
						final int pdfOption = (which == 0) ? ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT : (which == 1) ? ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT : (which == 2) ? ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO : (which == 3) ? ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO : (which == 4) ? ViewByListingsFragment.GENERATE_CSV_FILE : 0;
						
						final AlertDialog.Builder builder = new AlertDialog.Builder(MyListingsActivity.this, R.style.AlertDialogTheme);
						builder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt2));
						builder.setCancelable(false);
						builder.setNegativeButton(R.string.cancel, null);						
						
						builder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// Each option becomes the two exportPdf flags; summary without
								// contacts, for example, gives displayContacts false and
								// isSummaryReport true.
								if (pdfOption == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
									exportPdf(true, true);
								} else if (pdfOption == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
									exportPdf(false, true);
								} else if (pdfOption == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
									exportPdf(true, false);
								} else if (pdfOption == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
									exportPdf(false, false);
                                }	  
							}
						});									
						
						builder.create().show();										
																				
					}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
		AlertDialog alert = builder.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}
	
	/**
	 * Posts the ticked ids and the two flags to exportListingAsPDF. When the response has a url,
	 * PdfUtil downloads and opens the file; a response without url does nothing.
	 */
	private void exportPdf(final boolean displayContacts, final boolean isSummaryReport) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "exportListingAsPDF");
		params.put("listingPropertyId", generatePdfListingIds());
		params.put("isSummaryReport", String.valueOf(isSummaryReport));
		params.put("displayContacts", String.valueOf(displayContacts));
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
				params, null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json.has("url")) {
							final String url = json.getString("url");
							PdfUtil.DownloadFileFromUrlAndShow(url, MyListingsActivity.this);
                        }
					}
				})
				.setCloseWhenError(false)
				.execute();
	}
	
	/**
	 * Reuse of a running instance: the tab extra, or active when absent, replaces tab. Only a real
	 * change resets mode, selection and adapter and reloads; closeQuickMenu is called either way.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String newTab = StringUtil.isNullOrEmpty(intent.getStringExtra("tab")) ? TAB_ACTIVE : intent.getStringExtra("tab");
		if (! tab.equals(newTab)) {
			tab = newTab;
			viewStatus = ViewStatus.DEFAULT;
			listingsSelected.clear();
			adapter = null;
			closeQuickMenu();
			refreshViews();
		} else {
			closeQuickMenu();
		}
	}

	/**
	 * Opens the repost dialog filled from the listing. On success it confirms with a toast and an
	 * alert. When the user's auto-refresh setting is the string true, it clears the current tab's
	 * stored response (the past tab also clears the active one) and reloads. A non-empty
	 * xValueCache must be an integer string, or parseInt throws.
	 */
	private void clickRepost(final ListingPO po) {
		new RepostListingDialog(MyListingsActivity.this, po.getId(), new RepostListingDialog.OnActionListener() {
			@Override
			public void onRepostSuccessfully(String message) {
				UIUtil.showToast(MyListingsActivity.this, getString(R.string.repostListingDialog_repostedSuccessfully));
				
				UIUtil.getAlertDialog(MyListingsActivity.this, getString(R.string.app_name), getString(R.string.label_repost_successfully)).show();
				
				if ("true".equals(UserConfigDao.getAutoRefreshMyListingsAfterRepost(MyListingsActivity.this))) {
					if (tab.equals("active")) {
			        	jsonActive = null;
			        } else if (tab.equals("draft")) {
			        	jsonDraft = null;
			        } else if (tab.equals("past")) {
			        	jsonPast = null;
			        	jsonActive = null;
			        }
			        viewStatus = ViewStatus.DEFAULT;
					refreshViews();
				}
			}
		})
			.setBedroom(po.getRooms())
			.setIsExclusive("YES".equalsIgnoreCase(po.getExclusive()))
			.setListingPhotoUrlFull(StringUtil.isNullOrEmpty(po.getListingPhoto()) ? null : (PackageUtil.getBaseUrl(MyListingsActivity.this) + po.getListingPhoto()))
			.setName(po.getName())
			.setPrice(po.getType(), po.getAskingPrice())
			.setSize(po.getBuilt(), po.getLand(), po.getSubtype())
			.setxValue(po.getxValueCache() != null && !StringUtil.isNullOrEmpty(po.getxValueCache()) ? Integer.valueOf(Integer.parseInt(po.getxValueCache())) : null)
			.setShowAutoRefresh(false)
			.show();
	}
	
	/**
	 * Asks the server for the ids of every live listing that can be reposted and keeps them in
	 * listIDJsons. With at least one id it asks for the credit cost; otherwise a toast says there
	 * is nothing to post.
	 */
	private void findListingIdsOfRepostableListings () {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "findListingIdsOfRepostableListings");
		params.put("liveInd", "true");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
				params, null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						final JSONArray jsonArray = json.getJSONArray("ids");
						listIDJsons = jsonArray;
						if (listIDJsons.length() > 0) {
							loadCreditsAndCost4RepostAll(String.valueOf(jsonArray.length()));
						 }
						else {
							  Toast.makeText(MyListingsActivity.this, "You have nothing to post", Toast.LENGTH_LONG).show();
						 }
					}
				})
				.setCloseWhenError(false)
				.execute();
	}
	
	/**
	 * Looks up the credit balance and cost for reposting the given number of listings. The
	 * confirmation dialog opens only when both strings are non-empty.
	 */
	private void loadCreditsAndCost4RepostAll (final String numOfListings) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "loadCreditsAndCost");
		params.put("numOfListings", numOfListings);
		params.put("creditOperation", "multipleRepost");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
				params, null, new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						final String postingCost = json.getString("postingCost");
						final String credits = json.getString("credits");
						if (!StringUtil.isNullOrEmpty(postingCost) && !StringUtil.isNullOrEmpty(credits)) {
							showDialogForCredit(numOfListings, credits, postingCost);
						}
					}
				})
				.setCloseWhenError(false)
				.execute();
	}
	
	/**
	 * Reposts all given ids in one request, then reloads. An empty array sends nothing.
	 */
	private void repostMultipleListings(final JSONArray listingIds) {
		 if (listingIds.length() > 0) {
			 final Map<String, String> params = new HashMap<String, String>();
			 params.put("action", "repostMultipleListings");
			 params.put("listingIds", listingIds.toString());
			 new SimpleRequestResponseTask(this,
			 		PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke",
			 		params, null, new SimpleRequestResponseTaskInterface() {
			 		 @Override
			 		 public void handleResponse(JSONObject json) throws Exception {
			 			 Toast.makeText(MyListingsActivity.this, "Reposting Successfully", Toast.LENGTH_LONG).show();
			 			 refreshViews();
			 		 }
			 	    })
			 	    .setCloseWhenError(false)
			 	    .execute();
		 }
	}
	
	/**
	 * Confirmation dialog with count, credit balance and cost. Confirm reposts whatever
	 * listIDJsons holds, leaves multi-repost mode and hides the multi-repost icon; cancel only
	 * closes the dialog.
	 */
	private void showDialogForCredit(String numOfListings, String creditBalance, String cost) {
		final Dialog dialog = new Dialog(MyListingsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.repot_all_listing_dialog);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		if (isMultiSelectMode) {
			TextView promptTextView = (TextView) dialog.findViewById(R.id.textView1);
			promptTextView.setText("Repost " + numOfListings + " Listings");
		}
		
		TextView listingCount = (TextView) dialog.findViewById(R.id.textViewListingCount);
		listingCount.setText("You have selected (" + numOfListings + ") listings.");
		TextView creditBalanceTextView = (TextView) dialog.findViewById(R.id.textViewCreditBalance);
		creditBalanceTextView.setText("Credit Balance:" + creditBalance + " credits");
		TextView costTextView = (TextView) dialog.findViewById(R.id.textViewCost);
		costTextView.setText("Cost:" + cost + " credits");
		Button confirmButton = (Button) dialog.findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//repost multiple listings
				repostMultipleListings(listIDJsons);
				deactivateMultiSelectState();
				dialog.cancel();
				imageViewRefresh.setVisibility(View.INVISIBLE);
			}
		});
		
		Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Leaves multi-repost mode: the selection is cleared, rows are redrawn without selectors, the
	 * bottom bar is hidden, and the action bar and top tabs are shown again.
	 */
	private void deactivateMultiSelectState() {
		isMultiSelectMode = false;
		viewStatus = ViewStatus.DEFAULT;
		listingsSelectedForRepost.clear();
		if (adapter != null) {
			 adapter.notifyDataSetChanged();
		 }
		imageViewRepostAll.setVisibility(View.GONE);
		imageViewRefresh.setVisibility(View.VISIBLE);
		layoutBottomRepostBar.setVisibility(View.GONE);
		actionBar.setVisibility(View.VISIBLE);
		layoutTopTabs.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Enters multi-repost mode: the top tabs and action bar are hidden, the bottom repost bar and
	 * repost-all icon are shown, and ActiveSrxRowAdapter redraws its rows with selectors.
	 */
	private void activateMultiSelectState() {
		try{
			imageViewRepostAll.setVisibility(View.VISIBLE);
			imageViewRefresh.setVisibility(View.GONE);
			layoutBottomRepostBar.setVisibility(View.VISIBLE);
			actionBar.setVisibility(View.GONE);
			layoutTopTabs.setVisibility(View.GONE);
			isMultiSelectMode = true;
			viewStatus = ViewStatus.MULTI_REPOST;
			listingsSelectedForRepost.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: three ticked rows show Repost (3).
	 */
	private void updateBottomBarRepostCount() {
		final String title = "Repost (" + listingsSelectedForRepost.size() + ")";
		btnBottomRepost.setText(title);
	}
	
	/**
	 * Ids are sent as numbers, so each ticked listing's id must parse as an int.
	 */
	private JSONArray getIDListFromSelectedListingsForReposting() {
		final JSONArray jsonArray = new JSONArray();
		
		for (ListingPO lp : listingsSelectedForRepost) {
			jsonArray.put(Integer.parseInt(lp.getId()));
		}
		return jsonArray;
	}
        /**
         * One-row footer for transaction lists. Its link reads load more while the JSON total for
         * the current choice is above the fetched transaction rows, for example a total of 30 with
         * 25 fetched, and all loaded otherwise; with no total it is hidden. Subclasses define what
         * loading more does.
         */
        private abstract class LoadMoreAdapter extends SimpleBaseAdapter {

            private Context context;

            public LoadMoreAdapter(Context context) {
                this.context = context;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = View.inflate(context, R.layout.my_listings_transaction_srx_load_more_row, null);
                }

                TextView textView_loadMore = (TextView) view.findViewById(R.id.textView_loadMore);
                textView_loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadMore();
                    }
                });

                Integer totalNumber = generateTabSaleOrRentTotalNumber(tab, types.get(tab) == Type.SALE, null);
                if (totalNumber == null) {
                    textView_loadMore.setVisibility(View.GONE);
                } else {
                    textView_loadMore.setVisibility(View.VISIBLE);
                    List<ListingPO> fetchedTransactions = (types.get(tab) == Type.SALE) ? saleTransactions : rentTransactions;
                    if (totalNumber > fetchedTransactions.size()) {
                        textView_loadMore.setEnabled(true);
                        textView_loadMore.setText(R.string.loadMore);
                    } else {
                        textView_loadMore.setEnabled(false);
                        textView_loadMore.setText(R.string.allLoaded);
                    }
                }

                return view;
            }

            abstract void loadMore();
        }

        /**
         * Cached child views of a draft SRX row, stored as the row's tag so a reused row skips
         * findViewById.
         */
        private static class ViewHolder {
            private TextView textViewName;
            private TextView textViewListingHeader;
            private NetworkImageView imageViewPhoto;
            private ImageView imgVirtualIcon;
            private TextView textViewQuality;
            private ProgressBar progressBarQuality;
            private RelativeLayout layoutLevel;
            private TextView levelText;
            private TextView textViewAddressWarning;
            private TextView textViewBlock;
            private TextView textViewLabel;
            private TextView textViewPrice;
            private TextView textViewPropertyType;
            private TextView textViewSize;
            private TextView textViewBedroom;
            private TextView textViewTag;
            private ImageView iconDrone;
            private ImageView iconDroneImage;
        }

    /**
     * Reposts the ticked rows: their ids replace listIDJsons and the cost lookup runs, or a toast
     * asks for a selection when none is ticked.
     */
    private void repostMultiple() {
        listIDJsons = getIDListFromSelectedListingsForReposting();
        if (listIDJsons.length() > 0 ) {
            loadCreditsAndCost4RepostAll(String.valueOf(listIDJsons.length()));
        } else {
            Toast.makeText(this, "You have not selected any listings", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rows for SRX draft listings. Tapping a row opens the edit screen in draft mode and tapping
     * the photo opens media editing, both with request code GO_TO_POSTEDIT_LISTING.
     */
    private class DraftSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public DraftSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }


        public List<ListingPO> getListings() {
            return listings;
        }

        @Override
        public int getCount() {
            return (listings == null) ? 0 : listings.size();
        }

        /**
         * Inflates once per recycled view and keeps its children in a ViewHolder. The branches
         * below set visibility both ways because a reused view keeps the state of the row it
         * showed before.
         */
        @Override
        public View getView(final int name_position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.my_listings_draft_srx_row, null);
                viewHolder.textViewName = (TextView) view.findViewById(R.id.textView_name);
                viewHolder.textViewListingHeader = (TextView) view.findViewById(R.id.textView_listingHeader);
                viewHolder.textViewQuality = (TextView) view.findViewById(R.id.textView_quality);
                viewHolder.progressBarQuality = (ProgressBar) view.findViewById(R.id.progressBar_address);
                viewHolder.imageViewPhoto = (NetworkImageView) view.findViewById(R.id.imageView_photo);
                viewHolder.imgVirtualIcon = (ImageView) view.findViewById(R.id.img360Photo);
                viewHolder.layoutLevel = (RelativeLayout) view.findViewById(R.id.levelLayout);
                viewHolder.levelText = (TextView) view.findViewById(R.id.textView_LevelValue);

                    viewHolder.iconDrone = (ImageView) view.findViewById(R.id.icon_drone);
                    viewHolder.iconDroneImage = (ImageView) view.findViewById(R.id.icon_xDroneIcon);

                viewHolder.textViewAddressWarning = (TextView) view.findViewById(R.id.textViewWarning);
                viewHolder.textViewBlock = (TextView) view.findViewById(R.id.textView_block);
                viewHolder.textViewLabel = (TextView) view.findViewById(R.id.textView_priceLabel);
                viewHolder.textViewPrice = (TextView) view.findViewById(R.id.textView_priceValue);
                viewHolder.textViewPropertyType = (TextView) view.findViewById(R.id.textView_propertyType);
                viewHolder.textViewSize = (TextView) view.findViewById(R.id.textView_size);
                viewHolder.textViewBedroom = (TextView) view.findViewById(R.id.textView_bedroom);
                viewHolder.textViewTag = (TextView) view.findViewById(R.id.textView_tag);
                
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();

            }

            final ListingPO listing = listings.get(name_position);
            viewHolder.textViewName.setText(listing.getProjectName());

            final String listingHeaderText = listing.getListingHeader();
            viewHolder.textViewListingHeader.setText(listingHeaderText);
            viewHolder.textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeaderText) ? View.GONE : View.VISIBLE);

            // Quality is a number string such as 75; it shows as 75% and sets the bar. 100 or more
            // is green, 50 to 99 orange, below 50 red, so 75 is orange.
            viewHolder.textViewQuality.setText(listing.getQuality() + "%");
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {

                viewHolder.progressBarQuality.setProgress(Integer.parseInt(listing.getQuality()));
                Integer quality = Integer.parseInt(listing.getQuality());

                if (quality >= 100) {
                    viewHolder.progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);

                } else if (quality <= 99 && quality >= 50) {
                    viewHolder.progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);

                } else {
                    viewHolder.progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }

            }

            final VirtualTourPO mVirtualTour = listing.getVirtualTour();

            // Photo choice: a virtual tour with a URL shows its thumbnail and the 360 icon;
            // otherwise a user-uploaded photo is shown, else the upload placeholder.
            if (mVirtualTour != null) {

                if (!StringUtil.isNullOrEmpty(mVirtualTour.getUrl())) {
                    viewHolder.imageViewPhoto.setImageUrl(mVirtualTour.getThumbnailUrl(), mImageLoader);

                    viewHolder.imgVirtualIcon.setVisibility(View.VISIBLE);

                } else {
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);

                        } else {

                            if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                                // An absolute web URL is used as is, and a relative path gets the
                                // base URL in front; spaces become %20. The cached copy is removed
                                // first so a replaced photo is fetched again.
                                if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                    mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                    viewHolder.imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                                } else {
                                    mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                    viewHolder.imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);

                                }

                            }

                        }

                    } else {
                        viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);
                    }
                    viewHolder.imgVirtualIcon.setVisibility(View.GONE);
                }

            } else {
                viewHolder.imgVirtualIcon.setVisibility(View.GONE);

                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);

                    } else {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            if (Patterns.WEB_URL.matcher(listing.getListingPhoto()).matches()) {
                                mRequestQueue.getCache().remove(listing.getListingPhoto().replaceAll(" ", "%20"));
                                viewHolder.imageViewPhoto.setImageUrl(listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);

                            } else {
                                mRequestQueue.getCache().remove(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"));
                                viewHolder.imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(MyListingsActivity.this) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);

                            }

                        }

                    }

                } else {
                    viewHolder.imageViewPhoto.setImageResource(R.drawable.upload_photo);
                }

            }

            // The drone list must be non-null. With drones and a tour, both the tour and
            // drone-tour icons show. Without a tour, a type 1 drone entry supplies the photo
            // through imageLoader, and each entry decides the drone icon in turn, so the last
            // entry wins. The floor badge is shown only for rows with drones.
            int dronePhoto = listing.getDroneViewPOList().size();
            if(dronePhoto != 0) {

                if(mVirtualTour != null && !StringUtil.isNullOrEmpty(mVirtualTour.getUrl())) {
                    viewHolder.iconDroneImage.setVisibility(View.VISIBLE);
                    viewHolder.imgVirtualIcon.setVisibility(View.VISIBLE);
                    viewHolder.iconDrone.setVisibility(View.GONE);
                    } else {

                        viewHolder.iconDroneImage.setVisibility(View.GONE);
                        for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                            DroneViewPO droneViewPO = listing.getDroneViewPOList().get(i);
                            if(droneViewPO.getType() == 1) {
                                    if (!StringUtil.isNullOrEmpty(droneViewPO.getThumbnailUrl())) {
                                        if (URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl())) {
                                            imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), viewHolder.imageViewPhoto, true);
                                        } else {
                                            imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext()) + listing.getListingPhoto(), viewHolder.imageViewPhoto, true);
                                        }
                                    } else {
                                        viewHolder.imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                                    }
                            }
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                                    viewHolder.iconDrone.setVisibility(View.VISIBLE);
                                    viewHolder.iconDrone.setImageResource(R.drawable.ico_listing_xdrone);

                                    viewHolder.imgVirtualIcon.setVisibility(View.GONE);
                                    viewHolder.iconDroneImage.setVisibility(View.GONE);
                                } else {
                                    viewHolder.iconDrone.setVisibility(View.GONE);
                                }
                        }
                    }

                if(!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    viewHolder.layoutLevel.setVisibility(View.VISIBLE);
                    viewHolder.levelText.setText(listing.getUnitFloor());
                } else {
                    viewHolder.layoutLevel.setVisibility(View.GONE);
                }

            } else {
                viewHolder.iconDroneImage.setVisibility(View.GONE);
                viewHolder.iconDrone.setVisibility(View.GONE);
                viewHolder.layoutLevel.setVisibility(View.GONE);
            }

            viewHolder.imageViewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            // An inaccurate listing gets a warning. Type S always shows the address warning; other
            // types show a property type warning only for HDB 4 Rooms.
            if (listing.accurateInd) {
                viewHolder.textViewAddressWarning.setVisibility(View.GONE);
            } else {
                viewHolder.textViewAddressWarning.setVisibility(View.VISIBLE);

                if (listing.getType().toUpperCase().equals("S")) {
                    viewHolder.textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                } else {
                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        viewHolder.textViewAddressWarning.setText("Possible Wrong Property Type detected.");

                    } else {
                        viewHolder.textViewAddressWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }

            }

            // Address line: the house label for landed subtypes or the block label otherwise, then
            // the block, then #floor-unit when both exist. Example: block 12, floor 05, unit 123
            // gives the label followed by 12 #05-123.
            String address = "";
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                address += getString(StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.blk : R.string.hse) + " " + listing.getBlock();
            }

            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                address += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            if (StringUtil.isNullOrEmpty(address)) {

                viewHolder.textViewBlock.setText(null);
                viewHolder.textViewBlock.setVisibility(View.GONE);
            } else {

                viewHolder.textViewBlock.setText(address.trim());
                viewHolder.textViewBlock.setVisibility(View.VISIBLE);

            }

            viewHolder.textViewLabel.setText((types.get(tab) == Type.SALE) ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
            String priceText = listing.getAskingPrice();

            // StringUtil.whetherHasPrice decides between the view-to-offer text and a whole-dollar
            // figure.
            if (!StringUtil.whetherHasPrice(priceText)) {
                viewHolder.textViewPrice.setText(R.string.viewToOffer);
            } else {
                viewHolder.textViewPrice.setText(StringUtil.isNullOrEmpty(priceText) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(priceText)));

            }

            viewHolder.textViewPropertyType.setText(listing.getPropertyType());
            String subtype = listing.getSubtype(), built = listing.getBuilt(), land = listing.getLand();

            // landed properties show land size (or built size), others show sqft and sqm
            Boolean isLanded = !StringUtil.isNullOrEmpty(subtype) && CommonUtil.isLanded(Integer.parseInt(subtype));
            // A non-empty subtype must parse as an integer. Landed listings prefer land size over built
            // size, tagged with the land or built label. Other listings show built size in sqft
            // and sqm.
            String value = "";
            if (isLanded) {
                if (StringUtil.isNullOrEmpty(land)) {
                    if (!StringUtil.isNullOrEmpty(built)) {
                        value = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                    }
                } else {
                    value = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                }

            } else {
                if (!StringUtil.isNullOrEmpty(built)) {

                    value = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);

                }
            }

            viewHolder.textViewSize.setText(value);

            // The bedroom count is hidden when empty or 0.
            viewHolder.textViewBedroom.setText(listing.getRooms());
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                viewHolder.textViewBedroom.setVisibility(View.GONE);
            } else {
                viewHolder.textViewBedroom.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "draft");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);


                }
            });

            // Tag order: Exclusive, then Standard, then Unique, then Public for sources other than
            // P and X, else Classified. The three Yes fields and the source must be non-null, and
            // every branch sets a text, so the tag always shows.
            String source = listing.getSource();
            String tagText;
            int tagDrawableId;
            if (listing.getExclusive().equals("Yes")) {
                tagText = "Exclusive";
                tagDrawableId = R.drawable.rounded_corner_listing_type_exclusive;

            } else if (listing.getAlmsListing().equals("Yes")) {
                tagText = "Standard";
                tagDrawableId = R.drawable.rounded_corner_listing_blue;

            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                tagText = "Unique";
                tagDrawableId = R.drawable.rounded_corner_listing_unique;

            } else if (!source.equals("P") && !source.equals("X")) {
                tagText = "Public";
                tagDrawableId = R.drawable.rounded_corner_listing_gray;

            } else {
                tagText = "Classified";
                tagDrawableId = R.drawable.rounded_corner_listing_classified;

            }
            if (StringUtil.isNullOrEmpty(tagText)) {
                viewHolder.textViewTag.setVisibility(View.GONE);
            } else {
                viewHolder.textViewTag.setVisibility(View.VISIBLE);
                viewHolder.textViewTag.setBackgroundDrawable(context.getResources().getDrawable(tagDrawableId));
                viewHolder.textViewTag.setText(tagText);
            }
            return view;

        }

    }

    /**
     * Supplies the layout for this screen.
     */
    @Override
    int getRootLayout() {
        return R.layout.my_listings;
    }

	/**
	 * Rows for unsubmitted CEA forms. A row tap opens the agreement with request 1988, and the
	 * photo opens the upload screen with request 88.
	 */
	private class DraftExclusiveRowAdapter extends SimpleBaseAdapter {

		private Context context;

		private List<UnsubmittedCeaFormPO> listings;

		public DraftExclusiveRowAdapter(Context context, List<UnsubmittedCeaFormPO> listings) {
			this.context = context;
			this.listings = listings;
		}

		@Override
		public int getCount() {
			return listings == null ? 0 : listings.size();
		}

		/**
		 * Name: forms 5 to 8 get their form label, any other form type starts empty, and the
		 * property classification is added after a dash when present.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.my_listings_draft_exclusive_row, null);
			}
			final UnsubmittedCeaFormPO listing = listings.get(position);
			// Name
			TextView tvName = (TextView) convertView.findViewById(R.id.textView_name);
			String name = "";
			Integer formType = listing.getFormType();
			if (formType == 5)
				name = getString(R.string.myListings_form5);
			else if (formType == 6)
				name = getString(R.string.myListings_form6);
			else if (formType == 7)
				name = getString(R.string.myListings_form7);
			else if (formType == 8)
				name = getString(R.string.myListings_form8);
			name += StringUtil.isNullOrEmpty(listing.getPropertyClassification()) ? "" : " - "
					+ listing.getPropertyClassification();
			tvName.setText(name);
			// Image
			final NetworkImageView imgPhoto = (NetworkImageView) convertView.findViewById(R.id.imageView_photo);
			if (StringUtil.isNullOrEmpty(listing.getListingPhotoUrl()))
				imgPhoto.setImageResource(R.drawable.upload_photo);
			else {
				if (!StringUtil.isNullOrEmpty(listing.getListingPhotoUrl()))
					imgPhoto.setImageUrl(listing.getListingPhotoUrl().replaceAll(" ", "%20"), mImageLoader);
			}
			imgPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, UploadExclusivePhotosActivity.class);
					i.putExtra("formId", listing.getFormId());
					((Activity) context).startActivityForResult(i, 88);
				}
			});
			// Address
			TextView tvAddress = (TextView) convertView.findViewById(R.id.textView_address);
			if (StringUtil.isNullOrEmpty(listing.getPropertyString())) {
				tvAddress.setText(null);
				tvAddress.setVisibility(View.GONE);
			} else {
				tvAddress.setText(listing.getPropertyString());
				tvAddress.setVisibility(View.VISIBLE);
			}
			// Expected value
			TextView tvExpectedValue = (TextView) convertView.findViewById(R.id.textView_expectedValue);
			Integer expectedValue = listing.getPrice();
			// The expected and asking values and their labels are hidden when null or 0; otherwise
			// they show as whole dollars, so 1500000 shows as $1,500,000.
			if (expectedValue == null || expectedValue.intValue() == 0) {
				tvExpectedValue.setText(null);
				tvExpectedValue.setVisibility(View.GONE);
			} else {
				tvExpectedValue.setText(new DecimalFormat("$###,###").format(expectedValue));
				tvExpectedValue.setVisibility(View.VISIBLE);
			}
			TextView tvExpectedLabel = (TextView) convertView.findViewById(R.id.textView_expectedLabel);
			if (expectedValue == null || expectedValue.intValue() == 0)
				tvExpectedLabel.setVisibility(View.GONE);
			else
				tvExpectedLabel.setVisibility(View.VISIBLE);
			// Asking value
			TextView tvAskingValue = (TextView) convertView.findViewById(R.id.textView_askingValue);
			Integer askingValue = listing.getListPrice();
			if (askingValue == null || askingValue.intValue() == 0) {
				tvAskingValue.setText(null);
				tvAskingValue.setVisibility(View.GONE);
			} else {
				tvAskingValue.setText(new DecimalFormat("$###,###").format(askingValue));
				tvAskingValue.setVisibility(View.VISIBLE);
			}
			TextView tvAskingLabel = (TextView) convertView.findViewById(R.id.textView_askingLabel);
			if (askingValue == null || askingValue.intValue() == 0)
				tvAskingLabel.setVisibility(View.GONE);
			else
				tvAskingLabel.setVisibility(View.VISIBLE);
			// Validity
			String commencementDate = listing.getCommencementDate();
			String expiryDate = listing.getExpiryDate();
			TextView tvValidityValue = (TextView) convertView.findViewById(R.id.textView_validityValue);
			// Validity needs both dates. Each is passed through DateUtil.convert with the stored
			// pattern and again with MMM dd, and the two are joined by the lowercase to string.
			if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate)) {
				tvValidityValue.setText(null);
				tvValidityValue.setVisibility(View.GONE);
			} else {
				tvValidityValue.setText(DateUtil.convert(DateUtil.convert(commencementDate, "dd MMM, yyyy"),
						"MMM dd") 
						+ " " + getString(R.string.toLowerCase)
						+ " " + DateUtil.convert(DateUtil.convert(expiryDate, "dd MMM, yyyy"), "MMM dd"));
				tvValidityValue.setVisibility(View.VISIBLE);
			}
			TextView tvValidityLabel = (TextView) convertView.findViewById(R.id.textView_validityLabel);
			if (StringUtil.isNullOrEmpty(commencementDate) || StringUtil.isNullOrEmpty(expiryDate))
				tvValidityLabel.setVisibility(View.GONE);
			else
				tvValidityLabel.setVisibility(View.VISIBLE);
			// Created on
			TextView tvCreatedDate = (TextView) convertView.findViewById(R.id.textView_date);
			// The created date goes through DateUtil.convert twice the same way, ending in dd MMM
			// yyyy.
			if (StringUtil.isNullOrEmpty(listing.getFirstSubmitted())) {
				tvCreatedDate.setText(null);
				tvCreatedDate.setVisibility(View.GONE);
			} else {
				tvCreatedDate.setText(context.getString(R.string.myListings_createdOn) + " "
						+ DateUtil.convert(DateUtil.convert(listing.getFirstSubmitted(), "dd MMM, yyyy"),
								"dd MMM yyyy"));
				tvCreatedDate.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, MyExclusivesAgreementActivity.class);
					i.putExtra("formId", listing.getFormId());
					i.putExtra("formType", listing.getFormType().toString());
					i.putExtra("fromType", "draft");
					((Activity) context).startActivityForResult(i, 1988);
				}
			});
			return convertView;
		}

		public List<UnsubmittedCeaFormPO> getListings() {
			return listings;
		}
	}
	// ********************************************************************************
	// * Inner class/interface
	// ********************************************************************************
	public class XValuePo {

		private String lisingId;

		private String xValue;

		public String getLisingId() {
			return lisingId;
		}

		public String getxValue() {
			return xValue;
		}

		public void setxValue(String xValue) {
			this.xValue = xValue;
		}

	}

	
	// Builds each listing row for the expired and past listings list.
	private class PastExpiredSrxRowAdapter extends SimpleBaseAdapter {
		private Context context;
		private List<ListingPO> listings;

		public List<ListingPO> getListings() {
			return listings;
		}

		public PastExpiredSrxRowAdapter(Context context, List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
		}

		@Override
		public int getCount() {
			return listings == null ? 0 : listings.size();
		}

        @SuppressWarnings("deprecation")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Expired rows reuse the active row layout. The classified code and buy image are
			// hidden below, and repost or copy buttons are added.
			final int currentPosition = position;
			
			final View view;
			if (convertView == null) {
				view = View.inflate(context, R.layout.my_listings_active_srx_row, null);
			} else {
				view = convertView;
			}

			NetworkImageView imageViewPhoto = (NetworkImageView) view.findViewById(R.id.imageView_photo);

			final ListingPO listing = listings.get(currentPosition);

            ((TextView) view.findViewById(R.id.textView_name)).setText(listing.getProjectName());

            String listingHeader = listing.getListingHeader();
            TextView textViewListingHeader = (TextView) view.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingHeader);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.textView_quality)).setText(listing.getQuality()+"%");
            ProgressBar progressBarAddress = (ProgressBar) view.findViewById(R.id.progressBar_address);
            // Same quality colours as the draft rows: 100 or more green, 50 to 99 orange, below 50
            // red.
            if(!StringUtil.isNullOrEmpty(listing.getQuality())){
                progressBarAddress.setProgress(Integer.parseInt(listing.getQuality()));
                Integer quality = Integer.parseInt(listing.getQuality());
                if(quality >= 100){
                    progressBarAddress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                } else if(quality <= 99 && quality >= 50){
                    progressBarAddress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                }else{
                    progressBarAddress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }


            VirtualTourPO tourPO = listing.getVirtualTour();
		
          final ImageView img360PhotoIcon = (ImageView)  view.findViewById(R.id.img360Photo);
          final ImageView imgDronePhotoIcon = (ImageView)  view.findViewById(R.id.icon_drone);
            final ImageView iconXDrone = (ImageView)  view.findViewById(R.id.icon_xDroneIcon);

          	// Photo: a tour thumbnail when the tour has a URL, else a user-uploaded photo under
          	// the base URL, else the upload placeholder as default image.
          	if(tourPO != null) {
				if (!StringUtil.isNullOrEmpty(tourPO.getUrl())) {
					imageViewPhoto.setImageUrl(tourPO.getThumbnailUrl(), mImageLoader);
					img360PhotoIcon.setVisibility(View.VISIBLE);
				} else {
				    if (listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()==true) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" " , "%20"), mImageLoader);
                        }
                    } else {
                        imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                    }
					img360PhotoIcon.setVisibility(View.GONE);
				}
			}else {
                img360PhotoIcon.setVisibility(View.GONE);
                if (listing.getIsUserUploadedListingPhoto()!=null && listing.getIsUserUploadedListingPhoto()==true) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        imageViewPhoto.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" " , "%20"), mImageLoader);
                    }
                } else {
                    imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                }
            }

            final RelativeLayout levelLayout =   (RelativeLayout) view.findViewById(R.id.levelLayout);
            final TextView levelValue =  (TextView)  view.findViewById(R.id.textView_LevelValue);

            // Drone rules as in the draft rows: tour plus drones shows both tour icons, otherwise
            // a type 1 entry supplies the photo and the last entry decides the drone icon.
            if (listing.getDroneViewPOList().size() != 0) {
                if (tourPO != null && !StringUtil.isNullOrEmpty(tourPO.getUrl())) {
                    iconXDrone.setVisibility(View.VISIBLE);
                    img360PhotoIcon.setVisibility(View.VISIBLE);
                    imgDronePhotoIcon.setVisibility(View.GONE);
                } else {
                    iconXDrone.setVisibility(View.GONE);
                    for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                        DroneViewPO droneViewPO = listing.getDroneViewPOList().get(i);
                        // Drone entries of type 1 supply the row photo
                        if (droneViewPO.getType() == 1) {
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getThumbnailUrl())) {
                                if ((!URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl())) && (!URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl()))) {
                                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext()) + listing.getListingPhoto(), imageViewPhoto, true);
                                } else {
                                    imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), imageViewPhoto, true);
                                }
                            } else {
                                imageViewPhoto.setDefaultImageResId(R.drawable.upload_photo);
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                            imgDronePhotoIcon.setVisibility(View.VISIBLE);
                            imgDronePhotoIcon.setImageResource(R.drawable.ico_listing_xdrone);
                            img360PhotoIcon.setVisibility(View.GONE);
                            iconXDrone.setVisibility(View.GONE);
                        } else {
                            imgDronePhotoIcon.setVisibility(View.GONE);
                    }
                }
                }

                if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    levelLayout.setVisibility(View.VISIBLE);
                    levelValue.setText(listing.getUnitFloor());
                } else {
                    levelLayout.setVisibility(View.GONE);
                }
            }else{
                iconXDrone.setVisibility(View.GONE);
                imgDronePhotoIcon.setVisibility(View.GONE);
                levelLayout.setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.textView_propertyType)).setText(listing.getPropertyType());

            ((TextView) view.findViewById(R.id.textView_Code)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.imageView_classified)).setVisibility(View.GONE);

            imageViewPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent (context, SrxCirclesPostEditListingActivity.class);
					intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
					intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
					((Activity)context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
				}
			});

			TextView textViewTag = (TextView) view.findViewById(R.id.textView_tag);
			int tagResId = 0;
			String tagText = null;
			String source = listing.getSource();

			// Tag order is the same as for drafts: Exclusive, Standard, Unique, Classified for
			// sources P and X, else Public.
			if (listing.getExclusive().equals("Yes")) {
				tagResId = R.drawable.rounded_corner_listing_type_exclusive;
				tagText = "Exclusive";
			} else if (listing.getAlmsListing().equals("Yes")) {
				tagResId = R.drawable.rounded_corner_listing_blue;
				tagText = "Standard";
			} else if (listing.getAlmsUniqueListing().equals("Yes")) {
				tagResId = R.drawable.rounded_corner_listing_unique;
				tagText = "Unique";
			} else if (source.equals("P") || source.equals("X")) {
				tagResId = R.drawable.rounded_corner_listing_classified;
				tagText = "Classified";
			} else {
				tagResId = R.drawable.rounded_corner_listing_gray;
				tagText = "Public";
			}
			if (StringUtil.isNullOrEmpty(tagText)) {
				textViewTag.setVisibility(View.GONE);
			} else {
				textViewTag.setVisibility(View.VISIBLE);
				textViewTag.setBackgroundDrawable(context.getResources().getDrawable(tagResId));
				textViewTag.setText(tagText);
			}

			TextView textViewBlock = (TextView) view.findViewById(R.id.textView_block);
			String block = "";
			if (!StringUtil.isNullOrEmpty(listing.getBlock()))
				block = block + "" + getString(!StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk) + " " + listing.getBlock();
			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber()))
				block = block + " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
			if (StringUtil.isNullOrEmpty(block)) {
				textViewBlock.setText(null);
				textViewBlock.setVisibility(View.GONE);
			} else {
				textViewBlock.setText(block.trim());
				textViewBlock.setVisibility(View.VISIBLE);
			}

			TextView textViewPriceLabel = (TextView) view.findViewById(R.id.textView_priceLabel);
			textViewPriceLabel.setText(getString(types.get(tab) == Type.SALE ? R.string.myListings_forSale : R.string.myListings_forRent));

			TextView textViewPriceValue = (TextView) view.findViewById(R.id.textView_priceValue);
			String price = listing.getAskingPrice();
			if (!StringUtil.whetherHasPrice(price)) {
				textViewPriceValue.setText(R.string.viewToOffer);
			} else {
				textViewPriceValue.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
			}

			// The value first shows the loading text, then is hidden while keeping its space when
			// empty or 0; otherwise it shows as whole dollars.
			TextView xValueValue = (TextView) view.findViewById(R.id.textView_xValueValue);
			TextView xValueLabel = (TextView) view.findViewById(R.id.textView_xValueLabel);
			xValueValue.setText(context.getString(R.string.loading));
			xValueValue.setVisibility(View.VISIBLE);
			xValueLabel.setVisibility(View.VISIBLE);
			String xValue = listing.getxValueCache();
			if (StringUtil.isNullOrEmpty(xValue) || xValue.equals("0")) {
				xValueValue.setText(null);
				xValueValue.setVisibility(View.INVISIBLE);
				xValueLabel.setVisibility(View.INVISIBLE);
			} else {
				xValueValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(xValue)));
			}

			TextView textViewSize = (TextView) view.findViewById(R.id.textView_size);
			String subtype = listing.getSubtype();
			String built = listing.getBuilt();
			String land = listing.getLand();
			String size = "";
			// A non-empty subtype must be numeric. Landed listings prefer land size and fall back
			// to built size. Other listings show the built size in both square feet and square
			// metres.
			if (!StringUtil.isNullOrEmpty(subtype) && CommonUtil.isLanded(Integer.parseInt(subtype))) {
				if (!StringUtil.isNullOrEmpty(land)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				} else if (!StringUtil.isNullOrEmpty(built)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
				}
			} else {
				if (!StringUtil.isNullOrEmpty(built)) {
					size = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);
				}
			}
			textViewSize.setText(size);

			TextView bedroom = (TextView) view.findViewById(R.id.textView_bedroom);
			String rooms = listing.getRooms();
			if (StringUtil.isNullOrEmpty(rooms) || "0".equals(rooms)){
				bedroom.setVisibility(View.INVISIBLE);
			}else{
                bedroom.setVisibility(View.VISIBLE);
            }
			bedroom.setText(rooms);

			CheckBox checkBoxSelect = (CheckBox) view.findViewById(R.id.checkBox_select);
			// The checkbox shows only in PDF mode. Each tick also calls refreshViews, which clears
			// the lists and fetches page one again; listingsSelected survives because
			// clearDataSource leaves it alone.
			checkBoxSelect.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
			checkBoxSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						if (!listingsSelected.contains(listing))
							listingsSelected.add(listing);
					} else {
						if (listingsSelected.contains(listing))
							listingsSelected.remove(listing);
					}
					refreshViews();
                }
            });
			// Set after the listener; setChecked does not fire click listeners, so restoring the
			// state does not reload.
			checkBoxSelect.setChecked(listingsSelected.contains(listing));

			((TextView) view.findViewById(R.id.textView_date)).setText(context.getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));

			Button buttonRepost = (Button) view.findViewById(R.id.button_repost);
			Button buttonCopy = (Button) view.findViewById(R.id.button_copy);
			// Exclusive listings can only be copied; others can be reposted or copied. Copy opens
			// the edit screen in COPY mode with request 27.
			if(listing.getExclusive().equals("Yes")){
                buttonRepost.setVisibility(View.GONE);
                buttonCopy.setVisibility(View.VISIBLE);
                buttonCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        intent.putExtra("encryptedId", listing.getEncryptedId());
                        intent.putExtra("copyListingID",listing.getId());
                        intent.putExtra("listingPO", listing);
                        intent.putExtra("postCircleListingFromType", "COPY");
                        startActivityForResult(intent, 27);
                    }
                });
            }else{
                buttonRepost.setVisibility(View.VISIBLE);
                buttonRepost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRepost(listing);
                    }
                });

                buttonCopy.setVisibility(View.VISIBLE);
                buttonCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        intent.putExtra("encryptedId", listing.getEncryptedId());
                        intent.putExtra("copyListingID",listing.getId());
                        intent.putExtra("listingPO", listing);
                        intent.putExtra("postCircleListingFromType", "COPY");
                        startActivityForResult(intent, 27);
                    }
                });
            }

			TextView textViewRepostDate = (TextView) view.findViewById(R.id.textView_repostDate);

			// The repost time keeps its first five characters, so 14:30:00 gives 14:30; a
			// non-empty time must have at least five.
			if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
				textViewRepostDate.setText(null);
				textViewRepostDate.setVisibility(View.GONE);
			} else {
				String repostDate = context.getString(R.string.myListings_repostedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
				textViewRepostDate.setText(StringUtil.isNullOrEmpty(listing.getTimePosted()) ? repostDate : repostDate + ", " + listing.getTimePosted().substring(0, 5));
				textViewRepostDate.setVisibility(View.VISIBLE);
			}

            // A row tap opens the detail with request 101, passing xValue only when it is
            // non-empty and not 0.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    String xVal = listing.getxValueCache();
                    if(xVal != null && !StringUtil.isNullOrEmpty(xVal) && !"0".equals(xVal)){
                        intent.putExtra("xValue", xVal);
                    }
                    intent.putExtra("fromType", "expiredSrx");
                    ((Activity)context).startActivityForResult(intent, 101);
        		}
            });

			return view;
		}
	}

    /**
     * Rows for active listings, drawn differently in normal, PDF-selection and multi-repost modes.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (null == convertView) {
                view = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            } else {
                view = convertView;
            }
            final ListingPO listing = listings.get(position);
            TextView textViewName = ((TextView) view.findViewById(R.id.textView_name));
            // The name falls back to the address when there is no project name.
            textViewName.setText(StringUtil.isNullOrEmpty(listing.getProjectName()) ? listing.getAddress() : listing.getProjectName());

            final String listingHeader = listing.getListingHeader();
            TextView txtListingTitle = ((TextView) view.findViewById(R.id.textView_listingHeader));

            txtListingTitle.setText(listingHeader);
            txtListingTitle.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
            TextView textViewWarning = (TextView) view.findViewById(R.id.textViewWarning);
            // An inaccurate listing gets a warning; for type S it is the address warning,
            // otherwise HDB 4 Rooms gets a model type text.
            if (listing.accurateInd) {
                textViewWarning.setVisibility(View.GONE);
            } else {
                textViewWarning.setVisibility(View.VISIBLE);
                if (listing.getType().toUpperCase().equals("S")) {
                    textViewWarning.setText(getString(R.string.wrong_address_warning));
                } else {

                    if (listing.getPropertyType().equals("HDB 4 Rooms")) {
                        textViewWarning.setText("Possible Wrong Model Type detected.");
                    } else {
                        textViewWarning.setText(getString(R.string.wrong_address_warning));
                    }
                }
            }

            NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imageView_photo);
            networkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    intent.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    intent.putExtra("id", listing.getId());
                    intent.putExtra("listingPO", listing);
                    intent.putExtra("taggedListingPropertyId", listing.getAgentConnectListingPropertyId());
                    intent.putExtra("noFeaturesFixturesAreasInd", listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(intent, GO_TO_POSTEDIT_LISTING);
                }
            });

            TextView listingQuality = ((TextView) view.findViewById(R.id.textView_quality));
            listingQuality.setText(listing.getQuality() + "%");

            ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar_address);
            if (!StringUtil.isNullOrEmpty(listing.getQuality())) {
                bar.setProgress(Integer.parseInt(listing.getQuality()));
                Integer progress = Integer.parseInt(listing.getQuality());
                if (progress >= 100) {
                    bar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);
                } else if (progress <= 99 && progress >= 50) {
                    bar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                } else {
                    bar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }
            VirtualTourPO virtualTourPo = listing.getVirtualTour();
            ImageView img360Photo = (ImageView) view.findViewById(R.id.img360Photo);
            if (virtualTourPo != null) {
                if (!StringUtil.isNullOrEmpty(virtualTourPo.getUrl())) {
                    networkImageView.setImageUrl(virtualTourPo.getThumbnailUrl(), mImageLoader);
                    img360Photo.setVisibility(View.VISIBLE);
                } else {
                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            networkImageView.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }
                    } else {
                        networkImageView.setDefaultImageResId(R.drawable.upload_photo);
                    }
                    img360Photo.setVisibility(View.GONE);
                }
            } else {
                img360Photo.setVisibility(View.GONE);
                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {

                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        networkImageView.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                    }

                } else {
                    networkImageView.setDefaultImageResId(R.drawable.upload_photo);
                }
            }

            RelativeLayout relativeLevel = (RelativeLayout) view.findViewById(R.id.levelLayout);
            TextView txtLevel = (TextView) view.findViewById(R.id.textView_LevelValue);
            ImageView droneView = (ImageView) view.findViewById(R.id.icon_drone);
            ImageView imgdroneView = (ImageView) view.findViewById(R.id.icon_xDroneIcon);

            if (listing.getDroneViewPOList().size() != 0) {

                if (virtualTourPo != null && !StringUtil.isNullOrEmpty(virtualTourPo.getUrl())) {
                    imgdroneView.setVisibility(View.VISIBLE);
                    droneView.setVisibility(View.GONE);
                    img360Photo.setVisibility(View.VISIBLE);
                } else {
                    imgdroneView.setVisibility(View.GONE);
                    for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                        DroneViewPO droneViewPO = listing.getDroneViewPOList().get(i);

                        if (droneViewPO.getType() == 1) {
                            if (!StringUtil.isNullOrEmpty(droneViewPO.getThumbnailUrl())) {


                                if (URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl())) {
                                    imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"), networkImageView, true);
                                } else {
                                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext()) + listing.getListingPhoto(), networkImageView, true);
                                }

                            } else {
                                networkImageView.setDefaultImageResId(R.drawable.upload_photo);
                            }
                        }
                        if (!StringUtil.isNullOrEmpty(droneViewPO.getUrl())) {
                            droneView.setVisibility(View.VISIBLE);
                            droneView.setImageResource(R.drawable.ico_listing_xdrone);
                            img360Photo.setVisibility(View.GONE);
                            imgdroneView.setVisibility(View.GONE);

                        } else {
                            droneView.setVisibility(View.GONE);
                        }
                    }


                }


                if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    relativeLevel.setVisibility(View.VISIBLE);
                    txtLevel.setText(listing.getUnitFloor());
                } else {
                    relativeLevel.setVisibility(View.GONE);
                }
            } else {
                imgdroneView.setVisibility(View.GONE);
                droneView.setVisibility(View.GONE);
                relativeLevel.setVisibility(View.GONE);

            }

            if(listing.xListingInd) {
                ImageView imgViewXListingPrice = (ImageView) view.findViewById(R.id.imageViewXListingPrice);
                imgViewXListingPrice.setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.imageViewXListingPrice).setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.textView_propertyType)).setText(listing.getPropertyType());

            TextView textView_tag = ((TextView) view.findViewById(R.id.textView_tag));
            int r = 0;
            String ss = "";
            // Tag order here differs from the past adapters: Exclusive, matched ignoring case,
            // then Unique before Standard, then Public, else Classified.
            if (listing.getExclusive().equalsIgnoreCase("Yes")) { // exclusive
                r = R.drawable.rounded_corner_listing_type_exclusive;
                ss = "Exclusive";
            } else if (listing.getAlmsUniqueListing().equals("Yes")) { // unique
                r = R.drawable.rounded_corner_listing_unique;
                ss = "Unique";
            } else if (listing.getAlmsListing().equals("Yes")) { // standard
                r = R.drawable.rounded_corner_listing_blue;
                ss = "Standard";
            } else if (!listing.getSource().equals("P") && !listing.getSource().equals("X")) { // public
                r = R.drawable.rounded_corner_listing_gray;
                ss = "Public";
            } else {
                r = R.drawable.rounded_corner_listing_classified;
                ss = "Classified";
            }
            if (StringUtil.isNullOrEmpty(ss)) {
                textView_tag.setVisibility(View.GONE);
            } else {
                textView_tag.setVisibility(View.VISIBLE);
                textView_tag.setBackgroundResource(r);
                textView_tag.setText(ss);
            }

            // The code shows when present; tapping it opens the print classified screen with
            // request 1.
            final TextView pcCode = ((TextView) view.findViewById(R.id.textView_Code));
            String strCode = listing.getPcCode();
            pcCode.setVisibility(StringUtil.isNullOrEmpty(strCode) ? View.GONE : View.VISIBLE);
            pcCode.setText(Html.fromHtml("Code :<b>" + strCode + "</b>"));
            pcCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                    intent.putExtra("fromType", "FromPostListing");
                    intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                    intent.putExtra("listingData", listing);
                    intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context) + (listing.getListingPhoto() == null ? "" : listing.getListingPhoto()).replaceAll(" ", "%20"));
                    startActivityForResult(intent, 1);
                }
            });

            //buy
            ((ImageView) view.findViewById(R.id.imageView_classified)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In this dialog the no label is on the positive button and the yes label on
                    // the negative one, so the yes button opens the print classified screen.
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this).setMessage(getString(R.string.postListing_BuyClassified)).setPositiveButton(R.string.no, null).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                            intent.putExtra("fromType", "FromPostListing");
                            intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                            intent.putExtra("listingData", listing);
                            intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context) + (listing.getListingPhoto() == null ? "" : listing.getListingPhoto()).replaceAll(" ", "%20"));
                            startActivityForResult(intent, 1);
                        }
                    }).create().show();
                }
            });

            // Buy is offered only when the listing has no code.
            TextView textView_Buy = ((TextView) view.findViewById(R.id.textView_Buy));
            if (StringUtil.isNullOrEmpty(strCode)) {
                textView_Buy.setVisibility(View.VISIBLE);
            } else {
                textView_Buy.setVisibility(View.GONE);
            }
            textView_Buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.getAlertDialogBuilder(MyListingsActivity.this).setMessage(getString(R.string.postListing_BuyClassified)).setPositiveButton(R.string.no, null).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyListingsActivity.this, CreatePrintClassifiedsActivity.class);
                            intent.putExtra("fromType", "FromPostListing");
                            intent.putExtra("encryptedListingRefId", listing.getEncryptedId());
                            intent.putExtra("listingData", listing);
                            intent.putExtra("listingImageUrl", PackageUtil.getBaseUrl(context) + (listing.getListingPhoto() == null ? "" : listing.getListingPhoto()).replaceAll(" ", "%20"));
                            startActivityForResult(intent, 1);
                        }
                    }).create().show();
                }
            });

            TextView textViewBlock = ((TextView) view.findViewById(R.id.textView_block));

            String blockStr = StringUtil.isNullOrEmpty(listing.getBlock()) ? "" : "" + (StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? getString(R.string.blk) : getString(R.string.hse)) + " " + listing.getBlock();
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                blockStr += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            if (StringUtil.isNullOrEmpty(blockStr)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                textViewBlock.setText(blockStr.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }

            TextView textViewPriceLabel = ((TextView) view.findViewById(R.id.textView_priceLabel));
            textViewPriceLabel.setText(types.get(tab) == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

            TextView txtViewPriceValue = ((TextView) view.findViewById(R.id.textView_priceValue));

            String askingPrice = listing.getAskingPrice();

            if (!StringUtil.whetherHasPrice(askingPrice)) {
                txtViewPriceValue.setText(R.string.viewToOffer);
            } else {
                askingPrice = StringUtil.isNullOrEmpty(askingPrice) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(askingPrice));
                txtViewPriceValue.setText(askingPrice);
            }

            TextView txtViewXValueValue = ((TextView) view.findViewById(R.id.textView_xValueValue));
            TextView txtViewXValueLabel = ((TextView) view.findViewById(R.id.textView_xValueLabel));

            // xValueDisplayInd must be non-null. Only 1 shows the value, and then only a non-empty
            // value other than 0, so 850000 shows as $850,000.
            if (listing.getxValueDisplayInd().equals("1")) {
                txtViewXValueValue.setText(context.getString(R.string.loading));
                txtViewXValueValue.setVisibility(View.VISIBLE);
                txtViewXValueLabel.setVisibility(View.VISIBLE);
                String xValueCache = listing.getxValueCache();

                if (!StringUtil.isNullOrEmpty(xValueCache) && !xValueCache.equals("0")) {
                    txtViewXValueValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(xValueCache)));
                } else {
                    txtViewXValueValue.setText(null);
                    txtViewXValueValue.setVisibility(View.GONE);
                    txtViewXValueLabel.setVisibility(View.GONE);
                }
            } else {
                txtViewXValueValue.setVisibility(View.GONE);
                txtViewXValueLabel.setVisibility(View.GONE);
            }

            TextView textViewSize = ((TextView) view.findViewById(R.id.textView_size));
            String strSubType = listing.getSubtype();

            String sqft = listing.getBuilt(), size = "";

            String land = listing.getLand();

            // A non-empty subtype must be a numeric string. Landed rows prefer land area (L) over built
            // area (B). Other rows show built sqft plus the StringUtil.sqftToSqm figure, both
            // formatted without decimals.
            if (!StringUtil.isNullOrEmpty(strSubType) && CommonUtil.isLanded(Integer.parseInt(strSubType))) {
                if (!StringUtil.isNullOrEmpty(land)) {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                } else if (!StringUtil.isNullOrEmpty(sqft)) {
                    size = new DecimalFormat("###,###").format(Double.parseDouble(sqft)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                }
            } else {
                if (!StringUtil.isNullOrEmpty(sqft)) {
                    double sqft2sqm = StringUtil.sqftToSqm(Double.parseDouble(sqft));
                    size = new DecimalFormat("###,###").format(Double.parseDouble(sqft)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(sqft2sqm) + " " + context.getString(R.string.sqm);
                }
            }
            textViewSize.setText(size);

            TextView textViewBedroom = ((TextView) view.findViewById(R.id.textView_bedroom));
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.setText(listing.getRooms());


            final CheckBox checkBoxSelected = (CheckBox) view.findViewById(R.id.checkBox_select);
            // PDF mode swaps the quality text and bar for the selection box.
            if (viewStatus == ViewStatus.PDF_CLICKED) {
                checkBoxSelected.setVisibility(View.VISIBLE);
                listingQuality.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
            } else {
                checkBoxSelected.setVisibility(View.GONE);
                listingQuality.setVisibility(View.VISIBLE);
                bar.setVisibility(View.VISIBLE);
            }
            // Unlike the past adapters, ticking here does not reload.
            checkBoxSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked = ((CheckBox) view).isChecked();
                    if (isChecked) {
                        if (!listingsSelected.contains(listing)) {
                            listingsSelected.add(listing);
                        }
                    } else {
                        if (listingsSelected.contains(listing)) {
                            listingsSelected.remove(listing);
                        }
                    }
                }
            });
            checkBoxSelected.setChecked(listingsSelected.contains(listing));

            TextView txtViewExpirostetedDate = ((TextView) view.findViewById(R.id.textView_date));
            txtViewExpirostetedDate.setText(context.getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy"));


            Button repostBtn = (Button) view.findViewById(R.id.button_repost);
            repostBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRepost(listing);
                }
            });
            TextView textViewRepostedDate = ((TextView) view.findViewById(R.id.textView_repostDate));
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                textViewRepostedDate.setText(null);
                textViewRepostedDate.setVisibility(View.GONE);
            } else {
                String snapShotIn = context.getString(R.string.myListings_repostedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
                textViewRepostedDate.setText(StringUtil.isNullOrEmpty(listing.getTimePosted()) ? snapShotIn : snapShotIn + ", " + listing.getTimePosted().substring(0, 5));
                textViewRepostedDate.setVisibility(View.VISIBLE);
            }


            View lineSeparator = view.findViewById(R.id.lineSeparator);
            TextView textViewAutoRepost = (TextView) view.findViewById(R.id.textViewAutoRepost);

            // Marks where auto repost stops: with more than 10 rows the line follows row index 9,
            // the tenth row, otherwise the last row. Example: 12 rows mark index 9; 4 rows mark
            // index 3.
            if (listings.size() > 10) {
                if (position == 9) {
                    lineSeparator.setVisibility(View.VISIBLE);
                    textViewAutoRepost.setVisibility(View.VISIBLE);
                } else {
                    lineSeparator.setVisibility(View.GONE);
                    textViewAutoRepost.setVisibility(View.GONE);
                }

            } else {
                if (listings.size() - 1 == (position)) {
                    lineSeparator.setVisibility(View.VISIBLE);
                    textViewAutoRepost.setVisibility(View.VISIBLE);
                } else {
                    lineSeparator.setVisibility(View.GONE);
                    textViewAutoRepost.setVisibility(View.GONE);
                }

            }


            // A row tap opens the detail with request 101, passing the display flag and, when
            // non-empty and not 0, the value.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListingDetailViewActivity.class);
                    intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    intent.putExtra("encryptedId", listing.getEncryptedId());
                    intent.putExtra("showXValue", listing.getxValueDisplayInd());
                    String xValueCache = listing.getxValueCache();
                    if (xValueCache != null && !StringUtil.isNullOrEmpty(xValueCache) && !"0".equals(xValueCache)) {
                        intent.putExtra("xValue", xValueCache);
                    }
                    intent.putExtra("fromType", "activeSrx");
                    intent.putExtra("Caller", "MyListingsActivity");
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            });


            final CheckBox checkBoxRepostSelector = (CheckBox) view.findViewById(R.id.cbRepostSelector);
            // Multi-repost mode shows the selector, hides the repost button and dates, and makes
            // the whole row toggle the selector.
            if (viewStatus == ViewStatus.MULTI_REPOST) {
                //show repost checkbox and selector
                checkBoxRepostSelector.setVisibility(View.VISIBLE);
                checkBoxRepostSelector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isChecked = ((CheckBox) view).isChecked();
                        if (isChecked) {
                            if (!listingsSelectedForRepost.contains(listing)) {
                                listingsSelectedForRepost.add(listing);
                            }
                        } else {
                            if (listingsSelectedForRepost.contains(listing)) {
                                listingsSelectedForRepost.remove(listing);
                            }
                        }
                        updateBottomBarRepostCount();
                    }
                });
                checkBoxRepostSelector.setChecked(listingsSelectedForRepost.contains(listing));

                //hide repost button, repost date, expiry date, and image_detail
                repostBtn.setVisibility(View.GONE);
                textViewRepostedDate.setVisibility(View.GONE);
                txtViewExpirostetedDate.setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageView_detail)).setVisibility(View.GONE);

                //row click toggles the repost checkbox instead of opening the detail
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // toggle alone does not fire the click listener, so callOnClick runs it to
                        // update the selection and the button count.
                        CheckBox toggler = ((CheckBox) view.findViewById(R.id.cbRepostSelector));
                        toggler.toggle();
                        toggler.callOnClick();
                    }
                });
            } else {
                checkBoxRepostSelector.setVisibility(View.GONE);
            }

            return view;
        }

		public List<ListingPO> getListings() {
			return listings;
		}

    }

    /**
     * Rows for taken-off listings, with the same layout and rules as the expired rows and fromType
     * takenOffSrx.
     */
    private class PastTakenOffSrxRowAdapter extends SimpleBaseAdapter {

        private Context context;
        private List<ListingPO> listings;

        public PastTakenOffSrxRowAdapter(Context context, List<ListingPO> listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getCount() {
            return listings == null ? 0 : listings.size();
        }

        public List<ListingPO> getListings() {
            return listings;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(context, R.layout.my_listings_active_srx_row, null);
            }
            final ListingPO listing = listings.get(position);

            ((TextView) view.findViewById(R.id.textView_name)).setText(listing.getProjectName());

            String listingHeaderString = listing.getListingHeader();

            TextView listingHeader = (TextView) view.findViewById(R.id.textView_listingHeader);
            listingHeader.setText(listingHeaderString);

            if (StringUtil.isNullOrEmpty(listingHeaderString)) {
                listingHeader.setVisibility(View.GONE);
            } else {
                listingHeader.setVisibility(View.VISIBLE);
            }

            ((TextView) view.findViewById(R.id.textView_quality)).setText(listing.getQuality() + "%");
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar_address);


            if (!(StringUtil.isNullOrEmpty(listing.getQuality()))) {
                pb.setProgress(Integer.parseInt(listing.getQuality()));
                Integer quality = Integer.parseInt(listing.getQuality());
                if (quality >= 100) {
                    pb.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.DARKEN);

                } else if (quality <= 99 && quality >= 50) {
                    pb.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
                } else {
                    pb.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);
                }
            }

            NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.imageView_photo);
            VirtualTourPO virtualTour = listing.getVirtualTour();

            ImageView img360Photo = (ImageView) view.findViewById(R.id.img360Photo);

            // Logs the tour URL and photo flag to stdout for each row drawn.
            System.out.println("PastTakenOff " + (virtualTour == null ? null : virtualTour.getUrl()) + " isUserUploadedListingPhoto " + listing.getIsUserUploadedListingPhoto());

            if (virtualTour != null) {

                if (!StringUtil.isNullOrEmpty(virtualTour.getUrl())) {

                    photo.setImageUrl(virtualTour.getThumbnailUrl(), mImageLoader);

                    img360Photo.setVisibility(View.VISIBLE);

                } else {

                    img360Photo.setVisibility(View.GONE);

                    if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                        if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                            photo.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                        }
                    } else {
                        photo.setDefaultImageResId(R.drawable.upload_photo);
                    }

                }

            } else {
                img360Photo.setVisibility(View.GONE);

                if (listing.getIsUserUploadedListingPhoto() != null && listing.getIsUserUploadedListingPhoto()) {
                    if (!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                        photo.setImageUrl(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), mImageLoader);
                    }
                } else {
                    photo.setDefaultImageResId(R.drawable.upload_photo);
                }
            }


            RelativeLayout levelLayout;


            levelLayout = (RelativeLayout) view.findViewById(R.id.levelLayout);

            TextView txt_levelValue;

            txt_levelValue = (TextView) view.findViewById(R.id.textView_LevelValue);


            ImageView iconDrone = (ImageView) view.findViewById(R.id.icon_drone);
            ImageView xDroneIcon = (ImageView) view.findViewById(R.id.icon_xDroneIcon);

            if (listing.getDroneViewPOList().size() != 0) {
                if (virtualTour != null && !StringUtil.isNullOrEmpty(virtualTour.getUrl())) {
                    xDroneIcon.setVisibility(View.VISIBLE);
                    img360Photo.setVisibility(View.VISIBLE);
                    iconDrone.setVisibility(View.GONE);

                } else {
                    xDroneIcon.setVisibility(View.GONE);

                    for (int i = 0; i < listing.getDroneViewPOList().size(); i++) {
                        DroneViewPO u = listing.getDroneViewPOList().get(i);
                        if (u.getType() == 1) {
                            if (!StringUtil.isNullOrEmpty(u.getThumbnailUrl())) {

                                if (URLUtil.isHttpUrl(u.getThumbnailUrl()) || URLUtil.isHttpsUrl(u.getThumbnailUrl())) {

                                    imageLoader.DisplayImage((u.getThumbnailUrl().replaceAll(" ", "%20")), photo, true);

                                } else {

                                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(MMApplicationContext.getContext())
                                            + listing.getListingPhoto(), photo, true);
                                }


                            } else {
                                photo.setDefaultImageResId(R.drawable.upload_photo);
                            }

                        }
                        if (!StringUtil.isNullOrEmpty(u.getUrl())) {
                            iconDrone.setVisibility(View.VISIBLE);
                            iconDrone.setImageResource(R.drawable.ico_listing_xdrone);
                            img360Photo.setVisibility(View.GONE);
                            xDroneIcon.setVisibility(View.GONE);
                        } else {
                            iconDrone.setVisibility(View.GONE);
                        }
                    }
                }
                if (!StringUtil.isNullOrEmpty(listing.getUnitFloor())) {
                    levelLayout.setVisibility(View.VISIBLE);
                    txt_levelValue.setText(listing.getUnitFloor());
                } else {
                    levelLayout.setVisibility(View.GONE);
                }
            } else {
                xDroneIcon.setVisibility(View.GONE);
                iconDrone.setVisibility(View.GONE);

                levelLayout.setVisibility(View.GONE);
            }

            photo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent goToPostEdit = new Intent(context, SrxCirclesPostEditListingActivity.class);
                    goToPostEdit.putExtra("postCircleListingFromType", "MEDIA_EDIT");
                    goToPostEdit.putExtra("id", listing.getId());
                    goToPostEdit.putExtra("listingPO",listing);
                    goToPostEdit.putExtra("taggedListingPropertyId",listing.getAgentConnectListingPropertyId());
                    goToPostEdit.putExtra("noFeaturesFixturesAreasInd",listing.noFeaturesFixturesAreasInd);
                    ((Activity) context).startActivityForResult(goToPostEdit, GO_TO_POSTEDIT_LISTING);

                }
            });

            TextView tag = (TextView) view.findViewById(R.id.textView_tag);

            String source = listing.getSource();
            String tagText;
            int rounedCorner;
            if (listing.getExclusive().equals("Yes")) {
                tagText = "Exclusive";
                rounedCorner = R.drawable.rounded_corner_listing_type_exclusive;
            } else if (listing.getAlmsListing().equals("Yes")) {
                tagText = "Standard";
                rounedCorner = R.drawable.rounded_corner_listing_blue;
            } else if (listing.getAlmsUniqueListing().equals("Yes")) {
                tagText = "Unique";
                rounedCorner = R.drawable.rounded_corner_listing_unique;
            } else if (source.equals("P") || source.equals("X")) {
                tagText = "Classified";
                rounedCorner = R.drawable.rounded_corner_listing_classified;
            } else {
                tagText = "Public";
                rounedCorner = R.drawable.rounded_corner_listing_gray;
            }

            if (StringUtil.isNullOrEmpty(tagText)) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setBackgroundDrawable(context.getResources().getDrawable(rounedCorner));
                tag.setText(tagText);
            }

            ((TextView) view.findViewById(R.id.textView_Code)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.imageView_classified)).setVisibility(View.GONE);

            TextView priceView;
            TextView block = (TextView) view.findViewById(R.id.textView_block);
            String address = "";
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                address += (StringUtil.isNullOrEmpty(listing.getSubtype()) || !CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? getString(R.string.blk) : getString(R.string.hse)) + " " + listing.getBlock();
            }
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                address += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            // INVISIBLE keeps the block line's space here, where the other adapters use GONE.
            if (StringUtil.isNullOrEmpty(address)) {
                block.setText(null);
                block.setVisibility(View.INVISIBLE);
            } else {
                block.setText(address.trim());
                block.setVisibility(View.VISIBLE);
            }

            priceView = (TextView) view.findViewById(R.id.textView_priceLabel);
            priceView.setText((types.get(tab) == Type.SALE) ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));

            priceView = (TextView) view.findViewById(R.id.textView_priceValue);
            String price = listing.getAskingPrice();
            if(!StringUtil.whetherHasPrice(price)){
                priceView.setText(R.string.viewToOffer);
            }else{
                priceView.setText(StringUtil.isNullOrEmpty(price) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(price)));
            }


            TextView xValueValueView = (TextView) view.findViewById(R.id.textView_xValueValue);
            TextView xValueLabelView = (TextView) view.findViewById(R.id.textView_xValueLabel);
            xValueValueView.setText(context.getString(R.string.loading));

            xValueValueView.setVisibility(View.VISIBLE);
            xValueLabelView.setVisibility(View.VISIBLE);

            String xValue = listing.getxValueCache();
            if (StringUtil.isNullOrEmpty(xValue) || xValue.equals("0")) {
                xValueValueView.setText(null);
                xValueValueView.setVisibility(View.INVISIBLE);
                xValueLabelView.setVisibility(View.INVISIBLE);
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("$###,###,###");
                xValueValueView.setText(decimalFormat.format(Double.parseDouble(xValue)));
            }

            TextView size = (TextView) view.findViewById(R.id.textView_size);
            String subtype = listing.getSubtype();
            String built = listing.getBuilt();
            String land = listing.getLand();
            String sizeText = "";

            // A non-empty subtype must parse as an integer, as in the address.
            // Landed homes prefer land area over built area and mark which one is shown.
            if (!StringUtil.isNullOrEmpty(subtype) && CommonUtil.isLanded(Integer.parseInt(subtype))) {
                if (!StringUtil.isNullOrEmpty(land)) {
                    sizeText += new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
                } else if (!StringUtil.isNullOrEmpty(built)) {
                    sizeText += new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
                }
            } else {
                if (!StringUtil.isNullOrEmpty(built)) {
                    sizeText += new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);
                }
            }
            size.setText(sizeText);

            TextView bedroom = (TextView) view.findViewById(R.id.textView_bedroom);
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                bedroom.setVisibility(View.INVISIBLE);
            } else {
                bedroom.setVisibility(View.VISIBLE);
            }
            ((TextView) view.findViewById(R.id.textView_bedroom)).setText(listing.getRooms());

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_select);
            checkBox.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        if (!listingsSelected.contains(listing)) {
                            listingsSelected.add(listing);
                        }
                    } else {
                        if (listingsSelected.contains(listing)) {
                            listingsSelected.remove(listing);
                        }
                    }
                    refreshViews();
                }

            });
            checkBox.setChecked(listingsSelected.contains(listing));

            TextView dateExp = (TextView) view.findViewById(R.id.textView_date);
            String dateExpText = context.getString(R.string.myListings_expiryOn)
                    + " "
                    + DateUtil.convert(
                    DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "dd MMM yyyy");
            dateExp.setText(dateExpText);

            Button repostButton = (Button) view.findViewById(R.id.button_repost);
            Button copyButton = (Button) view.findViewById(R.id.button_copy);

            if (listing.getExclusive().equals("Yes")) {

                repostButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.VISIBLE);

                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToCopyPost = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        goToCopyPost.putExtra("encryptedId", listing.getEncryptedId());
                        goToCopyPost.putExtra("copyListingID", listing.getId());
                        goToCopyPost.putExtra("listingPO", listing);
                        goToCopyPost.putExtra("postCircleListingFromType", "COPY");
                        startActivityForResult(goToCopyPost, 27);
                    }
                });
            } else {
                repostButton.setVisibility(View.VISIBLE);
                repostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRepost(listing);
                    }
                });

                copyButton.setVisibility(View.VISIBLE);
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToCopyPost = new Intent(context, SrxCirclesPostEditListingActivity.class);
                        goToCopyPost.putExtra("encryptedId", listing.getEncryptedId());
                        goToCopyPost.putExtra("copyListingID", listing.getId());
                        goToCopyPost.putExtra("listingPO", listing);
                        goToCopyPost.putExtra("postCircleListingFromType", "COPY");
                        startActivityForResult(goToCopyPost, 27);
                    }
                });
            }

            TextView repostDate = (TextView) view.findViewById(R.id.textView_repostDate);
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                repostDate.setText(null);
                repostDate.setVisibility(View.GONE);
            } else {
                String repostDateText = context.getString(R.string.myListings_repostedOn)
                        + " "
                        + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "dd MMM yyyy");
                if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
                    repostDateText += ", " + listing.getTimePosted().substring(0, 5);
                }
                repostDate.setText(repostDateText);
                repostDate.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToDetail = new Intent(context, ListingDetailViewActivity.class);
                    goToDetail.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
                    goToDetail.putExtra("encryptedId", listing.getEncryptedId());
                    String xValue = listing.getxValueCache();
                    if (xValue != null && !StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
                        goToDetail.putExtra("xValue", xValue);
                    }
                    goToDetail.putExtra("fromType", "takenOffSrx");
                    ((Activity) context).startActivityForResult(goToDetail, 101);
                }
            });
            return view;

        }
    }
	
	/**
	 * Rows for completed transactions; a row tap turns refresh off and opens the detail with
	 * request 101.
	 */
	private class TransactionSrxRowAdapter extends SimpleBaseAdapter {
		private Context context;
		private List<ListingPO> listings;
		public TransactionSrxRowAdapter(Context context,
				List<ListingPO> listings) {
			this.context = context;
			this.listings = listings;
		}
		@Override
		public int getCount() {
			return listings == null ? 0 : listings.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = View.inflate(context, R.layout.my_listings_transaction_srx_row, null);
			} else {
				view = convertView;
			}
			final ListingPO listing = listings.get(position);
			((TextView) view.findViewById(R.id.textView_name)).setText(listing.getProjectName());
			String listingHeader = listing.getListingHeader();
			TextView textView_listingHeader = ((TextView)view.findViewById(R.id.textView_listingHeader));
			textView_listingHeader.setText(listingHeader);
			textView_listingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
			
			//show 360 photo thumnail
			NetworkImageView imageView_photo = (NetworkImageView) view.findViewById(R.id.imageView_photo);				
			VirtualTourPO thumbnail = listing.getVirtualTour();			
			ImageView img360Photo = (ImageView) view.findViewById(R.id.img360Photo);
			if(thumbnail !=null){
				
				if(!StringUtil.isNullOrEmpty(thumbnail.getUrl())){
					imageView_photo.setImageUrl(thumbnail.getThumbnailUrl(), MyListingsActivity.this.mImageLoader);
					img360Photo.setVisibility(View.VISIBLE);
				}else{
					if(listing.getIsUserUploadedListingPhoto() == null || !listing.getIsUserUploadedListingPhoto()){
						imageView_photo.setDefaultImageResId(R.drawable.upload_photo);
					}else{
						if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {	
							String imgURL = PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"); //encode spaces in the URL
							imageView_photo.setImageUrl(imgURL, MyListingsActivity.this.mImageLoader);
						}
					}
					img360Photo.setVisibility(View.GONE);
				}
			} else {
				img360Photo.setVisibility(View.GONE);
				if(listing.getIsUserUploadedListingPhoto() == null || !listing.getIsUserUploadedListingPhoto()){
					imageView_photo.setImageResource(R.drawable.upload_photo);
				}else{
					if(!StringUtil.isNullOrEmpty(listing.getListingPhoto())) {	
						String imgURL = PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"); //encode spaces in the URL
						imageView_photo.setImageUrl(imgURL, MyListingsActivity.this.mImageLoader);
					}
				}
			}
			
			ImageView imageView_tag = ((ImageView) view.findViewById(R.id.imageView_tag));
			// Type r shows the rented tag; any other type shows the sold tag.
			if ("r".equalsIgnoreCase(listing.getType())) {
				imageView_tag.setImageResource(R.drawable.tag_transaction_rented);
			} else {
				imageView_tag.setImageResource(R.drawable.tag_transaction_sold);
			}
			
			((TextView) view.findViewById(R.id.textView_propertyType)).setText(listing.getPropertyType());
			
			TextView textView_tag = ((TextView) view.findViewById(R.id.textView_tag));
			String tag = listing.getExclusive();
			// The text tag shows only for exclusive listings.
			if (StringUtil.isNullOrEmpty(tag) || !tag.equalsIgnoreCase("Yes")) {
				textView_tag.setVisibility(View.GONE);
			} else {
				textView_tag.setVisibility(View.VISIBLE);
			}
			
			TextView textView_block = (TextView) view.findViewById(R.id.textView_block);
			String block = ""; 
			if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
				block += getString(!StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? R.string.hse : R.string.blk) + " "+listing.getBlock();
			}
			if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
				block += " #"+listing.getUnitFloor()+"-"+listing.getUnitNumber();
			}
			if (StringUtil.isNullOrEmpty(block)) {
				textView_block.setText(null);
				textView_block.setVisibility(View.GONE);
			} else {
				textView_block.setText(block.trim());
				textView_block.setVisibility(View.VISIBLE);
			}
			
			((TextView) view.findViewById(R.id.textView_priceLabel)).setText(getString(types.get(tab) == Type.SALE ? R.string.myListings_forSale : R.string.myListings_forRent));
			String askingPrice = listing.getAskingPrice();
			
			if(!StringUtil.whetherHasPrice(askingPrice)) {
				((TextView) view.findViewById(R.id.textView_priceValue)).setText(R.string.viewToOffer);
			} else {
				((TextView) view.findViewById(R.id.textView_priceValue)).setText(StringUtil.isNullOrEmpty(askingPrice) ? null : 
					new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(askingPrice)));
			}
			
			TextView textView_xValueValue = (TextView) view.findViewById(R.id.textView_xValueValue);
			TextView textView_xValueLabel = (TextView) view.findViewById(R.id.textView_xValueLabel);
			textView_xValueValue.setText(context.getString(R.string.loading));
			textView_xValueValue.setVisibility(View.VISIBLE);
			textView_xValueLabel.setVisibility(View.VISIBLE);
			String xValue = listing.getxValueCache();
			if(StringUtil.isNullOrEmpty(xValue) || xValue.equals("0")) {
				textView_xValueValue.setText(null);
				textView_xValueValue.setVisibility(View.INVISIBLE);
				textView_xValueLabel.setVisibility(View.INVISIBLE);
			} else {
				xValue = new DecimalFormat("$###,###,###").format(Double.parseDouble(xValue));
				textView_xValueValue.setText(xValue);
			}
			
			TextView textView_size = ((TextView) view.findViewById(R.id.textView_size));
			String sizeText = "";
			String subtype = listing.getSubtype(), built = listing.getBuilt(), land = listing.getLand();
			if(!StringUtil.isNullOrEmpty(subtype) && CommonUtil.isLanded(Integer.parseInt(subtype))) {
				if(StringUtil.isNullOrEmpty(land)) {
					if(!StringUtil.isNullOrEmpty(built)) {
						sizeText = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.b) + ")";
					}
				} else {
					sizeText = new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")";
				}
			} else {
				if(!StringUtil.isNullOrEmpty(built)) {
					sizeText = new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / " +
							new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm);
				}
			}
			textView_size.setText(sizeText);
			
			TextView textView_bedroom = ((TextView) view.findViewById(R.id.textView_bedroom));
			String bedroomText = listing.getRooms();
			if (StringUtil.isNullOrEmpty(bedroomText) || "0".equals(bedroomText)) {
				textView_bedroom.setVisibility(View.GONE);
			} else {
				textView_bedroom.setVisibility(View.VISIBLE);
			}
			textView_bedroom.setText(bedroomText);
			
			// Copy opens the edit screen in COPY mode with request 27.
			Button btnCircles=(Button)view.findViewById(R.id.btnCopy);
			btnCircles.setVisibility(View.VISIBLE);
			btnCircles.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent _intent=new Intent(context,SrxCirclesPostEditListingActivity.class);
					_intent.putExtra("encryptedId", listing.getEncryptedId());	
					_intent.putExtra("copyListingID", listing.getId());
					_intent.putExtra("listingPO", listing);
					_intent.putExtra("postCircleListingFromType", "COPY");	
					startActivityForResult(_intent,27);
				}
			});
			
			Button button_repost = (Button) view.findViewById(R.id.button_repost);
			button_repost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickRepost(listing);
				}
			});
			// The repost button is wired but kept hidden on transaction rows.
			button_repost.setVisibility(View.GONE);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ListingDetailViewActivity.class);
					intent.putExtra("listingType", listing.getListingType() == null ? "" : listing.getListingType());
					intent.putExtra("encryptedId", listing.getEncryptedId());
					String showXValue = listing.getxValueDisplayInd();
					intent.putExtra("showXValue", StringUtil.isNullOrEmpty(showXValue) ? "0" : showXValue);
					intent.putExtra("xValue", listing.getxValueCache());
					intent.putExtra("fromType", "transactionSrx");
					// Turned off before the detail opens, so a later search redraw does not
					// reparse.
					refresh = false;
					((Activity)context).startActivityForResult(intent, 101);
				}
			});
			
			return view;
		}
		
		public List<ListingPO> getListings() {
			return listings;
		}
	}
	
	/**
	 * Single title row above the active rows; title and select-all box show only in PDF mode.
	 */
	private class ActiveSrxTitleAdapter extends SimpleBaseAdapter {
		private Context context;
		private String title;
		public ActiveSrxTitleAdapter(Context context, String title) {
			super();
			this.context = context;
			this.title = title;
		}
		@Override
		public int getCount() {
			return 1;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View titleView;
			if (convertView == null) {
				titleView = View.inflate(context, R.layout.my_listings_active_srx_title, null);
			} else {
				titleView = convertView;
			}
			TextView textView_title = (TextView) titleView.findViewById(R.id.textView_title);
			textView_title.setText(title);
			textView_title.setVisibility(viewStatus == ViewStatus.PDF_CLICKED ? View.VISIBLE : View.GONE);
			
			CheckBox checkBox_select_title = (CheckBox) titleView.findViewById(R.id.checkBox_select_title);
			// The select-all box needs the tab+srx section, a non-empty list and PDF mode. Ticking
			// copies every loaded row into the selection, and unticking clears it.
			if (adapter == null || adapter.findSection(tab+"srx") == null) {
				checkBox_select_title.setVisibility(View.GONE);
			} else {
				final List<ListingPO> listingsAll = ((ActiveSrxRowAdapter) adapter.findSection(tab+"srx").getContentAdapter()).getListings();
				checkBox_select_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean checked = ((CheckBox)v).isChecked();
						if (checked) {
							listingsSelected.clear();
							listingsSelected.addAll(listingsAll);
						} else {
							listingsSelected.clear();
						}
						adapter.notifyDataSetChanged();
					}
				});
				// Shown ticked when the selection size equals the loaded row count, such as 25 of
				// 25.
				checkBox_select_title.setChecked(listingsAll != null && listingsAll.size() == listingsSelected.size());
				checkBox_select_title.setVisibility(listingsAll == null || listingsAll.size() == 0 || viewStatus != ViewStatus.PDF_CLICKED ? View.GONE : View.VISIBLE);
			}
			return titleView;
		}
	}
}
