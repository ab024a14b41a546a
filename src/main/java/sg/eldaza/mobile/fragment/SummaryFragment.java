/*
 * Shows availability and price summaries for one new project, read from a local unit database that
 * the fragment refills from a server response. onCreateView builds the option list from the user
 * role and wires the option drop-down, the table and graph tabs, the refresh icon and the
 * price-type popup. It then requests the project through loadProject and starts a LoadSummaryTask
 * for the default option. Each LoadSummaryTask dispatches on an option label to one loader, which
 * queries ElevationPlanUnitDao, aligns rows to labels taken from the project and fills a newly
 * inflated layout in dataContainer. The fields grpToggle, priceTypePos, currentLayoutId and
 * currentBreakdownTitle carry the chosen view, price type and last option between these steps.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.component.SummaryBreakdownLayout;
import sg.eldaza.mobile.component.SummarySummaryLayout;
import sg.eldaza.mobile.dao.ElevationPlanBlockDao;
import sg.eldaza.mobile.dao.ElevationPlanUnitDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectBedroomsPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanBlockPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPriceTypesPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitTypePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.mobile.domain.SummaryBreakdownPO;
import sg.eldaza.mobile.domain.SummarySummaryPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SummaryFragment extends NPMBaseFragment {



    /**
     * Root view inflated in onCreateView; every other view here is looked up from it or from the
     * advance-menu layout.
     */
    private View summaryView;

    private ListView optListView;
    /**
     * Container around optListView; optionPopupVisibility shows it or removes it from the layout.
     */
    private LinearLayout summaryTagDropDown;
   
    /* Options for Summary Tab Listing. */
    private TextView graphOpt;
    private TextView tableOpt;
    private TextView tagsTV;
    /**
     * Holds the current result layout; each loader removes the previous child before adding its
     * own, so only one result layout is shown at a time.
     */
    private RelativeLayout dataContainer;
    private PopupWindow advanceMenuPopup;
    private AutoChangeBackgroundButton advanceMenuBtn;
	/**
	 * Value passed to optionPopupVisibility on the next touch of tagsTV: true opens the drop-down,
	 * false closes it. It is flipped after each touch and reset to true after an option is picked,
	 * so the next touch opens the list again.
	 */
	private boolean popUpFlag = true;
    /**
     * false selects table layouts and true selects graph layouts; onPostExecute and every loader
     * read it when building the result.
     */
    private boolean grpToggle = false;

    /**
     * Title written into list layouts; onPostExecute sets it before calling the loader, so the
     * layout getters see the title of the option being loaded.
     */
    private String currentBreakdownTitle;
    /**
     * Label of the last option loaded. The tabs, the refresh icon, the Done button and refresh()
     * all reload with it; it stays null until the first LoadSummaryTask finishes.
     */
    private String currentLayoutId;
    /**
     * Each label is both the text shown in the drop-down and the key matched exactly in
     * LoadSummaryTask.onPostExecute, so a label changed here must be changed there too.
     */
    private String[] optArr = new String[]{"Summary", "Bedroom (Breakdown)","Bedroom (Prices)","Blocks (Breakdown)", "Block (Prices)", "Room Types (Breakdown)", "Room Types (Price)", "Unit Types (Breakdown)", "Unit Types (Prices)"};
    /**
     * Options for roles other than A and O: only the price views. The click handler indexes this
     * array by row position, so its order must match optLst.
     */
    private String[] optArrforIC = new String[]{"Bedroom (Prices)", "Block (Prices)", "Room Types (Price)", "Unit Types (Prices)"};
    /**
     * Filled in onCreateView from one of the two arrays; backs optListView and gives tagsTV its
     * first text.
     */
    private List<String> optLst = new ArrayList<String>();
    /**
     * Starts as the activity's project and is replaced in loadProject by the object parsed from
     * the server response.
     */
    protected MarketingCircleNewProjectProfilePO projectPO;

    /**
     * Filled by loadSummaryTab and reused by loadSummaryGraph without another query.
     */
    private List<SummarySummaryPO> summaryList;
    /**
     * Raw availability rows of the current breakdown, one per label and status;
     * getAvailabilityTotalCountStatusPO totals the whole list.
     */
    private List<SummaryBreakdownPO> availablitySummaryList;
    private List<SummaryBreakdownByStatusPO> byStatusPOList;

    /**
     * Project-wide price totals, shown by the price list layouts next to the per-label rows.
     */
    private SummaryBreakdownByPricePO priceTotalPO;
    /**
     * Price rows of the current view after alignment to its label list.
     */
    private List<SummaryBreakdownByPricePO> priceBreakdownListWithEntity;

    /**
     * Both DAOs are opened and closed around each use rather than held open.
     */
    private ElevationPlanUnitDao unitDao;
    private ElevationPlanBlockDao blockdb;

    //Price types of the project.
    private List<NewProjectElevationPlanUnitPriceTypesPO> pricesType;

    private Spinner spinner_advanceMenu;
    private ArrayAdapter<String> adapter_priceTypes;
    /**
     * Index into priceTypeList; saveElevationPlanToLocalDB uses the same index into each unit's
     * prices list. Starts at 0, set to the default type in loadProject and changed by the spinner.
     */
    private int priceTypePos=0;
    /**
     * Name of the spinner selection; copied to priceTypeNameTV only when Done is pressed.
     */
    private String priceTypeName="";
    /**
     * Backing list of adapter_priceTypes; loadProject clears and refills this same list so the
     * adapter sees the new entries.
     */
    private List<String> priceTypeList = new ArrayList<String>();
    private TextView priceTypeNameTV;
    
    /**
     * Sent as the "version" request parameter; stays null if the package lookup below fails.
     */
    private String versionName;
    /**
     * Role code from the project; "A" or "O" (any case) gets every option, any other role only the
     * price views.
     */
    private String userRole;



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the summary view. */
        try {
			// Reads the app's own version name for the project request built in
			// populateRequestParameterMap.
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
        
        summaryView = inflater.inflate(R.layout.summary_view, container, false);

        /* Populate the page title. */
        populatePageTitle(summaryView, getString(R.string.menu_summary));

        /* Get Project data (if any). */
        projectPO = activity.getProjectPO();
        // This role test is repeated in the click handler and before the first load; all three
        // must agree so positions and defaults match optLst.
        userRole = projectPO.getUserRole();
		System.out.println("userRole"+userRole);
		if(userRole.equalsIgnoreCase("A")||userRole.equalsIgnoreCase("O")){
	        for (int i = 0; i < optArr.length; i++) {
				optLst.add(optArr[i]);
			}
		}else {
			    for (int i = 0; i < optArrforIC.length; i++) {
				optLst.add(optArrforIC[i]);
			}
		}

        /* Setup database. */
        unitDao = new ElevationPlanUnitDao(activity);
        // Both DAOs must exist before loadProject's response handler and any loader write or read
        // through them.
        blockdb = new ElevationPlanBlockDao(activity);
        
        /* set listener for Option Tabs */
        tableOpt = (TextView) summaryView.findViewById(R.id.textView_tableOpt);
        graphOpt = (TextView) summaryView.findViewById(R.id.textView_graphOpt);
        
        // drop down popup with filter options
        summaryTagDropDown = (LinearLayout) summaryView.findViewById(R.id.relativelayout_popup);
        
        optListView = (ListView) summaryView.findViewById(R.id.listview_summaryTags);
        
        // optLst is copied from optArr or optArrforIC in order, so a row's position is also that
        // label's index in the array it came from.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.npm_elevation_plan_block_filter_row, optLst);
        optListView.setAdapter(adapter);
        optListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /* Set Title, close drop down menu and load data */              
                String currentFilter="";
               // Same role test used to build optLst, so position maps back to the label of the
               // clicked row.
               if(userRole.equalsIgnoreCase("A")||userRole.equalsIgnoreCase("O")){
					currentFilter =optArr[position].toString();
				} else {
					currentFilter =optArrforIC[position].toString();
				}
                tagsTV.setText(currentFilter);
                // Picking an option closes the drop-down, resets popUpFlag so the next touch opens
                // it, and forces table view before loading.
                optionPopupVisibility(false);
                popUpFlag = true;
                grpToggle = false;
                setViewOption(true);
                // The label itself is passed; onPostExecute dispatches on it and stores it in
                // currentLayoutId.
                new LoadSummaryTask(currentFilter).execute();
            }
        } );
        
        // Data contents container
        dataContainer = (RelativeLayout) summaryView.findViewById(R.id.relativeLayout_dataContainer);
        
        // Table tab: highlights itself, clears grpToggle and reloads the current option as a
        // table.
        tableOpt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setViewOption(true);
                grpToggle = false;
                new LoadSummaryTask(currentLayoutId).execute();
            }
        }); 
        // Graph tab: highlights itself, sets grpToggle and reloads the current option as a graph.
        graphOpt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                setViewOption(false);
                grpToggle = true;
                new LoadSummaryTask(currentLayoutId).execute();
            }
        });
         
        // List filter

        tagsTV = (TextView) summaryView.findViewById(R.id.textView_tags);
        // The first option is shown at start; it is the same option loaded for each role further
        // down.
        tagsTV.setText(optLst.get(0));
        tagsTV.setOnTouchListener(new OnTouchEffectInterface() {
            
            @Override
            public void doAction(View view) {
            	// Opens or closes the drop-down by popUpFlag, then flips it so the next touch does
            	// the opposite.
            	optionPopupVisibility(popUpFlag);
            	popUpFlag = !popUpFlag;
            }
        });
        
        /* Refresh. */
        View refreshIcon = summaryView.findViewById(R.id.imageView_refresh);
        // Reloads the current option from the local database only; it does not request the project
        // again.
        refreshIcon.setOnTouchListener(new OnTouchEffectInterface() {
            
            @Override
            public void doAction(View view) {
                new LoadSummaryTask(currentLayoutId).execute();
            }
        });
        
        /* Load datas. */
        loadProject();
        
        // Default view per role: "Summary" for A and O, otherwise the first price option, matching
        // optLst.get(0) shown in tagsTV.
        if (userRole.equalsIgnoreCase("A")||userRole.equalsIgnoreCase("O")){
			new LoadSummaryTask("Summary").execute();
		} else {
			new LoadSummaryTask("Bedroom (Prices)").execute();
		}

        advanceMenuBtn = (AutoChangeBackgroundButton) summaryView.findViewById(R.id.advance_Btn);
        // The advance menu is inflated once and its PopupWindow reused on each press; the popup is
        // created focusable and fills the parent.
        final View advanceLayout = inflater.inflate(R.layout.summaryfragment_advance_menu,null);
        advanceMenuPopup = new PopupWindow(advanceLayout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        final AutoChangeBackgroundButton doneBtn = (AutoChangeBackgroundButton)advanceLayout.findViewById(R.id.DoneBtn);

        doneBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                // Applies the spinner choice: closes the popup, shows the chosen name, stores
                // units again with prices at priceTypePos, then reloads the current option.
                advanceMenuPopup.dismiss();
                
                priceTypeNameTV.setText(priceTypeName);
                saveElevationPlanToLocalDB(projectPO);
                new LoadSummaryTask(currentLayoutId).execute();



            }
        });



        advanceMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Anchors the popup below the button with no offset.
                advanceMenuPopup.showAsDropDown(advanceMenuBtn, 0,0);


            }
        });


        spinner_advanceMenu = (Spinner)advanceLayout.findViewById(R.id.advanceSpinner);

        // Single blank entry so the spinner has an item to show until loadProject's handler clears
        // and refills the list.
        priceTypeList.add(" ");
        priceTypeNameTV = (TextView)summaryView.findViewById(R.id.textView_priceTypeName);
        adapter_priceTypes = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout, priceTypeList);
        adapter_priceTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_advanceMenu.setAdapter(adapter_priceTypes);
        spinner_advanceMenu.setSelection(priceTypePos);
        // Selecting only records position and name; nothing is stored or reloaded until Done is
        // pressed.
        spinner_advanceMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View v, int position, long id) {
                System.out.println("position"+position);
                priceTypePos=position;
                priceTypeName=parent.getItemAtPosition(position).toString();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });



        return summaryView;
    }

    private void loadProject() {
        // Endpoint is appended to the base URL returned by PackageUtil for this activity.
        String url = PackageUtil.getBaseUrl(getActivity())+"/mobile/ipad/loadNewProject.mobile4";
        Map<String, String> map = populateRequestParameterMap();
        // The task is given the "newProjectPO" key, and the handler reads the project from the
        // response under the same key.
        SimpleRequestResponseTask thisTask = new SimpleRequestResponseTask(activity, url, map, "newProjectPO",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {
                        /* Convert response to object and save to database. */
                        JSONObject newProjectJson = (JSONObject) response.get("newProjectPO");
                        // Replaces projectPO, so later loaders build their labels and ids from the
                        // server copy.
                        projectPO = activity.getJacksonObjMapper().readValue(newProjectJson.toString(), 
                                MarketingCircleNewProjectProfilePO.class);
                        
                            System.out.println("PHOTO uPdated date"+projectPO.getLatestPhotoPriceUpdDate());

                            pricesType = projectPO.getPriceTypes();
                            priceTypeList.clear();
                            String defaultPriceType="";

                            // Rebuilds the list in the order of the project's price types; if
                            // several are flagged "1", the last one becomes defaultPriceType.
                            for (int i = 0 ;i < pricesType.size() ; i++)
                            {
                                priceTypeList.add(pricesType.get(i).getPriceType());
                                if(pricesType.get(i).getDefaultDisplayInd().equals("1"))
                                    defaultPriceType = pricesType.get(i).getPriceType();
                            }

                            // Finds the default name ignoring case. Example: types [Base, Promo]
                            // with Promo flagged gives priceTypePos 1. If none is flagged,
                            // defaultPriceType stays "" and priceTypePos keeps its old value
                            // unless a type name is empty.
                            for (int j = 0 ;j < priceTypeList.size();j++)
                            {
                                if(priceTypeList.get(j).equalsIgnoreCase(defaultPriceType))
                                    priceTypePos = j;
                            }
                            // Runs after priceTypePos is set from the default price type, so units
                            // are stored with prices of the type the label shows. Pressing Done
                            // saves them again with the chosen position.
                            saveElevationPlanToLocalDB(projectPO);
                            // Re-setting the adapter and selection makes the spinner show the
                            // refilled list with the default type selected, and the label then
                            // copies that selection.
                            adapter_priceTypes.notifyDataSetChanged();
                            spinner_advanceMenu.setAdapter(adapter_priceTypes);
                            spinner_advanceMenu.setSelection(priceTypePos);
                            priceTypeNameTV.setText(spinner_advanceMenu.getSelectedItem().toString());

                    }
				});
		thisTask.setCloseWhenError(false);
		thisTask.execute();
	}

	/**
	 * Request parameters: the project's encrypted id from the current projectPO, the user email
	 * from UserDao and versionName.
	 */
	public Map<String, String> populateRequestParameterMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "loadNewProjectsById");
        map.put("newProjectId", projectPO.getEncryptedId());
		map.put("username", UserDao.getUserEmail(activity));
		map.put("version", versionName);
		return map;
	}

	// ////////////////////////////////////// Helper Methods /////////////////////////////////////////////////////
    /**
     * @param newProjectPO
     */
    private void saveElevationPlanToLocalDB(MarketingCircleNewProjectProfilePO newProjectPO) {
        // Replaces all stored blocks and units of this project with those in newProjectPO, taking
        // each unit's price from the type at priceTypePos.
        System.out.println("saveElevationPlanToLocalDB");
        List<NewProjectElevationPlanBlockPO> blocks = newProjectPO.getEpBlocks();
        blockdb.open();
        unitDao.open();
        // Deleting first means repeated saves do not duplicate rows; the old rows are removed even
        // when the project has no blocks.
        blockdb.deleteBlockByProjectId(newProjectPO.getEncryptedId());
        unitDao.deleteUnitByProjectId(newProjectPO.getEncryptedId());
        if(blocks != null) {
        	for(NewProjectElevationPlanBlockPO block : blocks) {
                blockdb.addBlock(block);
                List<NewProjectElevationPlanUnitPO> units = block.getUnits();
                if (units != null) {
                	for(NewProjectElevationPlanUnitPO unit : units) {
                        // Stamps each unit with its block and project so the DAO's per-project and
                        // per-block queries can find it.
                        unit.setBlock(block.getName());
                        unit.setBlockId(block.getId());
                        unit.setProjectId(newProjectPO.getEncryptedId());
                        try {
                            // Example: prices [Base, Promo] with priceTypePos 1 stores Promo's
                            // price and update time. An empty prices list leaves the unit's own
                            // price fields as they were.
                            if ( unit.getPrices().size()>0 )
                            {

                                unit.setPrice(unit.getPrices().get(priceTypePos).getPrice());
                                unit.setPriceUpd(unit.getPrices().get(priceTypePos).getPriceUpdDte());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // If reading the price throws, for example when priceTypePos is past
                            // the end of this unit's prices, the unit is stored with an empty
                            // price and this fixed update time.
                            unit.setPriceUpd("1900-01-01 00:00:00");
                            unit.setPrice("");
                        }

                        // Every unit is stored, including those whose price lookup failed.
                        unitDao.addUnit(unit);
                        
                    }
                }
            }
        }
        blockdb.close();
        unitDao.close();
    }
    
    /**
     * @param isTable
     */
    private void setViewOption(boolean isTable){
        // Only swaps backgrounds; grpToggle is set separately by each caller.
        if (isTable){
            tableOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_selected_button);
            graphOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_non_selected_button);
        } else {
            graphOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_selected_button);
            tableOpt.setBackgroundResource(R.drawable.ip_style_summary_tab_non_selected_button);
        }
    }
    
    /**
     * Totals the counts of every row in availablitySummaryList by status letter, ignoring yLabel
     * and any other letter. Example: (A,3), (A,2), (S,4) gives available 5, reserved 0, sold 4.
     */
    private SummaryBreakdownByStatusPO getAvailabilityTotalCountStatusPO() {
        SummaryBreakdownByStatusPO statusPO = new SummaryBreakdownByStatusPO();
        int availableCount = 0, reservedCount = 0, soldCount = 0;
        for (SummaryBreakdownPO po:availablitySummaryList) {
            // Count is stored as text; a non-numeric value throws NumberFormatException and stops
            // the load.
            int count = Integer.parseInt(po.getCount());
            if ("A".equals(po.getxLabel())) {
                availableCount+=count;
            } else if ("R".equals(po.getxLabel())) {
                reservedCount+=count;
            } else if ("S".equals(po.getxLabel())) {
                soldCount+=count;
            }
        }
        statusPO.setAvailableCount(availableCount);
        statusPO.setReservedCount(reservedCount);
        statusPO.setSoldCount(soldCount);
        return statusPO;
    }
    
    /**
     * Builds one status entry per label in labelList order, filling available, reserved and sold
     * from rows whose yLabel matches; rows with other labels are dropped. Example: labels [Block
     * A, Block B] and rows (Block A, A, 3), (Block A, S, 1) give Block A 3/0/1 and Block B 0/0/0.
     */
    private List<SummaryBreakdownByStatusPO> getSummaryBreakdownStatusPOList(List<SummaryBreakdownPO> poList, 
            List<String> labelList) {
        List<SummaryBreakdownByStatusPO> statusPOList = new ArrayList<SummaryBreakdownByStatusPO>();
        // Add available count, reserved count, sold count for each Y label
        for (String label:labelList) {
            boolean found = false;
            for (SummaryBreakdownPO po:poList) {
                if (label.equals(po.getyLabel())) {
                    found = true;
                    SummaryBreakdownByStatusPO statusPO = null;
                    // Reuses the entry already made for this label, so its A, R and S rows fill
                    // one object.
                    for (SummaryBreakdownByStatusPO statusPo2:statusPOList) {
                        if (po.getyLabel().equals(statusPo2.getyLabel())) {
                            statusPO = statusPo2;
                        }
                    }
                    if (statusPO == null) {
                        statusPO = new SummaryBreakdownByStatusPO();
                        statusPO.setyLabel(po.getyLabel());
                        statusPOList.add(statusPO);
                    }
                    // Counts are set, not added, so a later row with the same label and status
                    // replaces the earlier one.
                    int count = Integer.parseInt(po.getCount());
                    if ("A".equals(po.getxLabel())) {
                        statusPO.setAvailableCount(count);
                    } else if ("R".equals(po.getxLabel())) {
                        statusPO.setReservedCount(count);
                    } else if ("S".equals(po.getxLabel())) {
                        statusPO.setSoldCount(count);
                    }
                }
            }
            // Label not found so add a blank data item.
            if (!found) {
                SummaryBreakdownByStatusPO statusPO = new SummaryBreakdownByStatusPO();
                statusPO.setyLabel(label);
                statusPO.setAvailableCount(0);
                statusPO.setReservedCount(0);
                statusPO.setSoldCount(0);
                statusPOList.add(statusPO);
            }
        }
        return statusPOList;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void loadUnitTypeBreakdown() {
        // Generate rows
        // Get Project's unit type
        List<NewProjectElevationPlanUnitTypePO> unitTypeList = projectPO.getEpUnitTypes();
        // Get y label
        List<String> labelList = new ArrayList<String>();
        // Labels are "Type " plus the unit type name; a DAO row is kept only if its yLabel equals
        // one of these exactly.
        for (NewProjectElevationPlanUnitTypePO po : unitTypeList) {
            labelList.add("Type "+po.getName());
        }
        // Load data
        unitDao.open();
        availablitySummaryList = unitDao.getUnitTypeAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
        unitDao.close();
        // Both branches build the same status list; only the inflated layout and the populate call
        // differ.
        if (grpToggle) {
            SummaryBreakdownLayout layout = getSummaryBreakdownGraphicLayout();
            byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
            layout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), 
                byStatusPOList);
        } else {
            SummaryBreakdownLayout layout = getSummaryBreakdownListLayout();
            byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
            layout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(),
                byStatusPOList);
        }
    }

    private void loadUnitTypePrice() {
        // Generate rows
        // Get Project's unit type
        List<NewProjectElevationPlanUnitTypePO> unitTypeList = projectPO.getEpUnitTypes();
        // Get y label
        List<String> labelList = new ArrayList<String>();
        for (NewProjectElevationPlanUnitTypePO po : unitTypeList) {
            labelList.add("Type "+po.getName());
        }
        // Load data
        unitDao.open();
        // Per-type price rows are aligned to the labels; the totals below cover the whole project
        // whatever the labels.
        priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(unitDao.getUnitTypePriceBreakdownByProjectId
                (projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate()), labelList);
        priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
        unitDao.close();

        if (grpToggle) {
        	SummaryBreakdownLayout layout = getSummaryPriceGraphLayout();
            layout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
        } else {
        	SummaryBreakdownLayout layout = getSummaryPriceListLayout();
            layout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, labelList);    
        }
    }
    
    /**
     * priceBreakdownList could miss some entries comparing with labelList.
     * To make the 2 lists consistent, add entries with 0 prices to priceBreakdownList, and order in labelList.
     * 
     * @param priceBreakdownList
     * @param labelList
     * @return
     */
    private List<SummaryBreakdownByPricePO> getSummaryBreakdownByPricePOListWithEntity(
        List<SummaryBreakdownByPricePO> priceBreakdownList, List<String> labelList) {
        // Keeps labelList order and adds every row whose yLabel matches, so two rows with one
        // label both appear, in query order. Example: labels [Type A, Type B] with one row for
        // Type B gives [zero Type A, Type B row]; rows with labels not in labelList are dropped.
        List<SummaryBreakdownByPricePO> resultList = new ArrayList<SummaryBreakdownByPricePO>();
        for (String label:labelList) {
            boolean found = false;
            for (SummaryBreakdownByPricePO po:priceBreakdownList) {
                if (label.equals(po.getyLabel())) {
                    found = true;
                    resultList.add(po);
                }
            }
            if (!found) {
                SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
                po.setAvgPSF("0");
                po.setMaxPrice("0");
                po.setMinPrice("0");
                po.setyLabel(label);
                resultList.add(po);
            }
        }
        return resultList;
    }

    private void loadRoomTypeBreakdown() {
        // Generate rows
        // Get Project's unit type
        List<NewProjectBedroomsPO> roomTypeList = projectPO.getRoomTypes();
        // Get y label
        List<String> labelList = new ArrayList<String>();
        // Room type labels are used as returned by the project, unlike the bedroom views, which
        // rewrite them.
        for (NewProjectBedroomsPO po : roomTypeList) {
            labelList.add(po.getBedrooms());
        }
        // Load data
        unitDao.open();
        availablitySummaryList = unitDao.getRoomTypeAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
        unitDao.close();
        if (grpToggle) {
            SummaryBreakdownLayout layout = getSummaryBreakdownGraphicLayout();
            byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
            layout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), 
                byStatusPOList);
        } else {
            SummaryBreakdownLayout layout = getSummaryBreakdownListLayout();
            byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
            layout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(),
                byStatusPOList);
        }
    }

    private void loadRoomTypePrice() {
        // Generate rows
        // Get Project's unit type
        List<NewProjectBedroomsPO> roomTypeList = projectPO.getRoomTypes();
        // Get y label
        List<String> labelList = new ArrayList<String>();
        for (NewProjectBedroomsPO po : roomTypeList) {
            labelList.add(po.getBedrooms());
        }
        // Load data
        unitDao.open();
        priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(unitDao.getRoomTypePriceBreakdownByProjectId
                (projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate()), labelList);
        priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
        unitDao.close();

        if (grpToggle) {
        	SummaryBreakdownLayout layout = getSummaryPriceGraphLayout();
            layout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
        } else {
        	SummaryBreakdownLayout layout = getSummaryPriceListLayout();
            layout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, labelList);    
        }
    }
    
    private void loadBlockBreakdown() {
        // Generate rows
        // All units in the same block will return a row containing the count.
        // Get Project's units grouped by block id
        List<NewProjectElevationPlanBlockPO> blockList = projectPO.getEpBlocks();
        // Get y label
        List<String> labelList = new ArrayList<String>();
        // Labels are "Block " plus the block name; a DAO row is kept only if its yLabel equals one
        // exactly.
        for (NewProjectElevationPlanBlockPO po : blockList) {
            labelList.add("Block "+po.getName());
            Log.i("blk count", "Block "+po.getName());
        }
        // Load data
        unitDao.open();
        availablitySummaryList = unitDao.getBlockAvailabilityBreakdownByProjectId(projectPO.getEncryptedId());
        unitDao.close();
        if (grpToggle) {
            SummaryBreakdownLayout layout = getSummaryBreakdownGraphicLayout();
            
            byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
            layout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), 
                byStatusPOList);
        } else {
            SummaryBreakdownLayout layout = getSummaryBreakdownListLayout();
            byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
            layout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(),
                byStatusPOList);
        }
    }

    private void loadBlockPrice() {
        // Generate rows
        // Get Project's unit type
        List<NewProjectElevationPlanBlockPO> blockList = projectPO.getEpBlocks();
        // Get y label
        List<String> labelList = new ArrayList<String>();
        // Same "Block " labels as the block breakdown, so both views align rows the same way.
        for (NewProjectElevationPlanBlockPO po : blockList) {
            labelList.add("Block "+po.getName());
        }
        // Load data
        unitDao.open();
        priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(unitDao.getBlockPriceBreakdownByProjectId
                (projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate()), labelList);
        priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
        unitDao.close();

        if (grpToggle) {
        	SummaryBreakdownLayout layout = getSummaryPriceGraphLayout();
            layout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
        } else {
        	SummaryBreakdownLayout layout = getSummaryPriceListLayout();
            layout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, labelList);    
        }
    }
    
    private void loadBedroomPrice() {
    	System.out.println("Reach loadBedroomPrice();");
    	  // Generate rows
    	  // Get Project's unit type
    	 
    	  List<NewProjectBedroomsPO> roomTypeList = projectPO.getRoomTypes();
    	  // Get y label
    	  List<String> labelList = new ArrayList<String>();
    	  for (NewProjectBedroomsPO po : roomTypeList) {
    	   String bedroomName = po.getBedrooms();
    	   
    	   System.out.println("bedroomName!!!!!!"+bedroomName);
    	   if(StringUtil.isNullOrEmpty(bedroomName)==false){
    	    // When StringUtil.isInteger accepts the first character, the label becomes that digit
    	    // plus " bedrooms". Only the first character is read: "3BR" and "3 Bedroom + Study"
    	    // both become "3 bedrooms". Other names are kept as they are.
    	    if(StringUtil.isInteger(String.valueOf(bedroomName.charAt(0)))){//Is numeric
    	     bedroomName = Integer.parseInt(String.valueOf(bedroomName.charAt(0)))+" bedrooms";
    	    }
    	   }
    	   
    	   
    	   
    	   // Rewriting can make names equal, so each label is added only once, at its first
    	   // appearance.
    	   boolean duplicateBedroom = false;
    	   for(String lbl: labelList) {
    	    if (lbl.equals(bedroomName)) {
    	     duplicateBedroom = true;
    	     break;
    	    }
    	   }
    	   if (!duplicateBedroom) {
    	    labelList.add(bedroomName);
    	   }
    	  }
    	  // Load data
    	  unitDao.open();
    	    // Rows for numeric and non-numeric bedroom names come from two queries and are joined
    	    // before alignment; rows whose yLabel matches no rewritten label are dropped.
    	    priceBreakdownListWithEntity = unitDao.getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
    	    priceBreakdownListWithEntity.addAll(unitDao.getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate()));
    	    priceBreakdownListWithEntity = getSummaryBreakdownByPricePOListWithEntity(priceBreakdownListWithEntity, labelList);
    	    priceTotalPO = unitDao.getPriceBreakdownByProjectId(projectPO.getEncryptedId(),projectPO.getLatestPhotoPriceUpdDate());
    	  unitDao.close();
    	  if (grpToggle) {
    	   SummaryBreakdownLayout layout = getSummaryPriceGraphLayout();
    	   layout.populateDataForPriceGraphBreakdown(priceBreakdownListWithEntity);
    	  } else {
    	   SummaryBreakdownLayout layout = getSummaryPriceListLayout();
    	   layout.populateDataForPriceBreakdown(priceBreakdownListWithEntity, priceTotalPO, labelList);
    	     }
    	}
    
    private void loadBedroomBreakdown() {
    	  // Generate rows
    	  // Get Project's unit type
    	  List<NewProjectBedroomsPO> roomTypeList = projectPO.getRoomTypes();
    	  // Get y label
    	  List<String> labelList = new ArrayList<String>();
    	  for (NewProjectBedroomsPO po : roomTypeList) {
    	   String bedroomName = po.getBedrooms();
    	   
    	   // Same rewrite as loadBedroomPrice, so both bedroom views use identical labels.
    	   if(StringUtil.isNullOrEmpty(bedroomName)==false){
    	    if(StringUtil.isInteger(String.valueOf(bedroomName.charAt(0)))){//Is numeric
    	     bedroomName = Integer.parseInt(String.valueOf(bedroomName.charAt(0)))+" bedrooms";
    	    }
    	   }
    	   
    	   
    	   
    	   // Keeps one label per rewritten name, so units of several room types sharing a digit
    	   // fall under one row.
    	   boolean duplicateBedroom = false;
    	   for(String lbl: labelList) {
    	    if (lbl.equals(bedroomName)) {
    	     duplicateBedroom = true;
    	     break;
    	    }
    	   }
    	   if (!duplicateBedroom) {
    	    labelList.add(bedroomName);
    	   }
    	   
    	   
    	   
    	  }
    	  // Load data
    	  unitDao.open();
    	  // Counts from the numeric and non-numeric bedroom queries are joined into one list,
    	  // which also feeds the totals.
    	  availablitySummaryList = unitDao.getBedroomTypeCountGroupByNumericBedroomTypeByProjectId(projectPO.getEncryptedId());
    	  availablitySummaryList.addAll(unitDao.getBedroomTypeCountGroupByNonNumericBedroomTypeByProjectId(projectPO.getEncryptedId()));
    	  unitDao.close();
    	  if (grpToggle) {
    	   SummaryBreakdownLayout layout = getSummaryBreakdownGraphicLayout();
    	   byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
    	   layout.populateDataForAvailabilityGraph(getAvailabilityTotalCountStatusPO(), 
    	     byStatusPOList);
    	  } else {
    	   SummaryBreakdownLayout layout = getSummaryBreakdownListLayout();
    	   byStatusPOList = getSummaryBreakdownStatusPOList(availablitySummaryList, labelList);
    	   layout.populateDataForAvailablityBreakdown(getAvailabilityTotalCountStatusPO(),
    	     byStatusPOList);
    	  }
    	}

    
    /**
     * Get the list layout of summary price breakdown prepared for populating data.
     * @return
     */
    private SummaryBreakdownLayout getSummaryPriceListLayout() {
        SummaryBreakdownLayout layout = (SummaryBreakdownLayout)((LayoutInflater)activity.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_bedroom_price_container, null);
        // Title comes from currentBreakdownTitle, which onPostExecute sets before the loader calls
        // this.
        TextView bedroomTypeTV = (TextView) layout.findViewById(R.id.textView_npm_breakdownTitle);
        bedroomTypeTV.setText(getString(R.string.summary_bedrooms_unitBreakdown_title, currentBreakdownTitle));
        dataContainer.removeAllViews();
        dataContainer.addView(layout);
        return layout;
    }
    
    /**
     * Graph layouts get no title, so currentBreakdownTitle is not read here.
     */
    private SummaryBreakdownLayout getSummaryPriceGraphLayout() {
        SummaryBreakdownLayout layout = (SummaryBreakdownLayout)((LayoutInflater)activity.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_bedroom_price_graph_container, null);
        dataContainer.removeAllViews();
        dataContainer.addView(layout);
        return layout;
    }

    /**
     * Get the graph layout of summary breakdown prepared for populating data.
     * @return
     */
    private SummaryBreakdownLayout getSummaryBreakdownGraphicLayout() {
        SummaryBreakdownLayout layout = (SummaryBreakdownLayout)((LayoutInflater)activity.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_summary_breakdown_graph_container, null);
        dataContainer.removeAllViews();
        dataContainer.addView(layout);
        return layout;
    }

    private SummaryBreakdownLayout getSummaryBreakdownListLayout() {
        SummaryBreakdownLayout layout = (SummaryBreakdownLayout)((LayoutInflater)activity.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.summary_breakdown_list_container, null);
        // Same title rule as the price list layout.
        TextView unitTypeTV = (TextView) layout.findViewById(R.id.textView_breakdownTitle);
        unitTypeTV.setText(getString(R.string.summary_bedrooms_unitBreakdown_title, currentBreakdownTitle));
        dataContainer.removeAllViews();
        dataContainer.addView(layout);
        return layout;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Load Summary Tab - the graph of the last loaded summary.
     */
    private void loadSummaryGraph(){
        
        // Draws summaryList as loaded by the last loadSummaryTab; the database is not queried
        // here.
        SummarySummaryLayout summaryLayout = (SummarySummaryLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.summary_summary_container_graph, null);
        summaryLayout.populateGraphData(summaryList);
        // Clears any previous result so only the new layout is shown.
        if (dataContainer.getChildCount() > 0) {
            dataContainer.removeAllViews(); 
        }
        dataContainer.addView(summaryLayout);
    }
    
    private void loadSummaryTab() {
        unitDao.open();
        Log.i("SumList", projectPO.getProjectName());
        // Availability counts for all units of the project, read from the rows stored by
        // saveElevationPlanToLocalDB.
        summaryList = unitDao.getAllUnitsAvailbilityCountByProjectId(projectPO.getEncryptedId());
        unitDao.close();
        SummarySummaryLayout summaryLayout = (SummarySummaryLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.summary_summary_container_calculation, null);
        summaryLayout.populateData(summaryList);
        
        if (dataContainer.getChildCount() > 0) {
            dataContainer.removeAllViews(); 
        }
        dataContainer.addView(summaryLayout);
    }
    
  
    @Override
    public void refresh() {
        // Same as the refresh icon: reloads the last option from the local database.
        new LoadSummaryTask(currentLayoutId).execute();
        
    }
    /**
     * GONE removes the drop-down from the layout, not just from view.
     */
    private void optionPopupVisibility(final boolean isVisible) {
		if(isVisible) {
			summaryTagDropDown.setVisibility(View.VISIBLE);
		} else {
			summaryTagDropDown.setVisibility(View.GONE);	
		}
	}

    /**
     * LoadSummaryTask to be executed to populate a summary layout.
     */
    private class LoadSummaryTask extends AsyncTask<Void, Void, Void> {
        
        /**
         * Holds an option label such as "Summary", not a view id; onPostExecute compares it with
         * the labels in optArr.
         */
        private String textViewId = null;
        
        public LoadSummaryTask(String textViewId) {
            this.textViewId = textViewId;
        }
        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // The dialog stays up until the end of onPostExecute, after the chosen loader has
            // filled the view.
            activity.showProgressDialog("Please wait...", "Loading...");
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
        	System.out.println("textViewId"+textViewId);
            // "Summary" picks its table or graph method here; every other option passes grpToggle
            // on to its loader.
            if (textViewId.equals("Summary") && !grpToggle) {
            	System.out.println("optArr[0].toString()"+"Summary");
                loadSummaryTab();
            } else if (textViewId.equals("Summary") && grpToggle) {
                loadSummaryGraph();
            } else if (textViewId.equals("Bedroom (Breakdown)")) {
                currentBreakdownTitle = "Bedroom (Breakdown)";
                loadBedroomBreakdown();
            } else if (textViewId.equals("Bedroom (Prices)")) {
            	currentBreakdownTitle = "Bedroom (Prices)";
            	System.out.println("loadBedroomPrice();");
            	loadBedroomPrice();
            } else if (textViewId.equals("Blocks (Breakdown)")) {
                currentBreakdownTitle = "Blocks (Breakdown)";
                loadBlockBreakdown();
            } else if (textViewId.equals("Block (Prices)")) {
                currentBreakdownTitle = "Block (Prices)";
                loadBlockPrice();
            } else if (textViewId.equals("Room Types (Breakdown)")) {
                currentBreakdownTitle = "Room Types (Breakdown)";
                loadRoomTypeBreakdown();
            } else if (textViewId.equals("Room Types (Price)")) {
                currentBreakdownTitle = "Room Types (Price)";
                loadRoomTypePrice();
            } else if (textViewId.equals("Unit Types (Breakdown)")) {
                currentBreakdownTitle = "Unit Types (Breakdown)";
                loadUnitTypeBreakdown();
            } else if (textViewId.equals("Unit Types (Prices)")) {
                currentBreakdownTitle = "Unit Types (Prices)";
                loadUnitTypePrice();
            }
            // Stored even when the label matched no branch, in which case dataContainer is left
            // unchanged.
            currentLayoutId = textViewId;
            activity.hideProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... args0) {
            // No background work is done; every database read and view build runs in onPostExecute
            // on the main thread, between showing and hiding the dialog.
            return null;
        }
    }
	
}
