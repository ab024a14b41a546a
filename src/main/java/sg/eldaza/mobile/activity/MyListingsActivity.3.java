package sg.eldaza.mobile.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.costum.android.widget.LoadMoreListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.ListingPO;

/**
 * Lists the user's listings under the active, draft, past and transaction tabs, with a sale or
 * rent filter and a sort picker for each tab.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

    private LinearLayout layoutDraftSubHeader, layoutBottomRepostBar;
    private ImageView imageViewRepostAll, imageViewRefresh, imageViewSale, imageViewRent;
    private Button btnBottomCancel, btnBottomRepost;
    /**
     * One of "active", "draft", "past" or "transaction".
     */
    private String tab;
    /**
     * Draft sub tab, either "X" (CEA) or "V" (SRX).
     */
    private String sub_tab;
    /**
     * Past sub tab, either "TakenOff" or "Expired".
     */
    private String past_tab;
    private EditText textViewKeyWord;
    private TextView textViewCEAExclusive, textViewSRXListing, textViewActive, textViewDraft, textViewPast, textViewTransaction, textViewSale, textViewRent;
    private ListView listView;
    private ViewGroup viewGroupSortContainer;

    private SortableAdapter adapter;
    /**
     * Chosen sort criterion for each tab, keyed by the tab string.
     */
    private Map<String, String> sortOptions;

    private ViewStatus viewStatus;
    /**
     * Cleared on every tab, sub-type or type switch. The field is final, so the same list instance
     * is kept throughout.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();
    /**
     * Sale or rent choice for each tab, keyed by the tab string.
     */
    private Map<String, Type> types;
    private int inEditMode = 0; //1 is true, 0 is false;
    private SortPickerDialog sortPickerDialog;
    private boolean isMultiSelectMode = false;

    /**
     * Rebinds every listener and restyles the tabs from tab, sub_tab, past_tab and types. tab,
     * sub_tab and past_tab must be non-null because equals is called on them.
     */
    private void refreshViewsBeforeDataSourceLoaded(Boolean reload) {

        // Empty callbacks replace any scroll listener set earlier.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
        });

        this.imageViewRepostAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findListingIdsOfRepostableListings();
            }
        });
        this.btnBottomRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repostMultiple();
            }
        });
        this.btnBottomCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves multi-select and then redraws the rows so their selection state
                // clears.
                deactivateMultiSelectState();
                adapter.notifyDataSetChanged();
            }
        });
        // The repost bar and the repost-all button start hidden on every rebind.
        this.layoutBottomRepostBar.setVisibility(View.GONE);
        this.imageViewRepostAll.setVisibility(View.GONE);
        this.imageViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMultiSelectState();
            }
        });
        this.imageViewRefresh.setVisibility(View.INVISIBLE);

        // The selected tab gets a blue background with white text. The others get white with the
        // main blue text.
        this.textViewActive.setBackgroundDrawable(new ColorDrawable(tab.equals("active") ? getResources().getColor(R.color.section_bar_tab_selected_bule) : getResources().getColor(R.color.section_bar_tab_unselected_white)));
        this.textViewActive.setTextColor(tab.equals("active") ? getResources().getColor(R.color.white) : getResources().getColor(R.color.theVeryMainBlueColor));
        // A null count leaves the label as the bare tab name, for example "Active" rather than
        // "Active (12)".
        Integer active = this.generateTabTotalNumber("active", null);
        textViewActive.setText(getString(R.string.active2) + (active == null ? "" : (" (" + active + ")")));
        textViewActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs resets the view status and drops the selection, so no listing
                // stays selected across tabs.
                tab = "active";
                viewStatus = ViewStatus.DEFAULT;
                textViewKeyWord.setText("");
                listingsSelected.clear();
                clearSearchView();
                // The multi-select trigger is shown only on the active tab. Every other tab hides
                // it.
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
                tab = "past";
                viewStatus = ViewStatus.DEFAULT;
                listingsSelected.clear();
                if(imageViewRefresh!=null)
                    imageViewRefresh.setVisibility(View.INVISIBLE);
                layoutDraftSubHeader.setVisibility(View.VISIBLE);

                // The past tab reuses the CEA and SRX text views as its "TakenOff" and "Expired"
                // sub tabs. Unlike draft, an unknown value falls back to "Expired".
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

                // These labels are set again here because the draft tab writes CEA and SRX labels
                // onto the same views.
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
                // Tapping the type that is already selected does nothing, so the selection and the
                // loaded list are kept. types holds a separate sale or rent choice for each tab.
                if (types.get(tab) != Type.SALE) {
                    types.put(tab, Type.SALE);
                    viewStatus = ViewStatus.DEFAULT;
                    listingsSelected.clear();

                    // Multi-select is left before reloading, so the repost selection never spans
                    // two types.
                    if (isMultiSelectMode) {
                        deactivateMultiSelectState();
                    }

                    clearSearchView();
                    refreshViews();
                }
            }
        };
        this.imageViewSale.setOnClickListener(saleOnClickListener);
        // If types has no entry for the tab, the lookup returns null and both radio buttons show
        // unchecked.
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
        // This is the same test as for sale, written inverted. A null type also shows as unchecked
        // here.
        this.imageViewRent.setImageResource(types.get(tab) != Type.RENT ? R.drawable.radiobutton_unchecked_2 : R.drawable.radiobutton_checked_2);
        // sort picker, criteria depend on the current tab
        View.OnClickListener imgViewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only these four cases open a picker. Transaction, and a draft sub tab other than
                // "X" or "V", do nothing on click.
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

                    // The dialog is kept in a field so the next rebind can dismiss it.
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
        // Transaction has no sort criteria, so its sort control is hidden.
        viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE);
        // sub tabs of the draft and past tabs
        this.textViewCEAExclusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyListingsActivity.this.textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                MyListingsActivity.this.textViewSRXListing.setBackgroundResource(0);
                // The underline moves on any tab, but only draft and past store the choice. The
                // sub header is hidden on the other tabs.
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


        // An open picker is dismissed on every rebind. Otherwise it would keep offering the
        // previous tab's criteria.
        if (sortPickerDialog!=null)
            sortPickerDialog.dismiss();
        if (tab.equals("draft")){
            Integer entireCea = this.generateTabTotalNumber(tab, "X");
            Integer entireSrx = this.generateTabTotalNumber(tab, "V");

            // Sub-tab counts are always shown, unlike the main tab labels, which drop the count
            // when it is null.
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
        // On every non-draft tab, including active and transaction, past_tab is the filter passed.
        // On the draft tab it is sub_tab.
        Integer saleTotal = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
        textViewSale.setText(getString(R.string.sale) + (saleTotal == null ? "" : (" (" + saleTotal + ")")));

        textViewRent.setOnClickListener(rentOnClickListener);
        Integer rentTotal = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
        textViewRent.setText(getString(R.string.rent) + (rentTotal == null ? "" : (" (" + rentTotal + ")")));

        ((LoadMoreListView) this.listView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While inEditMode is 1, paging is suppressed. onLoadMoreComplete is still called
                // so the list leaves its loading state.
                if(inEditMode ==1){
                    ((LoadMoreListView) listView).onLoadMoreComplete();
                    return;
                }
                // The CEA draft sub tab never pages. Every load-more request there just ends the
                // loading state.
                if(tab.equals("draft") && sub_tab.equals("X")){
                    ((LoadMoreListView) listView).onLoadMoreComplete();
                }else{
                    // A null type for the tab takes the rent branch.
                    if(types.get(tab) == Type.SALE){
                        Integer total = generateTabSaleOrRentTotalNumber(tab, true, tab.equals("draft") ? sub_tab : past_tab);
                        // The total is unboxed in this comparison, so the count lookup must return
                        // a non-null value whenever paging reaches this point. Another page loads
                        // only while fewer rows are shown than the tab's sale or rent total.
                        if(listView.getCount() < total){
                            refreshViews2(false);
                        }else{
                            ((LoadMoreListView) listView).onLoadMoreComplete();
                        }
                    }else{
                        Integer total = generateTabSaleOrRentTotalNumber(tab, false, tab.equals("draft") ? sub_tab : past_tab);
                        if(listView.getCount() < total){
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
     * The listing type filter stored per tab in types.
     */
    private enum Type {
        SALE,
        RENT
    }

    /**
     * Reset to DEFAULT on every tab or type switch.
     */
    private enum ViewStatus {
        DEFAULT,
        PDF_CLICKED,
        MULTI_REPOST
    }
}
