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

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    public static final int FROMTYPE_KEY_CLASSIFIED=4;
    private String subscriptionType;
    ProgressBar pbProgressBar;
    private ImageLoader imageLoader=new ImageLoader(MMApplicationContext.getContext());
    private RequestQueue mRequestQueue;
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private ObjectMapper mapper;

    public static final String TAB_ACTIVE = "active";
    public static final String TAB_DRAFT = "draft";
    public static final String TAB_PAST = "past";
    public static final String TAB_TRANSACTION = "transaction";
    public static final String SRX_DRAFT = "V";
    public static final String CEA_DRAFT = "X";
    public static final String EXPIRED = "Expired";
    public static final String TAKEN_OFF = "TakenOff";
    private JSONObject jsonActive;
    private JSONObject jsonDraft;
    private JSONObject jsonCEADraft;
    private JSONObject jsonPast;
    private JSONObject jsonTransaction;
    private JSONArray listIDJsons;
    private String tab;
    private String sub_tab;
    private String past_tab;
    private Map<String, Type> types;
    private Map<String, String> sortOptions;
    private ViewStatus viewStatus;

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
    List<UnsubmittedCeaFormPO> exclusiveListings = new ArrayList<UnsubmittedCeaFormPO>();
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

    private int GO_TO_POSTEDIT_LISTING = 100;
    private SortableAdapter adapter;
    private ImageView searchButton;
    LinearLayout searchBoxLayout;
    private SortPickerDialog sortPickerDialog;

    private boolean refresh = true;

    private final List<ListingPO> listingsSelectedForRepost = new ArrayList<ListingPO>();
    private int inEditMode = 0;
    private int counter = 0;
    private ImageView imgViewInfo;
    private boolean isMultiSelectMode = false;
    private LinearLayout layoutBottomRepostBar;
    private Button btnBottomRepost;
    private Button btnBottomCancel;
    private LinearLayout layoutTopTabs;
    private LinearLayout layoutDraftSubHeader;
    /**
     * Chooses which half, sale or rent, of a tab's listings is kept and shown.
     */
    private enum Type {
        SALE,
        RENT
    }

    private enum ViewStatus {
        DEFAULT,
        PDF_CLICKED,
        MULTI_REPOST;
    }

    @Override
    void getParametersFromIntent() {
        tab = getIntent().getStringExtra("tab");
    }

    @Override
    void setViews() {
        subscriptionType = UserDao.getSubscriptionType(this);

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code must be set before the activity finishes, or the caller will not
                // receive it.
                setResult(5);
                MyListingsActivity.this.onBackPressed();
            }
        });

        // The "tab" extra may be missing, so it defaults to the active tab. The equals calls below
        // and in the request callback rely on tab, sub_tab and past_tab never being null.
        if (StringUtil.isNullOrEmpty(MyListingsActivity.this.tab)) {
            MyListingsActivity.this.tab = TAB_ACTIVE;
        }
        // The draft sub-tab starts on SRX drafts, and the past sub-tab starts on expired listings.
        if (StringUtil.isNullOrEmpty(sub_tab)) {
            sub_tab = SRX_DRAFT;
        }
        if (StringUtil.isNullOrEmpty(past_tab)) {
            past_tab = EXPIRED;
        }

        // Every tab starts on the SALE side with newest-first sorting. Each tab keeps its own
        // entry so switching tabs does not reset another tab's choice.
        types = new HashMap<String, Type>();
        types.put(TAB_ACTIVE, Type.SALE);
        types.put(TAB_DRAFT, Type.SALE);
        types.put(TAB_PAST, Type.SALE);
        types.put(TAB_TRANSACTION, Type.SALE);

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


        // The empty view appears whenever the adapter has no rows, including while lists are
        // cleared before a reload.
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

        actionBar.setActionItems(generateActionBarItems());
        actionBar.drawActionBar();
        actionBar.setVisibility(View.VISIBLE);

        refreshViewsBeforeDataSourceLoaded(true);

        // search Button listener
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This clears the same lists as clearDataSource, but it keeps the current Volley
                // queue and image cache.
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

                // The adapter is notified while it still exists so the list redraws empty. It is
                // then dropped so the search result gets a fresh adapter.
                if (MyListingsActivity.this.adapter != null) {
                    MyListingsActivity.this.adapter.notifyDataSetChanged();
                }

                adapter = null;
                searchByKeywords(true);
                UIUtil.hideKeyboard(MyListingsActivity.this);
            }

        });

        if(tab.equals(TAB_DRAFT)){
            layoutDraftSubHeader.setVisibility(View.VISIBLE);
            textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
            textViewSRXListing.setBackgroundResource(0);
        }else{
            layoutDraftSubHeader.setVisibility(View.GONE);
        }

        // For Volley image loading
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mImageLoader = new com.android.volley.toolbox.ImageLoader(this.mRequestQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
            // LruCache here does not override sizeOf, so 10 is an entry count: at most 10 bitmaps
            // are held, whatever their size.
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        // Must stay after the Volley queue is created above, because clearDataSource clears that
        // queue's cache.
        refreshViews();
    }

    private void showSuccessfulDialog() {
        final Dialog dialog = new Dialog(MyListingsActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ranking_listing_layout);

        // The window attributes are copied first and only width and height are overridden, so the
        // dialog fills the screen and keeps its other settings.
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
     * Empties every list and the image cache, then reloads the current tab and refreshes the
     * listing counts.
     */
    private void refreshViews() {
        clearDataSource();
        refreshViews(true, true);
    }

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

        // This dereferences mRequestQueue without a null check, so clearDataSource may only run
        // after setViews has created the queue. That is why refreshViews() is called last in
        // setViews.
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


    private void clearSearchView() {
        textViewKeyWord.setText("");
       // The keyword box is hidden only on the CEA draft sub-tab. Every other tab or sub-tab shows
       // it, with the text cleared.
       if(!(tab.equals(TAB_DRAFT) && sub_tab.equals(CEA_DRAFT))){
            searchBoxLayout.setVisibility(View.VISIBLE);
        } else {
           searchBoxLayout.setVisibility(View.GONE);
       }
    }

    /**
     * With loadData, this fetches the current tab from the server and stores the reply by tab.
     * Without it, only the views are redrawn from data already held.
     */
    private void refreshViews(final boolean loadData, final boolean refreshListingQuantity) {
        if (loadData) {
            // The adapter is dropped before loading so the rows are rebuilt from the new response
            // rather than reused.
            adapter = null;
            // The null checks allow this to run even when the queue or progress bar has not been
            // set up yet.
            if(mRequestQueue != null)
                mRequestQueue.getCache().clear();
            if(pbProgressBar != null)
                pbProgressBar.setVisibility(View.VISIBLE);

            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", generateParameters(true), generateKey(),
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject response) throws Exception {
                            // The tab and sub_tab fields are read when the response arrives, not
                            // when the request was sent. If the user switches tab while a request
                            // is in flight, the reply is stored under the newly selected tab.
                            if (tab.equals(TAB_ACTIVE)) {
                                jsonActive = response;
                            } else if (tab.equals(TAB_DRAFT)) {
                                // Drafts are kept per sub-tab: CEA_DRAFT ("X") replies go to
                                // jsonCEADraft, and anything else, including SRX_DRAFT ("V"), goes
                                // to jsonDraft.
                                if (sub_tab.equals(CEA_DRAFT))
                                    jsonCEADraft = response;
                                else
                                    jsonDraft = response;
                            } else if (tab.equals(TAB_PAST)) {
                                jsonPast = response;
                            } else if (tab.equals(TAB_TRANSACTION)) {
                                jsonTransaction = response;
                                // The lists are emptied before refilling so a repeated load
                                // replaces the rows instead of appending duplicates.
                                saleTransactions.clear();
                                rentTransactions.clear();
                                // The transaction split is chosen by types.get(tab), and setViews
                                // maps every tab to SALE. With that map, only sale rows are copied
                                // here and rentTransactions stays empty until this tab's entry is
                                // changed to RENT. JSONObject.getString throws if the
                                // "Transaction" key is absent, and handleResponse lets that
                                // exception propagate.
                                List<ListingResultPO2> listingListingResultPO2s = new Gson().fromJson(jsonTransaction.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                                }.getType());
                                // Gson returns null when the "Transaction" value is JSON null, so
                                // the loop is skipped and both lists stay empty.
                                if (listingListingResultPO2s != null) {
                                    for (ListingResultPO2 listingResultPO2 : listingListingResultPO2s) {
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

                            // True marks that fresh data arrived. The caller's
                            // refreshListingQuantity flag is passed through unchanged.
                            refreshViewsAfterDataSourceLoaded(true, refreshListingQuantity);
                        }
                    })
                    .setCloseWhenError(false)
                    .setShowProgressBar(false)
                    .execute();

        } else {
            // Without a reload, the rows already held in the lists are redrawn as they are.
            refreshViewsAfterDataSourceLoaded(false, refreshListingQuantity);
        }
    }



    private class SortableAdapter extends MultiSectionsAdapter2 {
        public SortableAdapter(final Context context) {
            super(context);
        }


    }
}
