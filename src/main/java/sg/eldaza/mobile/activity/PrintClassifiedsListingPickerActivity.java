/*
 * Lets the user pick how a print classified is started: from one of their active listings, from a
 * new listing, from a sold or rented transaction, or by rebooking a past one. The screen has two
 * states: CHOOSE_SOURCE shows the source options, and SOURCE_OF_LISTING shows Sale and Rent tabs,
 * each with a paged list. refreshTitleBar, refreshSources and refreshListings redraw the screen
 * from the shared fields stateSelected, type and sortOption. loadListings adds each fetched page
 * of 25 to listingsSale or listingsRent and then runs a callback that redraws. The inner adapter
 * draws each listing, and onActivityResult sends the results of the child screens onward.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.comparator.ListingPoComparators;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements SortPickerDialog.Actions so that the sort dialog built in refreshListings can report
 * the chosen key back through onSortOptionSelected.
 */
public class PrintClassifiedsListingPickerActivity extends BaseActivity implements SortPickerDialog.Actions {
        
    /**
     * Request code used when a listing row is tapped; in onActivityResult, result 6 or 22 makes
     * this screen finish with RESULT_CANCELED.
     */
    public static final int REQUEST_CREATE_FROM_LISTING = 8;
    /**
     * Request code for the create screen that is opened after a new listing comes back from the
     * editor; any result other than 1 cancels and finishes this screen.
     */
    public static final int REQUEST_CREATE = 0;
    /**
     * Both the sold-transaction picker and the rebook picker use this code. onActivityResult has
     * no branch for it, so whatever they return leaves this screen as it is.
     */
    public static final int REQUEST_CREATE_SOLD_CLASSIFIED = 3;

    /**
     * Request code for the listing editor; onActivityResult handles its results 1, 5 and 3.
     */
    private static final int CREATE_PRINT_CLASSIFIED = 2;
    
    private ImageView imageViewBack;
    private TextView textViewTitle;
    private ViewGroup viewGroupSourceContainer;
    private ViewGroup viewGroupFromListingContainer;
    private ViewGroup viewGroupCreateListingContainer;
    private ViewGroup viewGroupSoldAdvCreateListingContainer;
    private ViewGroup viewRebookPastPrintClassified;
    private ViewGroup viewGroupListingContainer;
    private ImageView imageViewSale;
    private TextView textViewSale;
    private ImageView imageViewRent;
    private TextView textViewRent;
    private ViewGroup viewGroupSortContainer;
    private ListView listViewListingsSale;
    private ListView listViewListingsRent;
    
    /**
     * Chooses which container is visible and which title is shown; only the from-listing click and
     * onBackPressed change it.
     */
    private State stateSelected;
    /**
     * The selected tab. It also decides which list loadListings fills, which page index it asks
     * for, and the price label on each row.
     */
    private Type type; // SALE / RENT
    /**
     * One key shared by the sort dialog, the local sortListings and the server's orderCriteria
     * mapping in loadListings.
     */
    private String sortOption;
    /**
     * Becomes true after the first response is handled and stays true; tab clicks use it to choose
     * which load path to take.
     */
    private boolean isListingLoaded;
    
    /**
     * The adapters hold these same list objects, so pages added here appear without a new adapter.
     * If a list is replaced, its adapter must be set to null so that refreshListings builds a new
     * one over it.
     */
    private List<ListingPO> listingsSale = new ArrayList<ListingPO>();
    private List<ListingPO> listingsRent = new ArrayList<ListingPO>();
    /**
     * Total count reported by the server for the sale group. Load-more compares it with the rows
     * shown, and the Sale tab label shows it.
     */
    private int activeSaleListing = 0;
    private int activeRentListing = 0;
    
    private BaseAdapter adapterSale;
    private BaseAdapter adapterRent;
    
    private ImageLoader imageLoader;
    private SortPickerDialog sortPickerDialog;
    private boolean loadingXValue = true;
    
    @Override
    int getRootLayout() {
        return R.layout.print_classifieds_listing_picker;
    }
    
    @Override
    void getParametersFromIntent() {
    }
    
    /**
     * Order matters: imageLoader must exist before any row is drawn, the models must be set before
     * the refresh methods read them, and the views must be found before those methods use them.
     * The warning dialog is shown every time this runs.
     */
    @Override
    void setViews() {
        imageLoader = new ImageLoader(this, "Classified");
        UIUtil.getAlertDialog(this, getString(R.string.agentConnect), getString(R.string.classifiedWarning)).show();
        initializeModels();
        getAllViews();
        refreshTitleBar();
        refreshSources();
        // Because the state starts as CHOOSE_SOURCE, this call only hides the listing container;
        // nothing is fetched until the from-listing option is tapped.
        refreshListings();
    }
    
    private void initializeModels() {
        // dateNewToOld is the default sort, which loadListings sends to the server as
        // datePostedDesc.
        stateSelected = State.CHOOSE_SOURCE;
        type = Type.SALE;
        sortOption = "dateNewToOld";
        isListingLoaded = false;
    }
    
    private void getAllViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        viewGroupSourceContainer = (ViewGroup) findViewById(R.id.viewGroup_sourceContainer);
        viewGroupFromListingContainer = (ViewGroup) findViewById(R.id.viewGroup_fromListingContainer);
        viewGroupCreateListingContainer = (ViewGroup) findViewById(R.id.viewGroup_createListingContainer);
        viewGroupSoldAdvCreateListingContainer = (ViewGroup) findViewById(R.id.viewGroup_createSoldRentPrintClassifiedContainer);
        viewRebookPastPrintClassified = (ViewGroup) findViewById(R.id.viewGroup_rebook_past_print_classified);
        viewGroupListingContainer = (ViewGroup) findViewById(R.id.viewGroup_listingContainer);
        imageViewSale = (ImageView) findViewById(R.id.imageView_sale);
        textViewSale = (TextView) findViewById(R.id.textView_sale);
        imageViewRent = (ImageView) findViewById(R.id.imageView_rent);
        textViewRent = (TextView) findViewById(R.id.textView_rent);
        viewGroupSortContainer = (ViewGroup) findViewById(R.id.viewGroup_sortContainer);
        listViewListingsSale = (ListView) findViewById(R.id.listView_listingsSale);
        listViewListingsRent = (ListView) findViewById(R.id.listView_listingsRent);
    }
    
    /**
     * The back listener is set again on every call. It goes through onBackPressed, so in the
     * listing state it returns to the source choice instead of closing the screen.
     */
    private void refreshTitleBar() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (stateSelected == State.CHOOSE_SOURCE) {
            textViewTitle.setText(R.string.printClassifiedsListingPicker_createPrintClassifieds);
        } else if (stateSelected == State.SOURCE_OF_LISTING) {
            textViewTitle.setText(R.string.printClassifiedsListingPicker_pickAListing);
        }
    }
    
    private void refreshSources() {
        if (stateSelected == State.CHOOSE_SOURCE) {
            viewGroupSourceContainer.setVisibility(View.VISIBLE);
            viewGroupFromListingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to the listing state throws away any lists and adapters loaded
                    // earlier, so refreshListings will build new adapters over the empty lists.
                    // The first page fetched is for whichever tab type holds at that moment.
                    stateSelected = State.SOURCE_OF_LISTING;
                    listingsSale = new ArrayList<>();
                    listingsRent = new ArrayList<>();
                    adapterSale = null;
                    adapterRent = null;
                    // The whole screen is redrawn only after the response arrives, so the source
                    // options stay visible until the first page has loaded.
                    loadListings(new AfterDataLoadedListener() {
                        @Override
                        public void afterDataLoaded() {
                            refreshTitleBar();
                            refreshSources();
                            refreshListings();
                        }
                    });
                }
            });
            viewGroupCreateListingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the listing editor in the mode that creates a print classified; its
                    // result comes back under CREATE_PRINT_CLASSIFIED.
                    Intent i = new Intent(PrintClassifiedsListingPickerActivity.this, SrxCirclesPostEditListingActivity.class);
                    i.putExtra("postCircleListingFromType", "createPrintClassifieds");
                    startActivityForResult(i, CREATE_PRINT_CLASSIFIED);
                }
            });
            viewGroupSoldAdvCreateListingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sold picker is opened with "VERIFIEDTRANSACTION" here and with "OTHER"
                    // for rebooking below; both use the same request code.
                    Intent i = new Intent(PrintClassifiedsListingPickerActivity.this, SoldPrintClassifideListingPickerActivity.class);
                    i.putExtra("fromType", "VERIFIEDTRANSACTION");
                    startActivityForResult(i, REQUEST_CREATE_SOLD_CLASSIFIED);
                }
            });

            viewRebookPastPrintClassified.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PrintClassifiedsListingPickerActivity.this, SoldPrintClassifideListingPickerActivity.class);
                    i.putExtra("fromType", "OTHER");
                    startActivityForResult(i, REQUEST_CREATE_SOLD_CLASSIFIED);
                }
            });
        } else {
            viewGroupSourceContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Redraws the listing state: tab listeners and labels, the sort control, adapters created on
     * first need, and which list is shown. It also notifies the visible adapter, and that
     * notification sorts the list in place.
     */
    private void refreshListings() {
        if (stateSelected == State.SOURCE_OF_LISTING) {
            viewGroupListingContainer.setVisibility(View.VISIBLE);
            // SALE
            View.OnClickListener onClickListenerSale = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing.
                    if (type != Type.SALE) {
                        type = Type.SALE;
                        // Load listings
                        if (isListingLoaded == false) {
                            loadListings(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshListings();
                                }
                            });
                        } else if (listingsSale.size() <= 0) {
                            loadListings(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshTitleBar();
                                    refreshSources();
                                    refreshListings();
                                }
                            });
                        } else {
                            refreshListings();
                        }
                    }
                }
            };
            imageViewSale.setOnClickListener(onClickListenerSale);
            imageViewSale.setImageResource(type == Type.SALE ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
            textViewSale.setOnClickListener(onClickListenerSale);
                        // The shown code never sets listingsSale to null, so the count is always
                        // shown. It is 0 until a sale response sets activeSaleListing.
                        Integer activesale = (listingsSale == null ? null : activeSaleListing);
                        textViewSale.setText(getString(R.string.sale)
                                + (activesale == null ? "" : " (" + activesale + ")"));
            
            // RENT
            View.OnClickListener onClickListenerRent = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type != Type.RENT) {
                        type = Type.RENT;
                        // Load listings
                        if (isListingLoaded == false) {
                            loadListings(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshListings();
                                }
                            });
                        } else if (listingsRent.size() <= 0) {
                            loadListings(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshTitleBar();
                                    refreshSources();
                                    refreshListings();
                                }
                            });
                        } else {
                            refreshListings();
                        }
                    }
                }
            };
            imageViewRent.setOnClickListener(onClickListenerRent);
            imageViewRent.setImageResource(type == Type.RENT ? R.drawable.radiobutton_checked_2 : R.drawable.radiobutton_unchecked_2);
            textViewRent.setOnClickListener(onClickListenerRent);
                        // Loaded rent count when available, otherwise the server's total
                        Integer activerent = (listingsRent != null && listingsRent.size() > 0
                                ? listingsRent.size() : activeRentListing);
                        // Example: while the Sale tab is active, a rent group with total 12 in the
                        // response gives a label of "(12)". After 25 of 40 rent rows have loaded,
                        // the label shows "(25)".
                        textViewRent.setText(getString(R.string.rent)
                                + (activerent == null ? "" : " (" + activerent + ")"));
            // Sort listings
            View.OnClickListener onClickListenerSort = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on each tap with the six keys and the current
                    // sortOption preselected; a pick calls onSortOptionSelected.
                    sortPickerDialog = new SortPickerDialog(PrintClassifiedsListingPickerActivity.this,
                            new String[] {
                        "priceLowToHigh",
                        "priceHighToLow",
                        "nameAToZ",
                        "nameZToA",
                        "dateOldToNew",
                        "dateNewToOld",
                    }, sortOption, PrintClassifiedsListingPickerActivity.this);
                    sortPickerDialog.show();
                }
            };
            viewGroupSortContainer.setOnClickListener(onClickListenerSort);
            // Every redraw dismisses any open sort dialog. This is how the dialog closes after
            // onSortOptionSelected calls refreshListings.
            if (sortPickerDialog != null) {
                sortPickerDialog.dismiss();
            }
            // SALE
            if (adapterSale == null) {
                // The layout must use LoadMoreListView for these list views, because the cast on
                // the next line needs it.
                adapterSale = new ActiveSrxRowAdapter(PrintClassifiedsListingPickerActivity.this, listingsSale);
                listViewListingsSale.setAdapter(adapterSale);
                ((LoadMoreListView) listViewListingsSale).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // More is fetched only while fewer rows are shown than the server total.
                        // Example with a total of 52: 25 rows ask for page 2, 50 rows ask for page
                        // 3, and 52 rows stop the spinner with no request.
                        if(listViewListingsSale.getCount()<activeSaleListing){
                            loadListings(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshTitleBar();
                                    refreshSources();
                                    refreshListings();
                                }
                            });
                        } else {
                            ((LoadMoreListView) listViewListingsSale).onLoadMoreComplete();
                        }
                    }
                });
            }
            if (type == Type.SALE) {
                listViewListingsSale.setVisibility(View.VISIBLE);
                // This adapter's notifyDataSetChanged sorts listingsSale by sortOption before the
                // rows are redrawn.
                adapterSale.notifyDataSetChanged();
            } else {
                listViewListingsSale.setVisibility(View.GONE);
            }
            // RENT
            if (adapterRent == null) {
                // Same lazy setup as for Sale, over listingsRent, with the load-more check against
                // activeRentListing.
                adapterRent = new ActiveSrxRowAdapter(PrintClassifiedsListingPickerActivity.this, listingsRent);
                listViewListingsRent.setAdapter(adapterRent);
                ((LoadMoreListView) listViewListingsRent).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if(listViewListingsRent.getCount()<activeRentListing) {
                            loadListings(new AfterDataLoadedListener() {
                                @Override
                                public void afterDataLoaded() {
                                    refreshTitleBar();
                                    refreshSources();
                                    refreshListings();
                                }
                            });
                        }else{
                            ((LoadMoreListView) listViewListingsRent).onLoadMoreComplete();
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
        } else {
            // Outside the listing state, the tabs and lists are hidden but their data and adapters
            // are kept.
            viewGroupListingContainer.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onBackPressed() {
        // From the listing state, Back returns to the source choice; the loaded lists survive
        // until from-listing is tapped again. In every other case Back closes the screen as usual.
        if (stateSelected == State.SOURCE_OF_LISTING) {
            stateSelected = State.CHOOSE_SOURCE;
            refreshTitleBar();
            refreshListings();
            refreshSources();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onSortOptionSelected(int position, String sortOption) {
        this.sortOption = sortOption;
        refreshListings();
    }
    
    /**
     * Sorts the given list in place. A key that matches none of the six branches leaves the order
     * unchanged.
     */
    private void sortListings(String sortOption, List<ListingPO> listings) {
        if (sortOption.equals("priceLowToHigh")) {
            Collections.sort(listings, new ListingPoComparators.PriceComparator(true));
        } else if (sortOption.equals("priceHighToLow")) {
            Collections.sort(listings, new ListingPoComparators.PriceComparator(false));
        } else if (sortOption.equals("nameAToZ")) {
            Collections.sort(listings, new ComparatorCustom.ComparatorNullBottom("name", true));
        } else if (sortOption.equals("nameZToA")) {
            Collections.sort(listings, new ComparatorCustom.ComparatorNullBottom("name", false));
        } else if (sortOption.equals("dateOldToNew")) {
            Collections.sort(listings, new ListingPoComparators.DateComparator(true, true));
        } else if (sortOption.equals("dateNewToOld")) {
            Collections.sort(listings, new ListingPoComparators.DateComparator(false, true));
        }
    }
    
    private String getSortOption() {
        return sortOption;
    }
    
    /**
     * Asks the server for one page of the current type and adds it to that type's list. The page
     * number comes from the list size with a page size of 25: 0 rows give index 1, 25 give 2, and
     * 30 give 2, since 30 / 25 = 1.
     */
    private void loadListings(final AfterDataLoadedListener afterDataLoadedListener) {
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("action", "findAllListingsByUserId");
        // The group parameter is a JSON array with the single value "Active", and the response is
        // read from the field of the same name.
        datas.put("group", new Gson().toJson(new String[] { "Active" }));
        datas.put("loadXValueCache", "Y");
        datas.put("index", String.valueOf((type == Type.SALE ? listingsSale : listingsRent).size() / 25 + 1));
        datas.put("category", "V");
        datas.put("isSale", type == Type.SALE ? "true" : "false");
        datas.put("maxResults", "25");
        // Turns the sort key into the server's orderCriteria. Keys the dialog does not offer are
        // mapped too, and any key with no match falls back to datePostedDesc.
        String sortOption = getSortOption();
        if (sortOption.equals("priceLowToHigh")) {
            datas.put("orderCriteria", "priceAsc");
        } else if (sortOption.equals("priceHighToLow")) {
            datas.put("orderCriteria", "priceDesc");
        } else if (sortOption.equals("nameAToZ")) {
            datas.put("orderCriteria", "projectAsc");
        } else if (sortOption.equals("nameZToA")) {
            datas.put("orderCriteria", "projectDesc");
        } else if (sortOption.equals("dateOldToNew")) {
            datas.put("orderCriteria", "datePostedAsc");
        } else if (sortOption.equals("dateNewToOld")) {
            datas.put("orderCriteria", "datePostedDesc");
        } else if (sortOption.equals("expireDateAsc")) {
            datas.put("orderCriteria", "expireDateAsc");
        } else if (sortOption.equals("expireDateDesc")) {
            datas.put("orderCriteria", "expireDateDesc");
        } else if (sortOption.equals("listingQualityAsc")) {
            datas.put("orderCriteria", "listingQualityAsc");
        } else if (sortOption.equals("listingQualityDesc")) {
            datas.put("orderCriteria", "listingQualityDesc");
        } else if (sortOption.equals("psfAsc")) {
            datas.put("orderCriteria", "psfAsc"); 
        } else if (sortOption.equals("psfDesc")) {
            datas.put("orderCriteria", "psfDesc");
        } else {
            datas.put("orderCriteria", "datePostedDesc");
        }
        
        new SimpleRequestResponseTask(PrintClassifiedsListingPickerActivity.this, 
                PackageUtil.getBaseUrl(PrintClassifiedsListingPickerActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke", 
                datas, "Active", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {          
            
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // The "Active" field holds a JSON string with a list of groups; each group has a
                // category, a sale or rent type, its listings and a total.
                List<ListingResultPO2> listingsResults = new Gson().fromJson(json.getString("Active"), new TypeToken<List<ListingResultPO2>>() {
                }.getType());
                if (listingsResults != null) {
                    for (ListingResultPO2 listingResult : listingsResults) {
                        // Only category V groups are used. Listings are added only to the list of
                        // the tab that is active. A rent group's total is recorded even while Sale
                        // is active, so the Rent label can show a count before any rent page
                        // loads. The sale total changes only while Sale is active.
                        if ("V".equals(listingResult.getCategory())) {
                            if (listingResult != null && "sale".equalsIgnoreCase(listingResult.getType()) && type == Type.SALE) {
                                listingsSale.addAll(listingResult.getListingPOs());
                                activeSaleListing=listingResult.getTotal();
                            } else if (listingResult != null && "rent".equalsIgnoreCase(listingResult.getType()) && type == Type.RENT) {
                                listingsRent.addAll(listingResult.getListingPOs());
                                activeRentListing=listingResult.getTotal();
                            }else if(listingResult != null && "rent".equalsIgnoreCase(listingResult.getType())){
                                activeRentListing=listingResult.getTotal();
                            }
                        }
                    }
                }
                // After the response is handled, the load-more spinner on the current type's list
                // is stopped, and only then is the redraw callback run. A null listener is
                // skipped.
                isListingLoaded = true;
                if(type.equals(Type.SALE)){
                    ((LoadMoreListView)listViewListingsSale).onLoadMoreComplete();
                }else{
                    ((LoadMoreListView)listViewListingsRent).onLoadMoreComplete();
                }
                if(afterDataLoadedListener!=null){
                    afterDataLoadedListener.afterDataLoaded();
                }
            }
        }).setCloseWhenError(false).execute();
    }
    
    /**
     * Callback run after a response has been added to the lists; callers use it to redraw.
     */
    private interface AfterDataLoadedListener {
        void afterDataLoaded();
    }
    
    /**
     * Sets the time of day to midnight in the device's default time zone. For example,
     * 14:35:20.500 on a day becomes 00:00:00.000 on that same day, which lets it equal a
     * yyyy-MM-dd value parsed in the same zone.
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
    
    /**
     * Row adapter over one of the activity's own lists, passed by reference. Because
     * notifyDataSetChanged sorts that list in place, the activity's listingsSale or listingsRent
     * is reordered as well.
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
            // A null list counts as zero rows.
            return listings == null ? 0 : listings.size();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Rows are recycled, so every part of the view below is set again for each row;
            // otherwise a reused view could keep the previous listing's values.
            if (convertView == null) {
                view = View.inflate(context, R.layout.print_classifieds_listing_picker_listing_row, null);
            } else {
                view = convertView;
            }
            final ListingPO listing = listings.get(position);
            // Name
            ((TextView) view.findViewById(R.id.textView_name)).setText(StringUtil.isNullOrEmpty(listing.getName()) ? listing.getAddress() : listing.getName());
            // Listing Header
            String listingHeader = listing.getListingHeader();
            TextView textViewListingHeader = (TextView) view.findViewById(R.id.textView_listingHeader);
            textViewListingHeader.setText(listingHeader);
            textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(listingHeader) ? View.GONE : View.VISIBLE);
            // PHOTO
            ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.imageView_photo);
            // The loading placeholder is set first so that a recycled row does not keep showing
            // the previous listing's photo.
            imageViewPhoto.setImageResource(R.drawable.loading2);
            if (StringUtil.isNullOrEmpty(listing.getListingPhoto())) {
                imageLoader.cancelLoadImage(imageViewPhoto);
            } else {
                // Absolute http or https photo URLs are used as they are. Anything else is added
                // to the base URL. Spaces become %20 in both cases, so "/img/a b.jpg" becomes the
                // base URL followed by "/img/a%20b.jpg".
                if (URLUtil.isHttpUrl(listing.getListingPhoto()) || URLUtil.isHttpsUrl(listing.getListingPhoto())) {
                    imageLoader.DisplayImage(listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
                }else {
                    imageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + listing.getListingPhoto().replaceAll(" ", "%20"), imageViewPhoto);
                }
            }
            // TAG
            TextView textViewTag = (TextView) view.findViewById(R.id.textView_tag);
            textViewTag.setVisibility((!StringUtil.isNullOrEmpty(listing.getExclusive())) && (listing.getExclusive().equalsIgnoreCase("Yes")) ? View.VISIBLE : View.GONE);
            String source= listing.getSource();
            System.out.println("listingTypeResult"+listing.getSource());
            
            String listingTag;
            int tagResource;
            // Tag order: "Standard" first, then "Unique", then "Classified" for source P or X,
            // then "Public". equals is called on getAlmsListing, getAlmsUniqueListing and source,
            // so these must be non-null when they are reached.
            if (listing.getAlmsListing().equals("Yes")){
                tagResource = R.drawable.rounded_corner_listing_blue ;
                listingTag = "Standard";
                
                }
            else if (listing.getAlmsUniqueListing().equals("Yes") ){
                tagResource = R.drawable.rounded_corner_listing_unique ;
                listingTag = "Unique";
                
                }
            else if (source.equals("P") || source.equals("X")){
                tagResource = R.drawable.rounded_corner_listing_classified ;
                listingTag = "Classified";
              
                }
            else{
                tagResource = R.drawable.rounded_corner_listing_gray ;
                listingTag = "Public";
                
                }
            
            if (StringUtil.isNullOrEmpty(listingTag))
            {
                textViewTag.setVisibility(View.GONE);
            } else
            {
                textViewTag.setVisibility(View.VISIBLE);
                textViewTag.setBackgroundDrawable(context.getResources().getDrawable(tagResource));
                textViewTag.setText(listingTag);
            }
            
             LinearLayout linearLayoutCode =
                            (LinearLayout) view.findViewById(R.id.linearLayoutCode);
                    LinearLayout linearLayoutNewType =
                            (LinearLayout) view.findViewById(R.id.linearLayoutNew);
            
            // If a publishing date is set, the code and date block is shown. If not, the block
            // with the code link or Buy option is shown.
            if (!StringUtil.isNullOrEmpty(listing.getPcCodePublishing()))
                    {
                        linearLayoutCode.setVisibility(View.VISIBLE);
                        linearLayoutNewType.setVisibility(View.GONE);
                        TextView textViewCode = (TextView) view.findViewById(R.id.textViewCode);
                        textViewCode.setText("Code:"+listing.getPcCode());

                        String oldstring = listing.getPcCodePublishing();

                        // A parsed date falls at midnight local time. If parsing fails, outputDate
                        // keeps the current time, which is later than today's midnight, so the row
                        // shows "PUB:" with today's date.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
                        Date outputDate=new Date();

                        try {
                            outputDate = sdf.parse(oldstring);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        System.out.println(outputDate);

                        Calendar cal = Calendar.getInstance();
                        Date currentDate = new Date();
                        currentDate = removeTime(currentDate);
                        System.out.println("currentDate "+currentDate);
        
                        TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
                            
                         // A publishing date of today or earlier shows the expiry text, and a
                         // later date shows "PUB:" with the date as "dd MMM (EEE)". The equality
                         // check works because both values are at midnight in the same zone.
                         if (outputDate.equals(currentDate)) {
                          textViewDate.setText(listing.getPcCodeExpiry());
                          
                         } else if (outputDate.after(currentDate)){
                             textViewDate.setText("PUB:"+DateUtil.convert(outputDate, "dd MMM (EEE)"));
                         }
                         else if (outputDate.before(currentDate)) {
                          textViewDate.setText(listing.getPcCodeExpiry()); 
                         }
                        }
                              else
                    {
                        linearLayoutCode.setVisibility(View.GONE);
                        linearLayoutNewType.setVisibility(View.VISIBLE);
                        TextView textViewNew = (TextView) view.findViewById(R.id.textView_Code);
                        String pcCode = listing.getPcCode();
                        // The code link appears only when pcCode is set, and the Buy option
                        // (below) appears only when it is empty, so only one of them is visible.
                        textViewNew.setVisibility(StringUtil.isNullOrEmpty(pcCode) ? View.GONE : View.VISIBLE);
                        textViewNew.setText(Html.fromHtml("Code :<b>"+pcCode+"</b>"));
                        final ImageView imageViewPCImage = (ImageView) view.findViewById(R.id.imageView_classified);
                        // Tapping the code opens the create screen right away. The image and Buy
                        // ask for confirmation first. These launches use startActivity, so no
                        // result comes back to this screen.
                        textViewNew.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                Intent intent =
                                        new Intent(PrintClassifiedsListingPickerActivity.this,
                                                CreatePrintClassifiedsActivity.class);
                                intent.putExtra("fromType", "FromPostListing");
                                intent.putExtra("listingData", listing);
                                intent.putExtra("listingImageUrl",PackageUtil.getBaseUrl(context) + (listing.getListingPhoto() == null ? "" : listing.getListingPhoto()).replaceAll(" ", "%20"));
                                PrintClassifiedsListingPickerActivity.this.startActivity(intent);
                                
                            }
                        });
                        
                        imageViewPCImage.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                // The "no" label is on the positive button and does nothing, while
                                // the "yes" label is on the negative button and carries the
                                // action; keep them paired this way.
                                UIUtil.getAlertDialogBuilder(PrintClassifiedsListingPickerActivity.this)
                                                .setMessage(getString(R.string.postListing_BuyClassified))
                                                .setPositiveButton(R.string.no, null)
                                                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        Intent intent =
                                                                new Intent(PrintClassifiedsListingPickerActivity.this,
                                                                        CreatePrintClassifiedsActivity.class);
                                                        intent.putExtra("fromType", "FromPostListing");
                                                        intent.putExtra("listingData", listing);
                                                        intent.putExtra("listingImageUrl",PackageUtil.getBaseUrl(context) + (listing.getListingPhoto() == null ? "" : listing.getListingPhoto()).replaceAll(" ", "%20"));
                                                        PrintClassifiedsListingPickerActivity.this.startActivity(intent);
                                                    }
                                                }).create().show();
                                
                            }
                        });
                        
                        TextView textViewBuy = (TextView) view.findViewById(R.id.textView_Buy);
                        textViewBuy.setVisibility(StringUtil.isNullOrEmpty(pcCode) ? View.VISIBLE : View.GONE);
                        textViewBuy.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                UIUtil.getAlertDialogBuilder(PrintClassifiedsListingPickerActivity.this)
                                                .setMessage(getString(R.string.postListing_BuyClassified))
                                                .setPositiveButton(R.string.no, null)
                                                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        Intent intent =
                                                                new Intent(PrintClassifiedsListingPickerActivity.this,
                                                                        CreatePrintClassifiedsActivity.class);
                                                        intent.putExtra("fromType", "FromPostListing");
                                                        intent.putExtra("listingData", listing);
                                                        intent.putExtra("listingImageUrl",PackageUtil.getBaseUrl(context) + (listing.getListingPhoto() == null ? "" : listing.getListingPhoto()).replaceAll(" ", "%20"));
                                                        PrintClassifiedsListingPickerActivity.this.startActivity(intent);
                                                    }
                                                }).create().show();
                                
                            }
                        });
                    }
            // LOCATION
            TextView textViewBlock = (TextView) view.findViewById(R.id.textView_block);
            String location = "";
            // A landed subtype uses the hse string and any other uses blk. The unit is added only
            // when both floor and number are set. For example, block 12A, floor 05 and unit 301
            // give the blk string followed by " 12A #05-301". With no block the text starts with a
            // space, which trim removes below.
            if (!StringUtil.isNullOrEmpty(listing.getBlock())) {
                location += (!StringUtil.isNullOrEmpty(listing.getSubtype()) && CommonUtil.isLanded(Integer.parseInt(listing.getSubtype())) ? getString(R.string.hse)
                        : getString(R.string.blk)) + " " + listing.getBlock();
            }
            if (!StringUtil.isNullOrEmpty(listing.getUnitFloor()) && !StringUtil.isNullOrEmpty(listing.getUnitNumber())) {
                location += " #" + listing.getUnitFloor() + "-" + listing.getUnitNumber();
            }
            if (StringUtil.isNullOrEmpty(location)) {
                textViewBlock.setText(null);
                textViewBlock.setVisibility(View.GONE);
            } else {
                textViewBlock.setText(location.trim());
                textViewBlock.setVisibility(View.VISIBLE);
            }
            TextView textViewPriceLabel = (TextView) view.findViewById(R.id.textView_priceLabel); // For Sale / For Rent
            // The label follows the activity's current tab, not a field of the listing.
            textViewPriceLabel.setText(type == Type.SALE ? getString(R.string.myListings_forSale) : getString(R.string.myListings_forRent));
            TextView textViewPriceValue = (TextView) view.findViewById(R.id.textView_priceValue);
            
            String askingPrice = listing.getAskingPrice();
            // When whetherHasPrice is false, the view-to-offer text is shown. Otherwise the parsed
            // amount is grouped in threes with a dollar sign, so 1250000 is shown as "$1,250,000".
            if (!StringUtil.whetherHasPrice(askingPrice))
                    {
                textViewPriceValue.setText(R.string.viewToOffer);
                    }
            else
            {
                textViewPriceValue.setText(StringUtil.isNullOrEmpty(askingPrice) ? null : new DecimalFormat("$###,###,###").format(StringUtil.parseSimpleMoneyString(askingPrice)));
            }
            TextView textViewXValueValue = (TextView) view.findViewById(R.id.textView_xValueValue);
            TextView textViewXValueLabel = (TextView) view.findViewById(R.id.textView_xValueLabel);
            textViewXValueValue.setText(context.getString(R.string.loading));
            textViewXValueValue.setVisibility(View.VISIBLE);
            textViewXValueLabel.setVisibility(View.VISIBLE);
            String xValueCache = listing.getxValueCache();
            // An empty xValue or "0" hides both the label and the value, which replaces the
            // loading text set just above. Any other value must parse as a double, and is
            // formatted like the price.
            if (StringUtil.isNullOrEmpty(xValueCache) || xValueCache.equals("0")) {
                textViewXValueValue.setText(null);
                textViewXValueValue.setVisibility(View.GONE);
                textViewXValueLabel.setVisibility(View.GONE);
            } else {
                textViewXValueValue.setText(new DecimalFormat("$###,###,###").format(Double.parseDouble(xValueCache)));
            }
            TextView textViewSize = (TextView) view.findViewById(R.id.textView_size);
            String subtype = listing.getSubtype();
            String built = listing.getBuilt();
            String land = listing.getLand();
            // A missing subtype is treated as not landed; non-numeric text throws.
            if (!StringUtil.isNullOrEmpty(subtype) && CommonUtil.isLanded(Integer.parseInt(subtype))) { // if landed property
                // Landed rows prefer the land size with the l suffix and fall back to the built
                // size with the b suffix. "###,###" rounds to whole numbers, so "1234.6" becomes
                // "1,235".
                if (StringUtil.isNullOrEmpty(land)) { // no land size
                    textViewSize.setText(StringUtil.isNullOrEmpty(built) ? "" : new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft)
                            + " (" + context.getString(R.string.b) + ")");
                } else {
                    textViewSize.setText(new DecimalFormat("###,###").format(Double.parseDouble(land)) + " " + context.getString(R.string.sqft) + " (" + context.getString(R.string.l) + ")");
                }
            } else { // if not landed property
                // Other rows show the built size in sqft and, after the slash, its sqftToSqm
                // conversion; an empty built value leaves the text blank.
                textViewSize.setText(StringUtil.isNullOrEmpty(built) ? "" : new DecimalFormat("###,###").format(Double.parseDouble(built)) + " " + context.getString(R.string.sqft) + " / "
                        + new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(built))) + " " + context.getString(R.string.sqm));
            }
            TextView textViewBedroom = (TextView) view.findViewById(R.id.textView_bedroom);
            // Rooms that are empty or "0" hide the bedroom view; the text is set either way.
            if (StringUtil.isNullOrEmpty(listing.getRooms()) || "0".equals(listing.getRooms())) {
                textViewBedroom.setVisibility(View.GONE);
            } else {
                textViewBedroom.setVisibility(View.VISIBLE);
            }
            textViewBedroom.setText(listing.getRooms());
            TextView textViewDate = (TextView) view.findViewById(R.id.textView_date);
            // The expiry date is read as dd-MMM-yyyy and shown as "MMM dd".
            textViewDate.setText(context.getString(R.string.myListings_expiryOn) + " " + DateUtil.convert(DateUtil.convert(listing.getDateExp(), "dd-MMM-yyyy"), "MMM dd"));
            TextView textViewRepostDate = (TextView) view.findViewById(R.id.textView_repostDate);
            if (StringUtil.isNullOrEmpty(listing.getActualDatePosted())) {
                textViewRepostDate.setText(null);
                textViewRepostDate.setVisibility(View.GONE);
            } else {
                String repostDate = context.getString(R.string.myListings_postedOn) + " " + DateUtil.convert(DateUtil.convert(listing.getActualDatePosted(), "dd-MMM-yyyy"), "MMM dd");
                if (!StringUtil.isNullOrEmpty(listing.getTimePosted())) {
                    // Only the first five characters of the time are kept, so "14:35:00" becomes
                    // "14:35". The value must be at least five characters long.
                    repostDate += ", " + listing.getTimePosted().substring(0, 5);
                }
                textViewRepostDate.setText(repostDate);
                textViewRepostDate.setVisibility(View.VISIBLE);
            }
            // OnClick
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =
                            new Intent(ActiveSrxRowAdapter.this.context, CreatePrintClassifiedsActivity.class);
                    intent.putExtra("fromType", "FromPostListing");
                    intent.putExtra("listingData", listing);
                    intent.putExtra("listingImageUrl",PackageUtil.getBaseUrl(context) + (listing.getListingPhoto() == null ? "" : listing.getListingPhoto()).replaceAll(" ", "%20"));
                    ((Activity)context).startActivityForResult(intent, REQUEST_CREATE_FROM_LISTING);
                
                }
            });
            return view;
        }
        
        @Override
        public void notifyDataSetChanged() {
            
            // Sorting comes before the base notification so that the redrawn rows are already in
            // order. The page index in loadListings depends only on list size, so reordering does
            // not affect paging.
            sortListings(getSortOption(), listings);

            super.notifyDataSetChanged();
        }
        
    }
    
    /**
     * Simple holder for four string fields with package-private getters and setters.
     */
    public class extraTag {
        private String id;
        private String type;
        private String url;
        private String userSubmitted;
        
        String getId() {
            return this.id;
        }

        void setId(String id) {
            this.id = id;
        }

        String getType() {
            return this.type;
        }

        void setType(String type) {
            this.type = type;
        }

        String getUrl() {
            return this.url;
        }

        void setUrl(String url) {
            this.url = url;
        }

        String getUserSubmitted() {
            return this.userSubmitted;
        }

        void setUserSubmitted(String userSubmitted) {
            this.userSubmitted = userSubmitted;
        }
    }
    
    /**
     * CHOOSE_SOURCE shows the source options, and SOURCE_OF_LISTING shows the Sale and Rent tabs
     * with their lists.
     */
    private enum State {
        CHOOSE_SOURCE, SOURCE_OF_LISTING
    }
    
    /**
     * Selects the tab, the list that loadListings fills, and the isSale parameter it sends.
     */
    private enum Type {
        SALE, RENT
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("REQUEST_code "+requestCode);
        System.out.println("resultCode "+resultCode);
        if (requestCode == REQUEST_CREATE) {
            if (resultCode != 1) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == CREATE_PRINT_CLASSIFIED) {
           
            // Result 1 from the editor carries the new listing's id and xValue, which are passed
            // to the create screen under REQUEST_CREATE.
            if (resultCode == 1) {
                String listingId = data.getStringExtra("encryptedId");
                String xValue = data.getStringExtra("xValue");
                Intent intent2 = new Intent(this, CreatePrintClassifiedsActivity.class);
                intent2.putExtra("fromType", "FromPostListing");
                intent2.putExtra("encryptedListingRefId", listingId);
                intent2.putExtra("xValue", xValue);
                this.startActivityForResult(intent2, REQUEST_CREATE);
            } else if (resultCode == 5) {
                BaseActivity.GlobalVariables.currentMenu = "myListings";
                startActivityForResult(new Intent(PrintClassifiedsListingPickerActivity.this, MyListingsActivity.class),4);
            } else if(resultCode == 3){
                finish();
            }
        }else if(requestCode == 4 && resultCode == 5 ){
            System.out.println("I am here in listing cancel");
            Intent in=new Intent(PrintClassifiedsListingPickerActivity.this, MainActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
            
        }else if(requestCode  == REQUEST_CREATE_FROM_LISTING){
            // Results 6 and 22 both close this screen with RESULT_CANCELED; any other result keeps
            // the picker open.
            if(resultCode == 6){
                setResult(RESULT_CANCELED);
                finish();
            }else if(resultCode == 22){
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        
    }

}
