/*
 * Loads sale listings for the unit and project passed in the launching intent and shows them as a
 * project-details section plus a listings section. getParametersFromIntent stores the UnitPO and
 * ProjectPO extras, populateRequestParameterMap turns them into POST fields, and getListingsResult
 * posts them on a background thread. handleResponse then parses the reply on the UI thread into a
 * SaleListingHolder. Both extras must be set before getListingsResult runs, because the parameter
 * map dereferences them.
 */
package sg.eldaza.mobile.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SaleListingHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class SearchTransactionsSalesListingsActivity extends SearchResultListingsActivity {
	private UnitPO unitPO;
	private ProjectPO projectPO;
	protected static String ACTION_LOAD_SALES_LISTINGS = "loadHomeReportSaleListings";
	protected static final String RESPONSE_PARAM_SALES_LISTING_DATA = "SaleListings";
	protected static final String PARAM_STREET_KEY = "streetKey";
	protected static final String PARAM_ID = "id";
	protected static final String PARAM_BLOCK = "block";
	protected static final String PARAM_UNIT = "unit";
	private SaleListingHolder holder;

	@Override
	void getParametersFromIntent() {
		unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
	}
	
	/**
	 * Builds the POST fields. For a unit not marked last sold it sends an id, the block and, where
	 * available, a unit label. The id is the street id for a landed project that has one, and the
	 * project id otherwise. An HDB label reads like " Flr 3 to 5 (90 sqm)" with a leading space;
	 * another unit with a floor reads like "#05-12". A last-sold unit sends only the project id.
	 * streetKey is always added.
	 */
	private Map<String, String> populateRequestParameterMap() {
    	final Map<String, String> paraMap = new HashMap<String, String>();
    	paraMap.put("action", ACTION_LOAD_SALES_LISTINGS);
    	int subtype = projectPO.getCdResearchSubtypeInt();

    	if (!unitPO.isLastSold()) {
			if (CommonUtil.isLanded(subtype)
					&& unitPO.getCrunchResearchStreetId() != null) {
				paraMap.put(PARAM_ID, unitPO.getCrunchResearchStreetId()
						.toString());
			} else {
				paraMap.put(PARAM_ID, projectPO.getId());
			}

			paraMap.put(PARAM_BLOCK, unitPO.getBlock());
			if (CommonUtil.isHDB(subtype)) {
				paraMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to "
						+ unitPO.getFloorTo() + " (" + unitPO.getSize()
						+ " sqm)");
			} else if (unitPO.getFloor() != null) {
				paraMap.put(PARAM_UNIT, "#"+unitPO.getFloor() + "-"
						+ unitPO.getUnit());
			}
		} else {
			paraMap.put(PARAM_ID, projectPO.getId());
		}

		paraMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());
        return paraMap;
    }
	
	/**
	 * Shows the progress dialog, then posts off the UI thread and stores the reply in the
	 * inherited jsonResponse before switching back to the UI thread to parse it. Any exception
	 * from the request is handed to ExceptionHandler on the UI thread.
	 */
	@Override
	void getListingsResult() {
		showProgressDialog();
		new Thread(new Runnable() {
			public void run() {
				try {
					final String baseUrl = PackageUtil.getBaseUrl(SearchTransactionsSalesListingsActivity.this);
					final String url = baseUrl + "/mobile/android/loadHomeReport.mobile3";
					final Map<String, String> paraMap = populateRequestParameterMap();
					jsonResponse = JSONHTTPPoster.doPost(SearchTransactionsSalesListingsActivity.this, url, paraMap);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleResponse();
							hideProgressDialog();
						}
					
					});
				} catch (Exception e) {
					runOnUiThread(new ExceptionHandler(SearchTransactionsSalesListingsActivity.this, e));
				}
			};
		}).start();
	}
	
	/**
	 * Parses only when checkResponse accepts the reply for the SaleListings key. The project
	 * section is built before the listings section, and the listings are also kept in
	 * salesListingPOList. Any parse or display exception goes to ExceptionHandler.
	 */
	private void handleResponse() {
        try {
            if (JSONHTTPPoster.checkResponse(SearchTransactionsSalesListingsActivity.this, jsonResponse, RESPONSE_PARAM_SALES_LISTING_DATA, true)) {
                final JSONObject obj = (JSONObject) jsonResponse.get(RESPONSE_PARAM_SALES_LISTING_DATA);
                holder = getJacksonObjMapper().readValue(obj.toString(), SaleListingHolder.class);
                setUpProjectDetailsSection(holder.getSaleBasicInfoPO());
    			setUpListingDetailsSection(holder.getListings());
    			salesListingPOList = holder.getListings();
            }
        } catch (Exception e) {
        	new ExceptionHandler(this, e).run();
        }
    }
	
	/**
	 * Adds a row for listings, median price, PSF range, price range and median PSF, in that order,
	 * each only when its value is non-empty. A "show help" row is always appended last. Every row
	 * is passed false as its market-indication flag. The section is stored under PROJECT_INFO_TAG
	 * with the project-details title.
	 */
	@Override
	protected void setUpProjectDetailsSection(BasicInfoPO project) {
		
		final String[] from = { "description", "data" };
		final int[] to = { R.id.textview_description, R.id.textview_data };
		final ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
		final boolean expCrMarketIndicationChanged = false;
		if(!StringUtil.isNullOrEmpty(project.getListingSize())) {
			createRow(project, infoList, getString(R.string.searchResultListings_listings), project.getListingSize(), expCrMarketIndicationChanged);
		}
		if(!StringUtil.isNullOrEmpty(project.getMedianPrice())) {
			createRow(project, infoList, getString(R.string.searchResultListings_medianPrice), project.getMedianPrice(), expCrMarketIndicationChanged);
		}
		if(!StringUtil.isNullOrEmpty(project.getPsfRange())) {
			createRow(project, infoList, getString(R.string.searchResultListings_psfRange), project.getPsfRange(), expCrMarketIndicationChanged);
		}
		if(!StringUtil.isNullOrEmpty(project.getPriceRange())) {
			createRow(project, infoList, getString(R.string.searchResultListings_priceRange), project.getPriceRange(), expCrMarketIndicationChanged);
		}
		if(!StringUtil.isNullOrEmpty(project.getMedianPSF())) {
			createRow(project, infoList, getString(R.string.searchResultListings_medianPSF), project.getMedianPSF(), expCrMarketIndicationChanged);
		}
		createRow(project, infoList, "show help", "show help", expCrMarketIndicationChanged);
		
		final SearchResultListingsProjectInfoAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter(
				SearchTransactionsSalesListingsActivity.this, infoList, R.layout.search_result_by_listings_project_info_row, from, to, null);
		
		adapter.updateOrAddSection(PROJECT_INFO_TAG, new SimpleSectionTitleAdapter(this, getString(R.string.searchResultListings_projectDetails)), false, projectInfoAdapter);
		adapter.notifyDataSetChanged();
		}
}
