/*
 * Shows one project's details and its sale listings from a stored ProjectPO instead of running a
 * new search. getParametersFromIntent treats the intent's "ProjectPO" string as a
 * shared-preference key and turns the JSON stored there into projectPO with Gson.
 * getListingsResult then builds the project-info section on the calling thread and parses the
 * project's sale-listing JSON array on a worker thread, then passes the list to
 * setUpListingDetailsSection on the UI thread. getListingsResult needs getParametersFromIntent to
 * have run first, because it reads projectPO directly.
 */
package sg.eldaza.mobile.activity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;

public class SearchListingsSalesListingsActivity extends
        SearchResultListingsActivity {

    private ProjectPO projectPO;

    @Override
    void getParametersFromIntent() {
        super.getParametersFromIntent();
        String projectPOJson = PackageUtil.getValueByKeyFromSharedPreference(
                this, null,
                getIntent().getStringExtra("ProjectPO"), null);
        // projectPO is read by both overridden methods below, so it must be set before
        // getListingsResult runs.
        projectPO = new Gson().fromJson(projectPOJson, ProjectPO.class);
    }

    @Override
    void getListingsResult() {
        setUpProjectDetailsSection(projectPO);
        // A fresh list is assigned before the worker thread starts, so the thread adds into this
        // list and not into one left from an earlier call.
        this.salesListingPOList = new ArrayList<HomeListingPO>();
        try {
            showProgressDialog();
            // The parsing runs off the UI thread; each array element is turned back into a JSON
            // string and read into a HomeListingPO by the Jackson mapper from getJacksonObjMapper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String salesList = projectPO.getSaleListing();
                        final JSONArray array = new JSONArray(salesList);
                        for (int i = 0; i < array.length(); i++) {
                            HomeListingPO homeListingPO = getJacksonObjMapper()
                                    .readValue(array.get(i).toString(),
                                            HomeListingPO.class);
                            salesListingPOList.add(homeListingPO);
                        }
                        // The view and the progress dialog may only be touched on the UI thread,
                        // so the finished list is handed over through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpListingDetailsSection(salesListingPOList);
                                hideProgressDialog();
                            }
                        });
                    } catch (Exception e) {
                        // One element that fails to parse stops the whole loop; the items added so
                        // far stay in the list, but setUpListingDetailsSection is not called and
                        // the exception handler runs on the UI thread instead.
                        runOnUiThread(new ExceptionHandler(
                                SearchListingsSalesListingsActivity.this, e));
                    }
                }
            }).start();
        } catch (Exception e) {
            // This catch only sees failures raised while starting the work; errors inside the
            // thread go to the inner handler.
            new ExceptionHandler(this, e).run();
        }
    }

    @Override
    protected void setUpProjectDetailsSection(BasicInfoPO basicInfoPO) {
        // The cast means any BasicInfoPO that is not a ProjectPO throws ClassCastException here.
        ProjectPO projectPO = (ProjectPO) basicInfoPO;

        // Keys and view ids pair up by position: "description" fills textview_description and
        // "data" fills textview_data in each row.
        String[] PROJECT_INFO_KEY_item_containner = new String[] {
                "description", "data" };
        int[] PROJECT_INFO_ID_item_containner = new int[] {
                R.id.textview_description, R.id.textview_data };
        ArrayList<HashMap<String, String>> listProject_info_item_containner = new ArrayList<HashMap<String, String>>();

        // Each row is added only when its value is non-empty, in this fixed order; the name row is
        // the only one that passes true.
        if (!StringUtil.isNullOrEmpty(projectPO.getName())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_name),
                    projectPO.getName(), true);
        }

        if (!StringUtil.isNullOrEmpty(projectPO.getPropertyType())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_propertyType),
                    projectPO.getPropertyType(), false);
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getMedianPSF())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_medianPSF),
                    basicInfoPO.getMedianPSF(), false);
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getPsfRange())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_psfRange),
                    basicInfoPO.getPsfRange(), false);
        }

        if (!StringUtil.isNullOrEmpty(basicInfoPO.getPriceRange())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_priceRange),
                    basicInfoPO.getPriceRange(), false);
        }

        if (!StringUtil.isNullOrEmpty(projectPO.getRentMedianPSF())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_rentMedianPSF),
                    projectPO.getRentMedianPSF(), false);
        }

        if (!StringUtil.isNullOrEmpty(projectPO.getRentPSFRange())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_rentPsfRange),
                    projectPO.getRentPSFRange(), false);
        }

        if (!StringUtil.isNullOrEmpty(projectPO.getRentPriceRange())) {
            createRow(basicInfoPO, listProject_info_item_containner,
                    getString(R.string.searchResultListings_rentPriceRange),
                    projectPO.getRentPriceRange(), false);
        }

        // The "show help" row is always added as the last row, even when every row above was
        // skipped.
        createRow(basicInfoPO, listProject_info_item_containner, "show help",
                "show help", false);

        SearchResultListingsProjectInfoAdapter mSearchResultListings_project_info_adapter = new SearchResultListingsProjectInfoAdapter(
                this, listProject_info_item_containner,
                R.layout.search_result_by_listings_project_info_row,
                PROJECT_INFO_KEY_item_containner,
                PROJECT_INFO_ID_item_containner, projectPO);
        // Puts the built rows into the "Info" section of the inherited adapter, replacing or
        // adding it, then refreshes the list so the change appears.
        adapter.updateOrAddSection(
                "Info",
                new SimpleSectionTitleAdapter(this,
                        getString(R.string.searchResultListings_projectDetails)),
                false, mSearchResultListings_project_info_adapter);
        adapter.notifyDataSetChanged();
    }
}
