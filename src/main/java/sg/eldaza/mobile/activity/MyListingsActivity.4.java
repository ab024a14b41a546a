package sg.eldaza.mobile.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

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

    /**
     * tab is one of "active", "draft", "past" or "transaction". sub_tab is "X" or "V" for draft,
     * and past_tab is "TakenOff" or "Expired" for past.
     */
    private String tab;
    private String sub_tab;
    private String past_tab;
    private JSONObject jsonActive;
    private JSONObject jsonDraft;
    private JSONObject jsonCEADraft;
    private JSONObject jsonPast;
    private JSONObject jsonTransaction;
    ProgressBar pbProgressBar;
    private SortableAdapter adapter;
    private SortPickerDialog sortPickerDialog;
    private ActionsLinearLayout actionBar;
    private ObjectMapper mapper;
    /**
     * Keyed by the tab string, so each top-level tab keeps its own sale or rent choice.
     */
    private Map<String, Type> types;
    private ImageView imageViewSale;
    private ImageView imageViewRent;
    private ImageView imageViewRepostAll;
    private ImageView imageViewRefresh;
    private TextView textViewActive;
    private TextView textViewDraft;
    private TextView textViewPast;
    private TextView textViewCEAExclusive;
    private TextView textViewSRXListing;
    private TextView textViewTransaction;
    private TextView textViewSale;
    private TextView textViewRent;
    private ViewGroup viewGroupSortContainer;

    /**
     * One sale and one rent list per view. They are filled by the transaction handler and the
     * convert methods and read when the adapter is built or refilled.
     */
    private final List<ListingPO> saleTransactions = new ArrayList<ListingPO>();
    private final List<ListingPO> rentTransactions = new ArrayList<ListingPO>();
    private final List<ListingPO> saleActive = new ArrayList<ListingPO>();
    private final List<ListingPO> rentActive = new ArrayList<ListingPO>();
    private final List<ListingPO> saleTakenOffListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentTakenOffListing = new ArrayList<ListingPO>();
    private final List<ListingPO> saleExpiredListing = new ArrayList<ListingPO>();
    private final List<ListingPO> rentExpiredListing = new ArrayList<ListingPO>();

    /**
     * The listings whose ids and exclusive flags generatePdfListingIds serialises.
     */
    private final List<ListingPO> listingsSelected = new ArrayList<ListingPO>();

    private enum Type {
        SALE,
        RENT
    }

    private ListView listView;
    /**
     * Passed to generateAdapter or addedToAdapter whenever refreshListingAdapter runs.
     */
    private boolean refresh = true;

    private void searchByKeywords(final boolean fromRemoteServer) {
        if (fromRemoteServer) {
            // Dropping the adapter makes refreshListingAdapter build a fresh one with
            // generateAdapter instead of appending through addedToAdapter, so a server reload
            // never stacks onto old rows.
            adapter = null;
            pbProgressBar.setVisibility(View.VISIBLE);
            // The request is built from generateParameters(true) and generateKey(). The screen
            // shows its own pbProgressBar above and hides it in refreshListingAdapter, so the
            // task's progress bar is switched off.
            new SimpleRequestResponseTask(MyListingsActivity.this, PackageUtil.getBaseUrl(MyListingsActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke", generateParameters(true), generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject response) throws Exception {
                    if (tab.equals("active")) {
                        jsonActive = response;
                    } else if (tab.equals("draft")) {
                        // Under draft, sub_tab "X" stores the response as the CEA draft. Every
                        // other value, normally "V", stores it as the ordinary draft.
                        if (sub_tab.equals("X")) {
                            jsonCEADraft = response;
                        } else {
                            jsonDraft = response;
                        }
                    } else if (tab.equals("past")) {
                        jsonPast = response;
                    } else if (tab.equals("transaction")) {
                        jsonTransaction = response;

                        // Both lists are cleared before refilling, so a repeated transaction load
                        // replaces rows rather than appending them.
                        saleTransactions.clear();
                        rentTransactions.clear();

                        // getString throws JSONException when "Transaction" is absent. The
                        // exception leaves handleResponse before the adapter refresh.
                        List<ListingResultPO2> transactionList = new Gson().fromJson(response.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                                }.getType()
                        );
                        if (transactionList != null) {
                            for (ListingResultPO2 result : transactionList) {
                                // Only the sale or rent type currently chosen for this tab is
                                // filled. After the clears above, the other list stays empty. If
                                // types has no entry for the tab, neither list gets anything.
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
            // The local path keeps the existing adapter, so refreshListingAdapter refills it
            // through addedToAdapter rather than rebuilding it.
            refreshListingAdapter();
        }
    }

    private void refreshListingAdapter() {
        // A null adapter is built and attached once. After that, rows are added in place and the
        // list is notified.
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

        // Sorting is hidden on the transaction tab and shown on all others.
        viewGroupSortContainer.setVisibility(tab.equals("transaction") ? View.GONE : View.VISIBLE);

        // Any open sort picker is closed once the view has been redrawn.
        if (sortPickerDialog != null) {
            sortPickerDialog.dismiss();
        }

        // A second notifyDataSetChanged is posted 50 ms later on this thread's looper. The null
        // check matters because a new server search can set adapter to null before the runnable
        // runs.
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

        // Hides the progress bar shown when the server search started.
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
        if (doShowCounts) {
            // active
            Integer activeTotal=generateTabTotalNumber("active", null);
            // A null total leaves only the label, without the " (n)" suffix.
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
                Integer totalCea=generateTabTotalNumber(tab, "X");
                Integer totalSrx=generateTabTotalNumber(tab, "V");
			textViewCEAExclusive.setText(getString(R.string.cea_listing) + " (" +totalCea +") ");
			textViewSRXListing.setText(getString(R.string.srx_listing) + " (" +totalSrx+") ");
                // sub_tab "V" underlines the SRX label. Any other value underlines the CEA label.
                if(sub_tab.equals("V")){
                    textViewSRXListing.setBackgroundResource(R.drawable.textunderline);
                    textViewCEAExclusive.setBackgroundResource(0);
                }else{
                    textViewCEAExclusive.setBackgroundResource(R.drawable.textunderline);
                    textViewSRXListing.setBackgroundResource(0);
                }
            } else if (tab.equals("past")) {
                // Under past, the same two TextViews are reused: textViewCEAExclusive shows the
                // taken-off count and textViewSRXListing shows the expired count.
                Integer totalTakenOff = generateTabTotalNumber(tab, "TakenOff");
                Integer totalExpired = generateTabTotalNumber(tab, "Expired");
			textViewCEAExclusive.setText(getString(R.string.taken_off_list)+" ("+totalTakenOff+") ");
			textViewSRXListing.setText(getString(R.string.expired_list)+" ("+totalExpired+") ");
                // past_tab "TakenOff" underlines the taken-off label. Any other value underlines
                // the expired label.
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
     * Builds a JSON array of {id, exclusive} for each selected listing. An empty selection gives
     * "[]", and any exception gives "".
     */
    private String generatePdfListingIds() {
        JSONArray jsonArray = new JSONArray();
        String result = "";
        try {
            JSONObject jo;
            for (ListingPO listingPO : listingsSelected) {
                jo = new JSONObject();

                // Ids without an "A" get one prefixed, so "123" becomes "A123" and "A123" stays as
                // is. The test is contains, not startsWith, so "12A3" is also left unchanged.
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

    @Override
    public ObjectMapper getJacksonObjMapper() {
        // One mapper is created lazily and reused by every conversion in this screen.
        if (mapper == null) {
            mapper = new ObjectMapper();
        }

        // Unknown JSON properties are ignored rather than failing the whole read. This is
        // reapplied on every call.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        return mapper;
    }

    /**
     * Fills saleActive and rentActive from the "V" category results.
     */
    private void convertActiveJsonToArrayList(JSONArray results) throws JSONException, IOException {
        // Appends to saleActive and rentActive without clearing them, so callers must clear both
        // first or a repeated load duplicates rows. A null or empty array leaves both lists
        // unchanged.
        if (results != null && results.length() != 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultJson = results.getJSONObject(i);
                ListingResultPO2 result = getJacksonObjMapper().readValue(resultJson.toString(), ListingResultPO2.class);
                // Only results with category "V" are kept; every other category is skipped.
                if ("V".equals(result.getCategory())) {
                    // Any type other than "sale" (case-insensitive), including a null type, goes
                    // to the rent list.
                    if ("sale".equalsIgnoreCase(result.getType())) {
                        JSONArray listings = resultJson.getJSONArray("listingPOs");
                        for (int j = 0; j < listings.length(); j++) {
                            JSONObject listingJson = listings.getJSONObject(j);
                            ListingPO listingPO = getJacksonObjMapper().readValue(listingJson.toString(), ListingPO.class);
                            // droneViews is parsed separately with Gson and replaces whatever
                            // Jackson set on the listing. getString throws JSONException when the
                            // key is absent, which aborts the whole conversion.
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
        // Appends to saleTakenOffListing and rentTakenOffListing without clearing them. Null or
        // empty input changes nothing, and only category "V" results are read.
        if (results != null && results.length() != 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultJson = results.getJSONObject(i);
                ListingResultPO2 result = getJacksonObjMapper().readValue(resultJson.toString(), ListingResultPO2.class);
                if ("V".equals(result.getCategory())) {
                    // Every type other than "sale" lands in the rent list.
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
        // Appends to saleExpiredListing and rentExpiredListing without clearing them. Null or
        // empty input changes nothing, and only category "V" results are read.
        if (results != null && results.length() != 0) {
            for (int i = 0; i < results.length(); i++) {
                JSONObject resultJson = results.getJSONObject(i);
                ListingResultPO2 result = getJacksonObjMapper().readValue(resultJson.toString(), ListingResultPO2.class);
                if ("V".equals(result.getCategory())) {
                    // Every type other than "sale" lands in the rent list.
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
     * Adds no behaviour to MultiSectionsAdapter2. It only gives the adapter field its own type.
     */
    private class SortableAdapter extends MultiSectionsAdapter2{

        public SortableAdapter(Context context) {
            super(context);
        }

    }
}
