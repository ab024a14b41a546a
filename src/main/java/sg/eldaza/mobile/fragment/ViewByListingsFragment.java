package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsResultProjectListingsActivity;
import sg.eldaza.mobile.activity.ValuationRequestsActivity;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ListingPOSortByDateComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPSFComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPriceComparator;
import sg.eldaza.mobile.comparator.ListingPOSortBySizeComparator;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The "listings" tab of a listing search: the listings matching the search criteria
 * ("SearchCriteria" argument), page by page, with a local sort and PDF export of the ticked
 * listings. The static helpers build the search request that other screens reuse.
 */
public class ViewByListingsFragment extends Fragment {

	/**
	 * Export and message modes shared by the listing screens. They stay clear of the screens' own
	 * modes (1 to 7, 0 for none).
	 */
	public static final int GENERATE_PDF_SUMMARY_WITH_CONTACT = 11;
	public static final int GENERATE_PDF_SUMMARY_WITHOUT_CONTACT = 12;
	public static final int GENERATE_PDF_PHOTO_WITH_CONTACT_INFO = 13;
	public static final int GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO = 14;
	public static final int GENERATE_CSV_FILE = 15;

	private static final String SEARCH_PATH = "/srx/project/findCrunchResearchStreets/redefinedSearch.srx";
	private static final String SECTION_LISTINGS = "listings";
	private static final String SECTION_LOAD_MORE = "loadMore";

	private HomeSearchCriteriaPO hPO;
	private boolean fsboOnly;
	private boolean showPhone;
	private Map<String, String> paramMap;

	private ListView listView;
	private TextView textViewCount;
	private ActionsLinearLayout actions;
	private MultiSectionsAdapter2 sectionsAdapter;
	private SearchResultListingDetailsAdapter listingAdapter;
	private final List<HomeListingPO> listings = new ArrayList<HomeListingPO>();
	private int total;
	private ObjectMapper mapper;

	/**
	 * Flattens the criteria into the search request's parameters, one per field, named as the
	 * fields. Fields that are null are left out. The map is a new one, so callers may add to it.
	 */
	public static Map<String, String> populateRequestParameterMap(HomeSearchCriteriaPO searchCriteria) {
		Gson gson = new Gson();
		Map<String, String> params = gson.fromJson(gson.toJson(searchCriteria), new TypeToken<HashMap<String, String>>() {
		}.getType());
		return params == null ? new HashMap<String, String>() : params;
	}

	/**
	 * Moves the request on to the next page: startResultIndex grows by maxResults.
	 */
	public static void prepareToLoadMore(Map<String, String> params) {
		int start = parseInt(params.get("startResultIndex"), 0);
		int max = parseInt(params.get("maxResults"), 10);
		params.put("startResultIndex", String.valueOf(start + max));
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		hPO = (HomeSearchCriteriaPO) bundle.getSerializable("SearchCriteria");
		fsboOnly = bundle.getBoolean("FSBO_Only", false);
		showPhone = bundle.getBoolean("Show_Phone", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_by_listings_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.listview_listings);
		textViewCount = (TextView) view.findViewById(R.id.textview_listings_found_count);
		actions = (ActionsLinearLayout) view.findViewById(R.id.view_listings_actions);

		sectionsAdapter = new MultiSectionsAdapter2(getActivity());
		listingAdapter = new SearchResultListingDetailsAdapter(getActivity(), listings, false, this, fsboOnly);
		listingAdapter.showPhoneNo = showPhone;
		listView.setAdapter(sectionsAdapter);
		configureActions();

		// A fresh first page, whatever paging the criteria carried.
		hPO.setStartResultIndex("0");
		paramMap = populateRequestParameterMap(hPO);
		findListings();
		return view;
	}

	private ObjectMapper getJacksonObjMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return mapper;
	}

	/**
	 * Loads the page paramMap points at and appends it. The reply holds listingResult with the
	 * srxStpListings and listingPropertyListings groups, each with listingPOs and a total.
	 */
	private void findListings() {
		paramMap.put("useS3PhotoUrl", "true");
		final int maxResults = parseInt(paramMap.get("maxResults"), 10);
		new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + SEARCH_PATH, paramMap, "listingResult",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						if (!isAdded()) {
							return;
						}
						JSONObject listingResult = response.getJSONObject("listingResult");
						int pageTotal = 0;
						boolean hasMore = false;
						int groupTotals = 0;
						for (String group : new String[] { "srxStpListings", "listingPropertyListings" }) {
							JSONObject groupJson = listingResult.optJSONObject(group);
							if (groupJson == null) {
								continue;
							}
							JSONArray listingPOs = groupJson.optJSONArray("listingPOs");
							int count = listingPOs == null ? 0 : listingPOs.length();
							for (int i = 0; i < count; i++) {
								JSONObject eachListing = listingPOs.getJSONObject(i);
								HomeListingPO listingPO = getJacksonObjMapper().readValue(eachListing.toString(), HomeListingPO.class);
								if (eachListing.has("droneViews")) {
									listingPO.setDroneViewPOList((List<DroneViewPO>) new Gson().fromJson(eachListing.getString("droneViews"),
											new TypeToken<List<DroneViewPO>>() {
											}.getType()));
								}
								listings.add(listingPO);
							}
							pageTotal += count;
							groupTotals += groupJson.optInt("total", 0);
							hasMore = hasMore || count >= maxResults;
						}
						total = Math.max(groupTotals, listings.size());
						showListings(hasMore && pageTotal > 0);
					}
				}).execute();
	}

	private void showListings(boolean hasMore) {
		// Ticks survive the page being appended.
		boolean[] oldState = listingAdapter.getCheckBoxState();
		boolean[] state = new boolean[listings.size()];
		for (int i = 0; i < state.length && oldState != null && i < oldState.length; i++) {
			state[i] = oldState[i];
		}
		listingAdapter.setCheckBoxState(state);

		sectionsAdapter.updateOrAddSection(SECTION_LISTINGS, null, false, listingAdapter);
		sectionsAdapter.removeSection(SECTION_LOAD_MORE);
		if (hasMore) {
			sectionsAdapter.updateOrAddSection(SECTION_LOAD_MORE, null, false,
					new ValuationRequestsActivity.LoadMoreAdapter(getActivity(), new ValuationRequestsActivity.LoadMoreListener() {
						@Override
						public void loadMore() {
							prepareToLoadMore(paramMap);
							findListings();
						}
					}));
		}
		sectionsAdapter.notifyDataSetChanged();

		String title = listings.isEmpty() ? getString(R.string.your_search_returned_no_results)
				: getString(R.string.viewByListings_count, String.valueOf(listings.size()), String.valueOf(total));
		textViewCount.setText(title);
		Activity activity = getActivity();
		if (activity instanceof SearchListingsResultProjectListingsActivity) {
			SearchListingsResultProjectListingsActivity host = (SearchListingsResultProjectListingsActivity) activity;
			host.setListingTitle(fsboOnly ? "FSBO/FRBO (" + total + ")" : getString(R.string.viewByListings_title, String.valueOf(total)));
			host.showSortingView(!listings.isEmpty());
		}
		actions.setVisibility(listings.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Called by the listing rows when a checkbox changes; shows how many listings are ticked.
	 */
	public void changeSelectedListing() {
		int selected = listingAdapter.getSelectedListings().size();
		textViewCount.setText(getString(R.string.viewByListings_selected, String.valueOf(selected)));
	}

	/**
	 * Sorts the loaded listings, anchored to the host's sort control.
	 */
	public void showPopupMenu(View anchor) {
		PopupMenu popup = new PopupMenu(getActivity(), anchor);
		popup.getMenuInflater().inflate(R.menu.sort_listing_by_key_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Comparator<? super HomeListingPO> comparator;
				int id = item.getItemId();
				if (id == R.id.date_old_option) {
					comparator = new ListingPOSortByDateComparator(false);
				} else if (id == R.id.price_desc_option) {
					comparator = new ListingPOSortByPriceComparator(true);
				} else if (id == R.id.price_asc_option) {
					comparator = new ListingPOSortByPriceComparator(false);
				} else if (id == R.id.psf_desc_option) {
					comparator = new ListingPOSortByPSFComparator(true);
				} else if (id == R.id.psf_asc_option) {
					comparator = new ListingPOSortByPSFComparator(false);
				} else if (id == R.id.size_desc_option) {
					comparator = new ListingPOSortBySizeComparator(true);
				} else if (id == R.id.size_asc_option) {
					comparator = new ListingPOSortBySizeComparator(false);
				} else {
					comparator = new ListingPOSortByDateComparator(true);
				}
				// Ticks follow their listings through the sort.
				List<HomeListingPO> selected = listingAdapter.getSelectedListings();
				Collections.sort(listings, comparator);
				boolean[] state = new boolean[listings.size()];
				for (int i = 0; i < listings.size(); i++) {
					state[i] = selected.contains(listings.get(i));
				}
				listingAdapter.setCheckBoxState(state);
				sectionsAdapter.notifyDataSetChanged();
				return true;
			}
		});
		popup.show();
	}

	private void configureActions() {
		final ActionsLinearLayout.ActionItem action = new ActionsLinearLayout.ActionItem(null, getString(R.string.action), true, null);
		final ActionsLinearLayout.ActionItem pdf = new ActionsLinearLayout.ActionItem(null, getString(R.string.myListings_pdfListing), false, null);
		final ActionsLinearLayout.ActionItem cancel = new ActionsLinearLayout.ActionItem(null, getString(R.string.cancel), false, null);

		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.setVisible(false);
				pdf.setVisible(true);
				cancel.setVisible(true);
				actions.drawActionBar();
				showCheckBoxes(true);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.setVisible(true);
				pdf.setVisible(false);
				cancel.setVisible(false);
				actions.drawActionBar();
				showCheckBoxes(false);
				showListings(sectionsAdapter.findSection(SECTION_LOAD_MORE) != null);
			}
		});
		pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePdfOption();
			}
		});
		actions.addActionItem(action);
		actions.addActionItem(pdf);
		actions.addActionItem(cancel);
		actions.drawActionBar();
	}

	private void showCheckBoxes(boolean show) {
		listingAdapter.setShowCheckBox(show);
		listingAdapter.setCheckBoxState(new boolean[listings.size()]);
		listView.invalidateViews();
	}

	private void choosePdfOption() {
		if (listingAdapter.getSelectedListings().isEmpty()) {
			UIUtil.getAlertDialog(getActivity(), getString(R.string.error), getString(R.string.viewByListings_selectListing)).show();
			return;
		}
		new AlertDialog.Builder(getActivity()).setItems(
				new String[] { "PDF Listing Summary with Contact", "PDF Listing Summary without Contact", "PDF Listing with Photo with Contact",
						"PDF Listing with Photo without Contact" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int option) {
						int mode = option == 0 ? GENERATE_PDF_SUMMARY_WITH_CONTACT : option == 1 ? GENERATE_PDF_SUMMARY_WITHOUT_CONTACT
								: option == 2 ? GENERATE_PDF_PHOTO_WITH_CONTACT_INFO : GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO;
						exportListingsAsPDF(mode);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Contact details are shown for the "with contact" modes; the summary modes give the summary
	 * report, the others the photo report.
	 */
	private void exportListingsAsPDF(int mode) {
		boolean displayContacts = mode == GENERATE_PDF_SUMMARY_WITH_CONTACT || mode == GENERATE_PDF_PHOTO_WITH_CONTACT_INFO;
		boolean isSummaryReport = mode == GENERATE_PDF_SUMMARY_WITH_CONTACT || mode == GENERATE_PDF_SUMMARY_WITHOUT_CONTACT;
		JSONArray ids = new JSONArray();
		try {
			for (HomeListingPO po : listingAdapter.getSelectedListings()) {
				JSONObject listing = new JSONObject();
				listing.put("id", po.getId());
				listing.put("exclusive", po.getExclusive());
				ids.put(listing);
			}
		} catch (Exception e) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "exportListingAsPDF");
		params.put("listingPropertyId", ids.toString());
		params.put("appName", "Cobroke");
		params.put("isSummaryReport", String.valueOf(isSummaryReport));
		params.put("displayContacts", String.valueOf(displayContacts));
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(getActivity(),
				PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "url",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
						PdfUtil.DownloadFileFromUrlAndShow(response.getString("url"), getActivity());
					}
				});
		task.setCloseWhenError(false).execute();
	}
}
