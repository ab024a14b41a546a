package sg.eldaza.mobile.activity;
import android.content.Intent;
import android.widget.ListView;
import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;

public class MyListingsActivity extends BaseActivity implements SortPickerDialog.Actions {

	private SortableAdapter adapter;
	private ListView listView;
	private String tab, sub_tab, past_tab;
	private JSONObject jsonActive, jsonDraft, jsonPast, jsonTransaction, jsonCEADraft;

	private Map<String, String> sortOptions;
	private Map<String, Type> types;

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
	private boolean refresh = true;
	private int GO_TO_POSTEDIT_LISTING = 100;

	/**
	 * Rebinds the list section for the current tab. When parseJSON is true, the sale and rent
	 * lists are first rebuilt from the cached JSON; otherwise the lists already held are bound
	 * again. Section keys are tab plus a fixed suffix, so repeated calls replace the same section
	 * rather than adding another.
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
				
				adapter.updateOrAddSection(tab + "srx", new ActiveSrxTitleAdapter(MyListingsActivity.this, "Select All"), true, new ActiveSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleActive : rentActive));
				
			}else if (tab.equals("draft")){
				
				if(sub_tab.equals("V")){
					if(parseJSON){
	
						salesrxListing.clear();
						rentsrxListing.clear();
						JSONObject jsonObject; JSONArray jsonArray = jsonDraft.getJSONArray("Drafts");
						// A missing or empty Drafts array returns before any section is updated,
						// so the rows shown earlier stay in place.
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
													
													// Each draft goes to the sale or rent list according
													// to its parent entry's type, but the parent was
													// already filtered to the type of the current tab.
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
												
												// The list is assigned, not appended to, so when
												// several entries match, the last one wins.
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
					
					// Exclusive drafts come from jsonCEADraft, while the V sub-tab reads
					// jsonDraft.
					if(parseJSON){
						JSONObject jsonObject;
						
						JSONArray jsonArray = jsonCEADraft.getJSONArray("Drafts");
						
						if(jsonArray != null && jsonArray.length() != 0) {
							// The old list is cleared before reassignment. If no entry matches
							// both the type and formData, the section is bound to this emptied
							// list.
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
						// On this path the srx section is always rebound, including when sub_tab
						// is X.
						adapter.updateOrAddSection(tab+"srx", null, false, (types.get(tab) == Type.SALE) ? new DraftSrxRowAdapter(this, salesrxListing) : new DraftSrxRowAdapter(this, rentsrxListing));
						((LoadMoreListView) listView).onLoadMoreComplete();
					}
				}
			}else if (tab.equals("past")){
				
				if(past_tab.equals("TakenOff")){
					
					if(parseJSON){
	
						
						saleTakenOffListing.clear();
						rentTakenOffListing.clear();
						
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
				
				adapter.updateOrAddSection(tab+"srxTransaction", null, false, new TransactionSrxRowAdapter(this, (types.get(tab) == Type.SALE) ? saleTransactions : rentTransactions));	
				
			}
		} catch (JSONException e) {
			// JSON errors are wrapped with code 1. Any other failure is passed to the handler
			// unchanged.
			new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
		} catch (Exception e){
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Sums the sale and rent counts, treating a null side as absent. Example: sale 3 and rent null
	 * gives 3; sale 3 and rent 4 gives 7; both null gives null.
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
	 * The source object is picked from the activity's own tab and sub_tab fields. The tab
	 * parameter only chooses which counting branch runs, so the two must agree for the count to
	 * read the expected key.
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
				if(tab.equals("active")) {
					category="V";
				 // Only active entries whose category is V are counted.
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
					
					totalNumber = 0;
					// With no uID, every draft of the type is counted. Otherwise only drafts whose
					// category equals uID are counted.
					if(StringUtil.isNullOrEmpty(uID)){					
					JSONObject jsonObj; JSONArray jsonArray = jsonObject.getJSONArray("Drafts");
						if(jsonArray != null && jsonArray.length() != 0) {
							for(int i=0; i < jsonArray.length(); i++) {
								jsonObj = jsonArray.getJSONObject(i);
								if(jsonObj != null && type.equalsIgnoreCase(jsonObj.getString("type"))){
									// The total arrives as a string. A non-numeric value throws,
									// the handler runs, and the sum reached so far is still
									// returned.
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
					// A null uID adds TakenOff and Expired together. Any other uID is used
					// directly as the key of the array to sum.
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
				new ExceptionHandler(this, new GeneralException(this, 1, e)).run();
			}catch (Exception e){
				new ExceptionHandler(this, e).run();
			}
		}
		return totalNumber;
	}
		
	@Override
	public void onSortOptionSelected(int which, String sortBy) {
		// Sort choices are stored per tab, so each tab keeps its own order.
		sortOptions.put(tab, sortBy);
		refreshViews(true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		 System.out.println("requestCode " +requestCode+"resultCode"+resultCode);
		 // This check is separate from the chain below, so a result for request 100 also passes
		 // through that chain.
		 if(requestCode == GO_TO_POSTEDIT_LISTING && data !=null){
			 System.out.println("isUpdated "+data);
				if(data.hasExtra("isUpdated")){
					Boolean isUpdated = data.getBooleanExtra("isUpdated", false);
					System.out.println("isUpdated "+isUpdated);
					if(isUpdated )
						  refreshViews();
				}
		 }
			// Request 0 is used for CreatePrintClassifiedsActivity, started from the request 3 and
			// request 10 branches. A result of 22 from there, or from request 1, returns 11 to
			// this activity's caller and closes this screen.
			if(requestCode==1){
				if (resultCode == 22){
					setResult(11);
					finish();
					}
			}else if(requestCode==3){
				if(resultCode == 3)
				{
					// This branch reads data without the null check used for request 100.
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
				else if(resultCode == -1){
					refreshViews();
				}else if(resultCode == 5){
					refreshViews();
				}
				
			}
			else if(requestCode == 88  && resultCode==0){
			refresh = false;
		}
			
	    else if(requestCode == 99 && resultCode == -1) {
			refreshViews();
		}else if(requestCode == 101){
			if(data != null){
				if(data.hasExtra("isUpdated")){
					if(Boolean.valueOf(data.getBooleanExtra("isUpdated", false))){
						refreshViews();
					}
				}
			}
		}else if(requestCode == 1988 && resultCode == -1) {
			refreshViews();
		}else if(requestCode == 27 && resultCode == -1) {
			refreshViews();
		}
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();

		// Both branches set refresh back to true, so a false value set in onActivityResult only
		// lasts until the next restart.
		if(refresh){
			refresh = true;
		}else{
			refresh = true;
		}
	}

	/**
	 * Looked up per tab in types to choose between the sale and rent lists and between the sale
	 * and rent type strings.
	 */
	private enum Type {
		SALE, RENT
	}

}
