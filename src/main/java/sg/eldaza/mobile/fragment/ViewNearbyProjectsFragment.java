/*
 * Shows nearby projects returned by a server search, grouped into one list section per project
 * type, with paging, sorting and a selection mode for emailing a PDF report. onCreate reads the
 * search criteria and flags from the arguments. onCreateView wires the views, builds the request
 * parameter map once and starts the first search. Each response appends projects into sections
 * through the shared multi-section adapter and presentPropertyTypes. The action bar switches
 * checkbox selection on and off, and the PDF action checks the user's subscription, asks for
 * confirmation and then posts the selected project ids.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.ProjectListingsInterface;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ValuationRequestsActivity;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.adapter.SearchListingsByProjectSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SearchListingsResultProjectAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.listener.SearchListingSortByProjectCheckBoxListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ViewNearbyProjectsFragment extends Fragment implements ProjectListingsInterface{
    /**
     * Set from the "showCommercial" argument; it decides which subscription codes may export a
     * PDF.
     */
    private boolean isCommercial=false;
    private LinearLayout sort;
    /**
     * Criteria passed in by the caller; its sort and filter fields are overwritten before the
     * first request, and the export step changes it further.
     */
    private HomeSearchCriteriaPO hPO;
    private MultiSectionsAdapter2 projectsMSA2;
    /**
     * Built once in onCreateView and reused for every page and re-sort, so paging and sort keys
     * stay in it between requests.
     */
    private Map<String, String> projectsParamMap;
    /**
     * Maps a 1-based section number to a project type, numbered in the order types first appear in
     * responses (first type 1, second 2). The same numbers are passed to the section adapters and
     * listeners, and they are used to look sections up again.
     */
    private HashMap<Integer, String> presentPropertyTypes = new HashMap<Integer, String>();
    private ListView projectsListView;
    private TextView projectCount;
    private CheckBox checkAll;
    private ActionsLinearLayout projectsActions;
    /**
     * Keyed by encrypted project id, so selecting the same project twice keeps one entry.
     */
    private HashMap<String, ProjectPO> selectedProjects = new HashMap<>();
    /**
     * Compared case-insensitively with "currentLocation" to pick the server sort order.
     */
    private String from_Type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle= getArguments();
        // Needs the arguments bundle with a "SearchCriteria" entry; every request is built from
        // this object.
        hPO = (HomeSearchCriteriaPO) bundle.getSerializable("SearchCriteria");
        isCommercial= getArguments().getBoolean("showCommercial");
        from_Type = getArguments().getString("from_Type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.listings_nearby_projects_fragment,container,false);

        projectsListView = (ListView) view.findViewById(R.id.listview_nearby_projects);
        projectCount = (TextView) view.findViewById(R.id.textview_projects_found_count);
        sort = (LinearLayout) view.findViewById(R.id.layout_sort_projects);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpPopUpMenu();
            }
        });
        checkAll = (CheckBox) view.findViewById(R.id.projects_checkAll);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView , boolean isChecked) {
                // Goes through every section number, so the header box and all rows of each
                // section follow the master checkbox.
                for(int key : presentPropertyTypes.keySet()){
                    checkSectionHeaderCheckBox(isChecked, key);
                    checkAllProjectsInSection(key, isChecked);
                }
            }
        });
        projectsActions = (ActionsLinearLayout) view.findViewById(R.id.view_nearby_projects_actions);
        configureActions();

        projectsMSA2 = new MultiSectionsAdapter2(getActivity());
        projectsListView.setAdapter(projectsMSA2);

        //query server for project details
        if (from_Type!=null && from_Type.equalsIgnoreCase("currentLocation")){
            hPO.setSortCriteria("cdResearchSubtypeVariation1,distance");
        } else {
            hPO.setSortCriteria("cdResearchSubtype,distance");
        }
        // The three filters are blanked before the map is built, so they take no part in this
        // search.
        hPO.spvFilter="";
        hPO.vt360Filter="";
        hPO.pcFilter="";
        projectsParamMap = ViewByListingsFragment.populateRequestParameterMap(hPO);
        findResultGroupedByProjects();

        return view;
    }

    /**
     * Sends the current parameter map and merges the result into the sections. Earlier sections
     * are not cleared here, so a load-more call adds the next page to existing groups; a re-sort
     * must clear sections and presentPropertyTypes first.
     */
    private void findResultGroupedByProjects() {
        projectsParamMap.put("resultGrouping", "byCrunchResearchStreet");
        projectsParamMap.put("useS3PhotoUrl" , "true");
        SimpleRequestResponseTask srx = new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/srx/project/findCrunchResearchStreets/redefinedSearch.srx", projectsParamMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject result) throws Exception {
                JSONArray projects = result.getJSONObject("result").getJSONArray("srxProjectDetailsPOs");
                Integer recordsReturned = result.getJSONObject("result").getInt("total");

                // With zero matches the list, the actions bar and the sort control are hidden and
                // no sections are built.
                if (recordsReturned == 0) {
                    projectCount.setText(getString(R.string.your_search_returned_no_results));
                    projectsListView.setVisibility(View.GONE);
                    projectsActions.setVisibility(View.GONE);
                    sort.setVisibility(View.GONE);
                    return;
                }
                for (int i = 0; i < projects.length(); i++) {
                    ProjectPO project = SearchListingsResultProjectAdapter.jsonToProjectPO(projects.getJSONObject(i));
                    String propertyType = project.getProjectType();
                    // The first project of a type creates its section: a new number, a one-element
                    // header checkbox array shared by the header listener and the title adapter,
                    // and a content adapter seeded with that project. Later projects of the same
                    // type are appended to it.
                    if (projectsMSA2.findSection(propertyType) == null) {
                        // size()+1 gives the next free number, e.g. with two types already stored
                        // the new one becomes 3, matching the presentPropertyTypes.size() values
                        // read just after.
                        presentPropertyTypes.put(presentPropertyTypes.size() + 1, propertyType);
                        boolean[] booleans = new boolean[1];
                        SearchListingSortByProjectCheckBoxListener cbl = new SearchListingSortByProjectCheckBoxListener(ViewNearbyProjectsFragment.this, presentPropertyTypes.size(), false, booleans);
                        SearchListingsByProjectSectionTitleAdapter projectsSectionTitleAdapter = new SearchListingsByProjectSectionTitleAdapter(getActivity(), presentPropertyTypes.size(), propertyType, false, false, cbl, booleans);
                        SearchListingsResultProjectAdapter projectsSectionAdapter = new SearchListingsResultProjectAdapter(getActivity(), ViewNearbyProjectsFragment.this, presentPropertyTypes.size(), new ArrayList<ProjectPO>(), false);
                        projectsSectionAdapter.setSearchCriteria(hPO);
                        projectsSectionAdapter.getProjects().add(project);
                        projectsMSA2.updateOrAddSection(propertyType, projectsSectionTitleAdapter, true, projectsSectionAdapter);
                    } else {
                        ((SearchListingsResultProjectAdapter) projectsMSA2.findSection(propertyType).getContentAdapter()).getProjects().add(project);
                    }
                }
                // Every section's checkbox array is rebuilt to match its new project count, and
                // total counts all projects loaded so far. For example, 10 loaded out of 37
                // matches gives "10 of 37 projects found".
                int total = 0;
                for (String p : presentPropertyTypes.values()) {
                    SearchListingsResultProjectAdapter contentAdapter = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(p).getContentAdapter();
                    contentAdapter.setCheckBoxState(new boolean[contentAdapter.getProjects().size()]);
                    total += contentAdapter.getProjects().size();
                }
                // The checkbox arrays were just reset to unchecked, so any earlier selection is
                // dropped to keep the two in step.
                selectedProjects.clear();
                projectCount.setText(total + " of " + recordsReturned + " projects found");
                projectsMSA2.notifyDataSetChanged();
                // The load-more section is removed and added again so it carries a fresh listener.
                // Its callback advances the paging values in the shared map and runs this same
                // method, which appends the next page.
                projectsMSA2.removeSection("loadMore");
                projectsMSA2.updateOrAddSection("loadMore", null, false, new ValuationRequestsActivity.LoadMoreAdapter(getActivity(), new ValuationRequestsActivity.LoadMoreListener() {
                    @Override
                    public void loadMore() {
                        ViewByListingsFragment.prepareToLoadMore(projectsParamMap);
                        findResultGroupedByProjects();
                    }
                }));
            }
        });
        srx.execute();
    }

    /**
     * Builds three action items. "Action" enters selection mode, "cancel" leaves it, and the PDF
     * item is visible only while selecting. Both mode switches reset every checkbox array and
     * clear selectedProjects, so no stale selection survives a switch.
     */
    private void configureActions() {
        final ActionsLinearLayout.ActionItem action = new ActionsLinearLayout.ActionItem(null, getString(R.string.action), true, null);
        final ActionsLinearLayout.ActionItem pdf = new ActionsLinearLayout.ActionItem(null, getString(R.string.myListings_pdfListing), false, null);
        final ActionsLinearLayout.ActionItem cancel = new ActionsLinearLayout.ActionItem(null, getString(R.string.cancel), false, null);

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selection mode: checkboxes are shown, sorting is hidden, and every row and
                // header starts unchecked.
                checkAll.setChecked(false);
                action.setVisible(false);
                pdf.setVisible(true);
                cancel.setVisible(true);
                checkAll.setVisibility(View.VISIBLE);
                sort.setVisibility(View.GONE);
                projectsActions.drawActionBar();

                for (String p : presentPropertyTypes.values()) {
                    SearchListingsResultProjectAdapter contentAdapter = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(p).getContentAdapter();
                    contentAdapter.setCheckBoxState(new boolean[contentAdapter.getProjects().size()]);
                    contentAdapter.setShowCheckBox(true);
                    SearchListingsByProjectSectionTitleAdapter ppTA = (SearchListingsByProjectSectionTitleAdapter) projectsMSA2.findSection(p).getTitleAdapter();
                    ppTA.setShowCheckBox(true);
                    ppTA.setCheckBoxState(new boolean[]{false});
                }
                selectedProjects.clear();
                // invalidateViews redraws the visible rows so the new checkbox visibility and
                // state appear at once.
                projectsListView.invalidateViews();


            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves selection mode and restores the browsing layout, with all checkboxes
                // hidden and unchecked.
                checkAll.setChecked(false);
                action.setVisible(true);
                pdf.setVisible(false);
                cancel.setVisible(false);
                checkAll.setVisibility(View.GONE);
                sort.setVisibility(View.VISIBLE);
                projectsActions.drawActionBar();

                for (String p : presentPropertyTypes.values()) {
                    SearchListingsResultProjectAdapter contentAdapter = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(p).getContentAdapter();
                    contentAdapter.setCheckBoxState(new boolean[contentAdapter.getProjects().size()]);
                    contentAdapter.setShowCheckBox(false);
                    SearchListingsByProjectSectionTitleAdapter ppTA = (SearchListingsByProjectSectionTitleAdapter) projectsMSA2.findSection(p).getTitleAdapter();
                    ppTA.setShowCheckBox(false);
                    ppTA.setCheckBoxState(new boolean[]{false});
                }
                selectedProjects.clear();
                projectsListView.invalidateViews();
            }
        } );

        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty subscription becomes "" so the comparisons below cannot fail on
                // null.
                String subscription = UserDao.getSubscriptionType(getActivity());
                if (StringUtil.isNullOrEmpty(subscription))
                    subscription="";
                // Commercial results may be exported only with HRB or HRD, compared
                // case-insensitively. Other results are refused for an empty subscription or
                // exactly "LTE" or "TRI", and any other code may export.
                if (isCommercial){
                    if (subscription.equalsIgnoreCase("HRB") || subscription.equalsIgnoreCase("HRD")) {
                        showAlertDialogToExport();
                    } else {
                        AlertDialog alertDialog=UIUtil.getAlertDialog(getActivity(), getString(com.android.widget.R.string.app_name), getString(R.string.packagewarning));
                        alertDialog.show();
                    }
                } else {
                    if (StringUtil.isNullOrEmpty(subscription) || subscription.equals("LTE") || subscription.equals("TRI")) {
                        AlertDialog alertDialog=UIUtil.getAlertDialog(getActivity(), getString(com.android.widget.R.string.app_name), getString(R.string.packagewarning));
                        alertDialog.show();
                    } else {
                        showAlertDialogToExport();
                    }
                }
            }
        });

        projectsActions.addActionItem(action);
        projectsActions.addActionItem(pdf);
        projectsActions.addActionItem(cancel);
        projectsActions.drawActionBar();

    }

    /**
     * Asks for confirmation before exporting; the dialog cannot be dismissed by tapping outside,
     * and only the export button starts the request.
     */
    private void showAlertDialogToExport(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage("A PDF report of the selected projects will be sent to your email.");
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportProjectListingAsPDF();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void checkAllProjectsInSection(int section, boolean checked) {

        String propertyType = presentPropertyTypes.get(section);
        SearchListingsResultProjectAdapter contentAdapter = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(propertyType).getContentAdapter();

        int objects = contentAdapter.getProjects().size();
        boolean array[] = new boolean[objects];

        for (int i = 0 ; i < objects ; i++){

            array[i] = checked;

        }

        contentAdapter.setCheckBoxState(array);
        SearchListingsByProjectSectionTitleAdapter ppTA = (SearchListingsByProjectSectionTitleAdapter) projectsMSA2.findSection(propertyType).getTitleAdapter();
        ppTA.setCheckBoxState(new boolean[]{checked});
        projectsListView.invalidateViews();
    }


    @Override
    public void checkAllSectionsProjects(boolean checked){
    }

    public void addSelectedProject(ProjectPO projectPO){
        // Called per project as the user ticks rows, so selectedProjects holds what the export
        // will send.
        selectedProjects.put(projectPO.getEncryptedId(), projectPO);
    }

    public void removeSelectedProject(ProjectPO projectPO){
        selectedProjects.remove(projectPO.getEncryptedId());
    }

    /**
     * Sets only the header checkbox of the numbered section and leaves the row checkboxes as they
     * are.
     */
    public void checkSectionHeaderCheckBox(boolean isChecked , int section){

        String propertyType = presentPropertyTypes.get(section);
        SearchListingsByProjectSectionTitleAdapter ppTA = (SearchListingsByProjectSectionTitleAdapter) projectsMSA2.findSection(propertyType).getTitleAdapter();
        ppTA.setCheckBoxState(new boolean[]{isChecked});
        projectsListView.invalidateViews();

    }

    @Override
    public void sort(int sectionNumber) {

    }


    /**
     * Total listings and distance re-query the server from index 0 with ten results, so their
     * sections are removed and presentPropertyTypes cleared first, letting the response rebuild
     * numbering from 1. Name sorts the loaded projects in each section locally without a request.
     */
    private void setUpPopUpMenu() {
        PopupMenu popupMenu = new PopupMenu(getActivity(),sort);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.sort_projects_menu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.sort_by_total_listings_menu_option){
                    for (String p : presentPropertyTypes.values()) {
                        projectsMSA2.removeSection(p);
                    }
                    presentPropertyTypes.clear();
                    projectsParamMap.put("maxResults" , "10");
                    projectsParamMap.put("startResultIndex" , "0");
                    // An isSale value starting with "t", such as "true", sorts by sale volume;
                    // anything else sorts by rent volume.
                    if (hPO.getIsSale().startsWith("t")) {
                        projectsParamMap.put("sortCriteria" , "saleVolume");
                    } else {
                        projectsParamMap.put("sortCriteria" , "rentVolume");
                    }
                    findResultGroupedByProjects();
                }
                if(item.getItemId() == R.id.sort_by_name_menu_option){
                    for (String p : presentPropertyTypes.values()) {
                        SearchListingsResultProjectAdapter contentAdapter = (SearchListingsResultProjectAdapter) projectsMSA2.findSection(p).getContentAdapter();
                        // Sorting the adapter's own list in place is enough; the redraw below
                        // shows the new order.
                        Collections.sort(contentAdapter.getProjects(), new ProjectPO.NameComparator());
                    }
                    projectsListView.invalidateViews();
                }
                if(item.getItemId() == R.id.sort_by_distance_menu_option){
                    for (String p : presentPropertyTypes.values()) {
                        projectsMSA2.removeSection(p);
                    }
                    presentPropertyTypes.clear();
                    projectsParamMap.put("maxResults" , "10");
                    projectsParamMap.put("startResultIndex" , "0");
                    projectsParamMap.put("sortCriteria" , "distance");
                    findResultGroupedByProjects();
                }
                return true;
            }
        });

        popupMenu.show();
    }

    private void exportProjectListingAsPDF() {
        // With nothing selected a message is shown and nothing is sent; this check also keeps the
        // trailing-comma trim below from running on an empty string.
        if (selectedProjects.size() == 0) {
            AlertDialog ad = UIUtil.getAlertDialog(getActivity(), getString(R.string.error), "You must select at least one project");
            ad.show();
            return;
        }


        HashMap<String, String> params = new HashMap<>();
        // cSPO is the same object as hPO, so the fields set here stay changed on the fragment's
        // criteria afterwards.
        HomeSearchCriteriaPO cSPO = hPO;
        if (cSPO != null) {
            cSPO.setFilterUserId("");
            cSPO.setResultGrouping("");
            cSPO.setPropertySubType("");
            cSPO.setWantedListingGroups("srxstp,tableLP");
            // The criteria are turned into a flat String-to-String parameter map by serializing
            // them to JSON and reading that JSON back as a map.
            Gson gson = new Gson();
            String json = gson.toJson(cSPO);
            params = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
        }

        // Ids are joined in HashMap iteration order with a trailing comma, which is then cut off.
        // For example ids 12 and 40 become "12,40," and then "12,40".
        String crunchResearchIds = "";
        for (ProjectPO projectPO : selectedProjects.values()) {
            crunchResearchIds += projectPO.getId() + ",";
        }
        crunchResearchIds = crunchResearchIds.substring(0, crunchResearchIds.length() - 1);
        params.put("crunchResearchStreetIds", crunchResearchIds);
        params.put("action", "exportProjectListingAsPDF");
        params.put("channelsFilter", "1");

        Activity activity = getActivity();
        SimpleRequestResponseTask sr = new SimpleRequestResponseTask(activity, PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject result) throws Exception {
                // Reached when the request returns a response; the message tells the user the
                // report goes to their email.
                AlertDialog ad = UIUtil.getAlertDialog(getActivity(), "AgentConnect", "The PDF report of the listings has been sent to your email");
                ad.show();
            }
        });
        sr.setCheckResponse(false).setCloseWhenError(false);
        sr.execute();
    }
}
