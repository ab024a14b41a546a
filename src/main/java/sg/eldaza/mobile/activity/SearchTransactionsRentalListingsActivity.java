/*
 * Shows a project's rental listings from a JSON string, reusing the section layout of
 * SearchResultListingsActivity. getParametersFromIntent copies the static RENTAL_LISTING_DATA, and
 * getListingsResult maps it to a ListingHolder and fills the project and listing sections. The
 * overridden project section lists rent statistics followed by a help row.
 */
package sg.eldaza.mobile.activity;

import java.util.ArrayList;
import java.util.HashMap;

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.ListingHolder;

public class SearchTransactionsRentalListingsActivity extends SearchResultListingsActivity {

    /**
     * Callers must assign this before the activity starts, because getParametersFromIntent copies
     * its value into data only once.
     */
    public static String RENTAL_LISTING_DATA = "";

    private String data;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    void getParametersFromIntent() {
        data = RENTAL_LISTING_DATA;
    }

    @Override
    void getListingsResult() {
        try {
            ListingHolder listingHolder = getJacksonObjMapper().readValue(data, ListingHolder.class);
            setUpProjectDetailsSection(listingHolder.getBasicInfoPO());
            setUpListingDetailsSection(listingHolder.getListings());
            // Assigned only after both sections are built. If parsing or either setup throws, the
            // catch hands the error to ExceptionHandler and this field keeps its earlier value.
            salesListingPOList = listingHolder.getListings();
        } catch (Exception e) {
            new ExceptionHandler(this, e).run();
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    protected void setUpProjectDetailsSection(BasicInfoPO basicInfoPO) {
        // Keys pair with view ids by position: "description" fills textview_description and "data"
        // fills textview_data in each row layout.
        final String[] adapterKeys = new String[] { "description", "data" };
        final int[] toIds = new int[] { R.id.textview_description, R.id.textview_data };

        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> row = new HashMap<String, String>();

        // Each statistic gets a row only when its value is non-empty, in this fixed order, and the
        // PSF and range rows use rental labels. With only median price and price range set, the
        // rows are median price, price range, then the help row.
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getListingSize())) {
            createRow(basicInfoPO, results, getString(R.string.searchResultListings_listings), basicInfoPO.getListingSize(), false);
        }
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getMedianPrice())) {
            createRow(basicInfoPO, results, getString(R.string.searchResultListings_medianPrice), basicInfoPO.getMedianPrice(), false);
        }
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getAvgPrice())) {
            createRow(basicInfoPO, results, getString(R.string.searchResultListings_avgPrice), basicInfoPO.getAvgPrice(), false);
        }
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getMedianPSF())) {
            createRow(basicInfoPO, results, getString(R.string.searchResultListings_rentMedianPSF), basicInfoPO.getMedianPSF(), false);
        }
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getPriceRange())) {
            createRow(basicInfoPO, results, getString(R.string.searchResultListings_rentPriceRange), basicInfoPO.getPriceRange(), false);
        }
        if (!StringUtil.isNullOrEmpty(basicInfoPO.getPsfRange())) {
            createRow(basicInfoPO, results, getString(R.string.searchResultListings_rentPsfRange), basicInfoPO.getPsfRange(), false);
        }
        // Added unconditionally, so the section has at least this row even when every statistic is
        // empty.
        createRow(basicInfoPO, results, "show help", "show help", false);

        SearchResultListingsProjectInfoAdapter projectInfoAdapter = new SearchResultListingsProjectInfoAdapter(
                this, results, R.layout.search_result_by_listings_project_info_row,
                adapterKeys, toIds, null);

        // Filed under PROJECT_INFO_TAG; the notify call below redraws the list with these rows.
        adapter.updateOrAddSection(PROJECT_INFO_TAG, new SimpleSectionTitleAdapter(this, getString(R.string.searchResultListings_projectDetails)), false, projectInfoAdapter);
        adapter.notifyDataSetChanged();
    }

}
