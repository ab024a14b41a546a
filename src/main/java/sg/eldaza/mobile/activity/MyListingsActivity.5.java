package sg.eldaza.mobile.activity;

import android.content.Context;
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

import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.dialog.SortPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.ListingResultPO2;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;

/**
 * Shows the user's listings under the tabs "active", "draft", "past" and "transaction", each split
 * into separate sale and rent lists.
 */
public class MyListingsActivity extends BaseActivity implements
		SortPickerDialog.Actions

{

	private class SortableAdapter extends MultiSectionsAdapter2

	{

		public SortableAdapter(final Context context)

		{

			super(context);

		}

	}

	private enum Type

	{

		SALE, RENT

	}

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
	 * Maps a tab name to SALE or RENT. A tab with no entry gives null, which is not SALE, so the
	 * rent lists are used.
	 */
	private Map<String, Type> types;
	List<UnsubmittedCeaFormPO> exclusiveListings = new ArrayList<UnsubmittedCeaFormPO>();
	private JSONObject jsonActive;
	private JSONObject jsonPast;
	private JSONObject jsonDraft;
	private JSONObject jsonCEADraft;

	private String tab;
	private String sub_tab;
	private String past_tab;
	private ListView listView;



	/**
	 * Builds a new adapter on each call. When refresh is true, the cached lists are rebuilt from
	 * the stored JSON; when false, they are reused as they are. Any exception stops the build, and
	 * the adapter is returned with whatever sections were added before it.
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
				
				adapter.updateOrAddSection(
						tab + "srx",
						new ActiveSrxTitleAdapter(this, "Select All"),
						true,
						new ActiveSrxRowAdapter(this,
								types.get(tab) == Type.SALE ? saleActive : rentActive));
			} else if (tab.equals("draft")) {
				if (refresh) {
					salesrxListing.clear();
					rentsrxListing.clear();
				}
				
				// Sub-tab "V" reads jsonDraft; any other sub-tab reads jsonCEADraft.
				if(sub_tab.equals("V")){
				
					final JSONArray draft = jsonDraft.getJSONArray("Drafts");
					 // An empty "Drafts" array returns an adapter with no sections, and
					 // onLoadMoreComplete is not called.
					 if(draft == null || draft.length()==0){
						 return adapter;
					 }
					 else{
						 exclusiveListings.clear();

						for (int i = 0; i < draft.length(); i++) {

							JSONObject d = draft.getJSONObject(i);

							// Only drafts whose "type" matches the tab's sale/rent side are used.
							// A draft without "type" throws JSONException and ends the whole
							// build.
							if (d != null
									&& d.getString("type")
											.equals(types.get(tab) == Type.SALE ? "sale"
													: "rent"))
							{
								if (sub_tab.equals("V")) {
									if (d.has("listingPOs")) {
										JSONArray samouraiLinkVariants = d.getJSONArray("listingPOs");
										for (int j = 0; j < samouraiLinkVariants.length(); j++) {
											JSONObject linkVariant = samouraiLinkVariants.getJSONObject(j);
				
											// Each listing is re-serialised and read with Jackson.
											// Its "droneViews" is then parsed separately with
											// Gson, and a missing "droneViews" key throws.
											ListingPO jb = getJacksonObjMapper()
													.readValue(linkVariant.toString() ,ListingPO.class);
				
											// Each listing is filed by the draft's own type, not
											// by the tab's side.
											if(d.getString("type").equals("sale")){
												jb.setDroneViewPOList(new Gson()
												.fromJson(linkVariant.getString("droneViews"),
														new TypeToken<List<DroneViewPO>>() {
														}.getType()));
												if (jb != null) 
												salesrxListing.add(jb);
											}else{
												jb.setDroneViewPOList(new Gson()
												.fromJson(linkVariant.getString("droneViews"),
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
					// With refresh set, only the exclusive forms are re-read here; the srx lists
					// keep whatever the "V" sub-tab last loaded.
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
								// Each matching draft replaces exclusiveListings rather than
								// adding to it, so only the last one with "formData" remains.
								if (d.has("formData"))
								exclusiveListings = new Gson()
										.fromJson(d
												.getString("formData"),
												new TypeToken<List<UnsubmittedCeaFormPO>>() {}
												.getType());
							}
						}
					}


					// For "X", the exclusive section is added and then the srx section as well;
					// any other sub-tab gets only the srx section.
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
				// Any past_tab other than "TakenOff" is treated as the expired list.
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
					// Unlike the "TakenOff" branch, load-more completion is signalled here only
					// when not refreshing.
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
					// The transaction lists are shown as cached; refresh has no effect on this
					// tab.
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

			// JSON errors are wrapped as a GeneralException with code 1. Every other exception,
			// including Jackson read errors, is passed on unwrapped.
			new ExceptionHandler(this, new GeneralException(this,

			1, je)).run();

		}  catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}

		return adapter;

	}

	/**
	 * Returns only the active row adapter, without sections. Only category "V" entries are kept,
	 * and the type is compared ignoring case. For example, [{V, "SALE", [a, b]}, {X, "sale", [c]}]
	 * gives saleActive = [a, b] and leaves rentActive empty.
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
				e.printStackTrace();
			}
					// If parsing failed, actives is null, so a refresh leaves both active lists
					// empty.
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
		
		// For any other tab, the active lists are returned unchanged, whatever refresh is.
		return new ActiveSrxRowAdapter(this, types.get(tab) == Type.SALE ? saleActive: rentActive);
	}
}
