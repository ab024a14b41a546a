/*
 * Loads the general information for a project, or for one unit of it, and hands it to the
 * inherited handleDisplay. retrieveData posts action loadHomeReportGeneralInformation to
 * loadHomeReport.mobile3 with identifiers built from the ProjectPO and UnitPO extras. It copies an
 * optional directToFloorPlan flag into the inherited field and passes the GeneralInfo object on
 * together with the project. A missing UnitPO is allowed: the project id is sent, and block and
 * unit are left out.
 */
package sg.eldaza.mobile.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SearchTransactionsGeneralInfoActivity extends GeneralInfoBaseActivity {

	public static String ACTION_LOAD_GENERAL_INFORMATION = "loadHomeReportGeneralInformation";

	private static final String PARAM_ID = "id";
	private static final String PARAM_BLOCK = "block";
	private static final String PARAM_STREET_KEY = "streetKey";
	private static final String PARAM_UNIT = "unit";
	private ProjectPO projectPO;

	private UnitPO unitPO;

	@Override
	void getParametersFromIntent() {
		projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
		unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
	}

	@Override
	protected void retrieveData() {
		String getURL = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";
		new SimpleRequestResponseTask(this, getURL, populateRequestParameterMap(), "GeneralInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {
				// The inherited flag is overwritten only when the reply has the key with a
				// non-null value; otherwise its current value stays.
				if (jsonResponse.has("directToFloorPlan") && !jsonResponse.isNull("directToFloorPlan")) {
					directToFloorPlan = jsonResponse.getBoolean("directToFloorPlan");
				}
				JSONObject generalInfoObj = (JSONObject) jsonResponse.get("GeneralInfo");
				handleDisplay(generalInfoObj, projectPO);
			}
		}).execute();
	}
	
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_LOAD_GENERAL_INFORMATION);
		params.put(PARAM_ID, generateParamID());
		// projectPO must be non-null; the unit string follows the same two forms, " Flr 4 to 6 (90
		// sqm)" for HDB and "#12-03" otherwise, and no unit is sent when the floor is null.
		if (unitPO != null && !unitPO.isLastSold()) {
			params.put(PARAM_BLOCK, unitPO.getBlock());
			if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
				params.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo() + " (" + unitPO.getSize() + " sqm)");
			} else if(unitPO.getFloor() != null){
				params.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
			}

		}
		params.put(PARAM_STREET_KEY, projectPO.getStreetKey());
		
		params.put("showDefaultAmenities", "1");

		return params;
	}
	
	/**
	 * A last-sold unit uses its own project ID; otherwise a landed project whose unit has a street
	 * id uses that id, and every other case, including no unit at all, uses the project's id.
	 */
	private String generateParamID() {
		if (unitPO != null) {
			if (!unitPO.isLastSold()) {
				// landed
				if (CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt()) && unitPO.getCrunchResearchStreetId() != null) {
					return unitPO.getCrunchResearchStreetId().toString();
				} else {
					return  projectPO.getId();
				}
			} else {
				return unitPO.getProjectID();
			}
		} else {
			return  projectPO.getId();
		}
	}
}
