package sg.eldaza.mobile.activity;
import android.widget.EditText;
import android.widget.ListView;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Screen listing the user's own listings by tab (active, draft, past, transaction), each split
 * into sale and rent, fetched 25 per page and appended to per-tab lists.
 */
public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {
    private EditText textViewKeyWord;
    private String tab, past_tab;//past_tab=TakenOff or Expired
    private String sub_tab;//Over-all tab (active,draft,past,transaction)'s sub tabs
    private ListView listView;
    private SortableAdapter adapter;
    private enum Type {
        SALE, RENT
    };
    /**
     * Tab name to SALE or RENT; a tab with no entry compares unequal to SALE everywhere below and
     * so is treated as rent.
     */
    private Map<String, Type> types;
    /**
     * Tab name to sort key; every tab used must have an entry, since generateParameters calls
     * equals on it without a null check.
     */
    private Map<String, String> sortOptions;
    /**
     * Each list only grows as pages arrive; its size is what the next page index is computed from.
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
    List<UnsubmittedCeaFormPO> exclusiveListings = new ArrayList<UnsubmittedCeaFormPO>();
    private JSONObject jsonActive;
    private JSONObject jsonDraft;
    private JSONObject jsonCEADraft;
    private JSONObject jsonPast;
    private JSONObject jsonTransaction;

    /**
     * Clearing the adapter on the first page runs before the request, so the list is empty while
     * data loads.
     */
    private void refreshViews2(boolean isFirstPage) {
        if (isFirstPage) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Parameters are always built with fromFirstPage false, so the index sent comes from the
        // current list sizes.
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke", this.generateParameters(false), this.generateKey(), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {

                if (tab.equals("active")) {
                    jsonActive = jsonObject;
                    // Only this branch checks for a null response; the other tabs dereference the
                    // stored object directly.
                    if (jsonObject != null) {
                        JSONArray listingActiveArray;
                        listingActiveArray = jsonActive.getJSONArray("Active");
                        convertActiveJsonToArrayList(listingActiveArray);
                    }
                } else if (tab.equals("draft")) {
                    // Sub tab "X" and any other draft sub tab keep separate cached responses, so
                    // switching between them does not overwrite the other.
                    if (sub_tab.equals("X")) {
                        jsonCEADraft = jsonObject;
                    } else {
                        jsonDraft = jsonObject;
                    }
                    JSONArray draftArray;
                    if (sub_tab.equals("V")) {
                        draftArray = jsonDraft.getJSONArray("Drafts");
                        if (draftArray != null && draftArray.length() != 0) {
                            // Only draft groups whose "type" exactly matches "sale" or "rent"
                            // (case-sensitive) for the current tab are read.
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
                                                // droneViews is parsed separately with Gson from the
                                                // raw JSON string and attached after the Jackson
                                                // read.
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
                            // Counts include every page loaded so far, since the lists are
                            // appended to and not cleared here.
                            System.out.println("SRX Draft Listing + Sale: After Loading" + salesrxListing.size() + " Rent : " + rentsrxListing.size());
                        }
                    } else if (sub_tab.equals("X")) {
                        draftArray = jsonCEADraft.getJSONArray("Drafts");
                        if (draftArray != null && draftArray.length() != 0) {
                            // Unlike the other lists, this one is reset on each response; if
                            // several groups match, the last one's formData wins.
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
                    // Any past_tab other than "TakenOff" reads the "Expired" array.
                    if (past_tab.equals("TakenOff")) {
                        final JSONArray takenOffArray = jsonPast.getJSONArray("TakenOff");
                            convertPastJsonToArrayList(takenOffArray);
                    } else {
                        final JSONArray expiredArray = jsonPast.getJSONArray("Expired");
                            convertPastExpiredJsonToArrayList(expiredArray);
                    }
                } else if (tab.equals("transaction")) {
                    jsonTransaction = jsonObject;
                    List<ListingResultPO2> listingTransTargetPOs = (List<ListingResultPO2>) new Gson().fromJson(jsonTransaction.getString("Transaction"), new TypeToken<List<ListingResultPO2>>() {
                    }.getType());
                    if (listingTransTargetPOs != null) {
                        for (ListingResultPO2 listingResultPO : listingTransTargetPOs) {
                            // Types are matched case-insensitively here, and only the group for
                            // the tab's sale or rent side is kept.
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
                refreshViewsAfterDataSourceLoaded(false, false);
            }
        }).setCloseWhenError(false).setShowProgressBar(false).execute();
    }

    /**
     * Single-element key list sent as the "group" parameter. An unknown tab, or a past tab whose
     * past_tab is neither value, returns null, which Gson serialises as "null".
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
     * Unknown tabs map to the empty string.
     */
    private String generateKey() {
        return tab.equals("active") ? "Active" : tab.equals("draft") ? "Drafts" : tab.equals("past") ? "Expired" : tab.equals("transaction") ? "Transaction" : "";
    }

    private Map<String, String> generateParameters(boolean fromFirstPage) {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "findAllListingsByUserId");
        // Sent on every request regardless of tab.
        parameters.put("loadXValueCache", "Y");
        parameters.put("group", new Gson().toJson(generateTabKey()));

        if (tab.equals("active")) {
            parameters.put("category", "V");
            parameters.put("isSale", types.get(tab) == Type.SALE ? "true" : "false");
            //search keyword //project or address
            if (fromFirstPage) {
                parameters.put("index", "1");
            } else {
                // Next page from items already held, with integer division: 50 sale items give 50
                // / 25 + 1 = 3. The divisor must match maxResults below.
                parameters.put("index", String.valueOf((types.get(tab) == Type.SALE ? saleActive : rentActive).size() / 25 + 1));
            }
            // The trimmed keyword is sent as both address and project; a blank field adds neither.
            if (!StringUtil.isNullOrEmpty(textViewKeyWord.getText().toString().trim())) {
                final String query = textViewKeyWord.getText().toString().trim();
                parameters.put("address", query);
                parameters.put("project", query);
            }
        } else if (tab.equals("draft")) {
            parameters.put("isSale", types.get(tab) == Type.SALE ? "true" : "false");
            // Only the "V" draft sub tab is paged and keyword-filtered; any other sub tab sends
            // category "X" with no index or keyword.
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
                // Past listings page against whichever of TakenOff or Expired is shown, split by
                // sale or rent.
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
        // Page size; every index calculation above divides by this same 25.
        parameters.put("maxResults", "25");

        final String sort = sortOptions.get(tab);
        // Most keys pass through unchanged; the first six are renamed to the server's criteria
        // names.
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
            // Unrecognised sort keys fall back to newest first.
            parameters.put("orderCriteria", "datePostedDesc");
        }
        return parameters;
    }
}
