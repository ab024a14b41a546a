/*
 * Shows search results for a HomeSearchCriteriaPO taken from the launching intent, and switches
 * among a listings fragment, a nearby-projects fragment and an agent fragment inside the
 * R.id.tinny_fragment container through three tab views. getParametersFromIntent fills hPO and the
 * flags, and setViews then reads them to set the title, hide the tab strip or sort controls, and
 * pick the first tab. Each sortBy method recolours the tabs and builds its own fragment once, with
 * a bundle made from hPO. It then hides whichever other fragments are added and shows or adds its
 * own, so a fragment keeps its state when the user switches away and back. Sort clicks go to the
 * listings fragment, and the back button can reopen AdvancedSearchActivity for current-location
 * searches.
 */
package sg.eldaza.mobile.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.AgentListingsFragment;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.fragment.ViewNearbyProjectsFragment;

public class SearchListingsResultProjectListingsActivity extends BaseActivity {

    public static final String KEY_PROEJCT_PO = "SearchListingsResultProjectListingsActivity_projectPO";
    public static final String PARAM_COBROKE_ID = "cobrokeListingID";
    protected static final String PARAM_NAME = "name";
    public static String ACTION_AGENT_CONNECT_ADD_SEARCH_CRITERIA = "addCobrokeListingSearchCriteria";
    /**
     * Request code passed to startActivityForResult by the back button and matched again in
     * onActivityResult.
     */
    private static final int SHAKE_LOCATION = 17;
    final SearchListingsResultProjectListingsActivity activity = this;
    private ImageView imageViewBack, imageViewSort;
    private TextView sortByProjectTV, sortByListingTV, sortByAgentTV,
            textViewTitle, textViewSort;
    private ViewGroup sub_header_layout;
    private ViewByListingsFragment listingFragment;
    private ViewNearbyProjectsFragment projectFragment;
    private AgentListingsFragment agentFragment;
    private FragmentManager fm;
    /**
     * Search criteria shared by every tab: each fragment bundle stores this object under
     * "SearchCriteria", and sortByProject and sortByAgent change fields on it while building their
     * fragments.
     */
    private HomeSearchCriteriaPO hPO;
    private boolean isCommercial = false, FSBO_ONLY = false, showPhone = false,
            showSearch = false;
    /**
     * totalListings starts as "" so that sortByListing skips restoring the title until
     * setListingTitle has stored a value; from_Type stays null unless the intent carries
     * "from_type".
     */
    private String from_Type, totalListings = "";

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("on resume Search Result");
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("on start Search Result");
    }

    @Override
    void setViews() {

        // hPO is dereferenced here and throughout setViews, so setViews needs
        // getParametersFromIntent to have filled it first.
        hPO.setSourceUserId(UserDao.getUserId(activity));
        fm = getFragmentManager();
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        textViewSort = (TextView) findViewById(R.id.textViewSort);
        imageViewSort = (ImageView) findViewById(R.id.titleBarAction);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        // For a "currentLocation" search (any case), back reopens AdvancedSearchActivity with the
        // current criteria and flags instead of just closing; every other from_Type, including
        // null, does a normal back.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(from_Type)
                        && from_Type.equalsIgnoreCase("currentLocation")) {
                    Intent intent = new Intent(
                            SearchListingsResultProjectListingsActivity.this,
                            AdvancedSearchActivity.class);
                    intent.putExtra("keywordText", hPO.getSearchText());
                    intent.putExtra("showCommercial", isCommercial);
                    intent.putExtra("SearchCriteria", hPO);
                    intent.putExtra("FSBO_Only", FSBO_ONLY);
                    intent.putExtra("landMarkSearchOpt", "CURRENTLOCATION");
                    startActivityForResult(intent, SHAKE_LOCATION);
                } else {
                    onBackPressed();
                }

            }
        });
        // The sort icon and the "Sort" label both open the same popup, anchored on the icon; they
        // do nothing until listingFragment exists, which is not yet the case when the screen opens
        // on the projects tab.
        imageViewSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listingFragment != null) {
                    listingFragment.showPopupMenu(imageViewSort);
                }
            }
        });
        textViewSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listingFragment != null) {
                    listingFragment.showPopupMenu(imageViewSort);
                }
            }
        });

        // Title rule, repeated in sortByProject and sortByAgent: FSBO_ONLY wins, otherwise the
        // search text, or "Listings" when it is empty; getSearchText must be non-null because
        // equals is called on it.
        if (FSBO_ONLY) {
            textViewTitle.setText("FSBO/FROB");
        } else {
            if (hPO.getSearchText().equals("")) {
                textViewTitle.setText("Listings");
            } else {
                textViewTitle.setText(hPO.getSearchText());
            }
        }
        sortByProjectTV = (TextView) findViewById(R.id.textView_sortByProjectListing);
        sortByAgentTV = (TextView) findViewById(R.id.textView_sortByAgent);
        sortByListingTV = (TextView) findViewById(R.id.textView_viewByListings);
        sortByListingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sortByListing();
            }
        });

        sortByProjectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sortByProject();
            }
        });

        sortByAgentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sortByAgent();
            }
        });

        sub_header_layout = (ViewGroup) findViewById(R.id.sub_header_layout);

        // The literal comes first in equalsIgnoreCase, so a null from_Type simply counts as no
        // match and the tab strip stays visible.
        if (FSBO_ONLY || "AgentListingsFragment".equalsIgnoreCase(from_Type)) {
            sub_header_layout.setVisibility(View.GONE);

        } else {
            sub_header_layout.setVisibility(View.VISIBLE);
        }

        if ("AgentListingsFragment".equalsIgnoreCase(from_Type)) {
            textViewSort.setVisibility(View.GONE);
            imageViewSort.setVisibility(View.GONE);
        } else {
            textViewSort.setVisibility(View.VISIBLE);
            imageViewSort.setVisibility(View.VISIBLE);
        }
        // hide the project view option if:

        // 1. search type is "feature", and several amenities are selected
        if (hPO.getSearchType().equals("feature")
                && (hPO.getSelectedAmenitiesIds().contains(",") && hPO
                .getSelectedDistrictIds().contains(",") || hPO
                .getSelectedAmenitiesIds().contains(","))) {
            // With amenity ids "3,7" the project tab is hidden; with a single id "3" it stays,
            // whatever the district ids hold.
            sortByProjectTV.setVisibility(View.GONE);
        }

        // 2. search type is keyword, and keyword is empty
        if (hPO.getSearchType().equals("keyword")
                && hPO.getSearchText().equals("")) {
            sortByProjectTV.setVisibility(View.GONE);
        }

        // Picks the first tab: a current-location search opens on projects, every other case opens
        // on listings.
        if (!StringUtil.isNullOrEmpty(from_Type)
                && from_Type.equalsIgnoreCase("currentLocation")) {
            sortByProject();
        } else {
            if ("AgentListingsFragment".equalsIgnoreCase(from_Type)) {
                sortByListing();
            } else {
                sortByListing();
            }
        }

    }

    /**
     * Shows the text right away and keeps it, so that sortByListing can put it back when the user
     * returns to the listings tab.
     */
    public void setListingTitle(String totalListings) {
        this.totalListings = totalListings;
        textViewTitle.setText(totalListings);
    }

    /**
     * Shows or hides the sort icon and the label together; the parameter is a boxed Boolean, so
     * passing null throws on unboxing.
     */
    public void showSortingView(Boolean isVisible) {

        if (isVisible) {
            textViewSort.setVisibility(View.VISIBLE);
            imageViewSort.setVisibility(View.VISIBLE);
        } else {
            textViewSort.setVisibility(View.GONE);
            imageViewSort.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the projects tab the visible one, resetting the title because the listings tab may
     * have replaced it with a total.
     */
    private void sortByProject() {
        if (FSBO_ONLY) {
            textViewTitle.setText("FSBO/FROB");
        } else {
            if (hPO.getSearchText().equals("")) {
                textViewTitle.setText("Listings");
            } else {
                textViewTitle.setText(hPO.getSearchText());
            }
        }

        sortByProjectTV.setBackgroundColor(getResources().getColor(
                R.color.tab_blue));
        sortByProjectTV
                .setTextColor(getResources().getColor(R.color.white));
        sortByListingTV.setBackgroundColor(getResources().getColor(
                R.color.blueTransparent99));
        sortByListingTV.setTextColor(getResources().getColor(R.color.textBlue));
        sortByAgentTV.setBackgroundColor(getResources().getColor(
                R.color.blueTransparent99));
        sortByAgentTV.setTextColor(getResources().getColor(R.color.textBlue));

        // The fragment and its arguments are built only on the first visit, so later changes to
        // hPO or from_Type do not reach the existing fragment's arguments.
        if (projectFragment == null) {
            projectFragment = new ViewNearbyProjectsFragment();
            Bundle bundle = new Bundle();
            hPO.setMaxResults("50");
            bundle.putSerializable("SearchCriteria", hPO);
            bundle.putBoolean("showCommercial", isCommercial);
            // from_Type goes into the bundle only when the intent supplied it.
            if (from_Type != null) {
                bundle.putString("from_Type", from_Type);
            }

            // These changes stay on hPO itself, so a listings or agent fragment created after this
            // also receives them, along with getSearchCriteria callers.
            hPO.setWantedListingGroups("srxstp,tableLP");
            hPO.vt360Filter = "";
            hPO.spvFilter = "";
            hPO.pcFilter = "";
            projectFragment.setArguments(bundle);

        }

        FragmentTransaction transaction = fm.beginTransaction();

        // An empty container means this is the first fragment shown, so a plain add is enough;
        // otherwise the other tabs are hidden rather than removed, which keeps their state alive.
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            transaction.add(R.id.tinny_fragment, projectFragment).commit();
        } else {
            if (listingFragment != null && listingFragment.isAdded()) {
                transaction.hide(listingFragment);
            }

            if (agentFragment != null && agentFragment.isAdded()) {
                transaction.hide(agentFragment);
            }

            // A fragment can be added only once; adding it again would throw
            // IllegalStateException, so later visits use show.
            if (!projectFragment.isAdded()) {
                transaction.add(R.id.tinny_fragment, projectFragment);
            } else {
                transaction.show(projectFragment);
            }

            transaction.commit();
        }
    }

    /**
     * Same tab-switch pattern as sortByProject, but for the agent fragment, with a default
     * sub-type filter applied on first creation.
     */
    private void sortByAgent() {
        if (FSBO_ONLY) {
            textViewTitle.setText("FSBO/FROB");
        } else {
            if (hPO.getSearchText().equals("")) {
                textViewTitle.setText("Listings");
            } else {
                textViewTitle.setText(hPO.getSearchText());
            }
        }

        sortByProjectTV.setBackgroundColor(getResources().getColor(
                R.color.blueTransparent99));
        sortByProjectTV.setTextColor(getResources()
                .getColor(R.color.textBlue));
        sortByListingTV.setBackgroundColor(getResources().getColor(
                R.color.blueTransparent99));
        sortByListingTV.setTextColor(getResources().getColor(R.color.textBlue));
        sortByAgentTV.setBackgroundColor(getResources().getColor(
                R.color.tab_blue));
        sortByAgentTV.setTextColor(getResources().getColor(R.color.white));

        if (agentFragment == null) {
            agentFragment = new AgentListingsFragment();
            Bundle bundle = new Bundle();
            // cdResearchSubTypes must not be null here, because equals is called on it before any
            // empty check.
            final String cdResearchSubTypes = hPO.getCdResearchSubTypes();
            System.out.println(cdResearchSubTypes);
            hPO.setMaxResults("50");
            final String city_hdb_resale = "16,17,1,2,3,4,18,19";

            // Fills in a default sub-type list only when the search is not commercial, no
            // sub-types are set yet, and district or HDB town ids exist. For example, isCommercial
            // false, sub-types "" and district ids "1" set the list to "6,7,5,8,10", while
            // sub-types "16,17,1,2,3,4,18,19" keep it unchanged.
            if (!isCommercial && !cdResearchSubTypes.equals(city_hdb_resale)
                    && (StringUtil.isNullOrEmpty(cdResearchSubTypes)
                    && !StringUtil.isNullOrEmpty(
                    hPO.getSelectedDistrictIds())
                    || StringUtil.isNullOrEmpty(cdResearchSubTypes)
                    && !StringUtil.isNullOrEmpty(
                    hPO.getSelectedHdbTownIds()))) {
                final String district_hdb_resale = "6,7,5,8,10";
                hPO.setCdResearchSubTypes(district_hdb_resale);
            }

            bundle.putSerializable("SearchCriteria", hPO);
            bundle.putBoolean("showCommercial", isCommercial);
            agentFragment.setArguments(bundle);
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // Same add-or-hide/show sequence as in sortByProject, with the agent fragment as the one
        // made visible.
        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            transaction.add(R.id.tinny_fragment, agentFragment).commit();
        } else {

            if (listingFragment != null && listingFragment.isAdded()) {
                transaction.hide(listingFragment);
            }
            if (projectFragment != null && projectFragment.isAdded()) {
                transaction.hide(projectFragment);
            }

            if (!agentFragment.isAdded()) {
                transaction.add(R.id.tinny_fragment, agentFragment);
            } else {
                transaction.show(agentFragment);
            }

            transaction.commit();
        }
    }

    /**
     * Makes the listings tab the visible one; unlike the other two tabs it does not reset the
     * title on the first visit.
     */
    private void sortByListing() {
        sortByProjectTV.setBackgroundColor(getResources().getColor(
                R.color.blueTransparent99));
        sortByProjectTV.setTextColor(getResources()
                .getColor(R.color.textBlue));
        sortByListingTV.setBackgroundColor(getResources().getColor(
                R.color.tab_blue));
        sortByListingTV.setTextColor(getResources().getColor(R.color.white));
        sortByAgentTV.setBackgroundColor(getResources().getColor(
                R.color.blueTransparent99));
        sortByAgentTV.setTextColor(getResources().getColor(R.color.textBlue));

        if (listingFragment == null) {
            listingFragment = new ViewByListingsFragment();
            Bundle bundle = new Bundle();
            hPO.setMaxResults("50");
            bundle.putSerializable("SearchCriteria", hPO);
            bundle.putBoolean("showCommercial", isCommercial);
            bundle.putBoolean("FSBO_Only", FSBO_ONLY);
            bundle.putBoolean("Show_Phone", showPhone);
            bundle.putBoolean("Show_Search", showSearch);
            listingFragment.setArguments(bundle);
        } else {
            // On a return visit the fragment is already built, so the last total it reported
            // through setListingTitle becomes the title again.
            if (!StringUtil.isNullOrEmpty(totalListings)) {
                textViewTitle.setText(totalListings);
            }
        }

        FragmentTransaction transaction = fm.beginTransaction();

        if (fm.findFragmentById(R.id.tinny_fragment) == null) {
            transaction.add(R.id.tinny_fragment, listingFragment).commit();
        } else {

            if (projectFragment != null && projectFragment.isAdded()) {
                transaction.hide(projectFragment);
            }

            if (agentFragment != null && agentFragment.isAdded()) {
                transaction.hide(agentFragment);
            }
            // Add once, show afterwards, for the same reason as in sortByProject.
            if (!listingFragment.isAdded()) {
                transaction.add(R.id.tinny_fragment, listingFragment);
            } else {
                transaction.show(listingFragment);
            }

            transaction.commit();
        }
    }

    @Override
    void getParametersFromIntent() {
        // setViews relies on this extra being present; if it is missing, hPO is null and the first
        // access in setViews throws.
        hPO = (HomeSearchCriteriaPO) getIntent().getSerializableExtra(
                "SearchCriteria");
        isCommercial = getIntent().getBooleanExtra("showCommercial", false);
        FSBO_ONLY = getIntent().getBooleanExtra("FSBO_Only", false);
        showPhone = getIntent().getBooleanExtra("Show_Phone", false);
        showSearch = getIntent().getBooleanExtra("Show_Search", false);
        // The key is lower-case "from_type", while the field and the bundle key use "from_Type";
        // without the extra the field stays null, which every check in this class allows for.
        if (getIntent().hasExtra("from_type")) {
            from_Type = getIntent().getStringExtra("from_type");
        }
        System.out.println("show_PhoneNo in Search Listing Result"
                + showPhone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the advanced search (RESULT_CANCELED) also closes this screen.
        if (requestCode == SHAKE_LOCATION && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    int getRootLayout() {
        return R.layout.search_listings_result_by_project;
    }

    /**
     * Returns the live criteria object, including the changes made while setting up the tabs.
     */
    public HomeSearchCriteriaPO getSearchCriteria() {
        return hPO;
    }
}
