/*
 * Shows a project's general information as sectioned list content in one MultiSectionsAdapter.
 * setViews attaches the adapter and then calls the subclass's retrieveData, which is expected to
 * hand a project JSON object to one of the handleDisplay overloads. handleDisplay maps the JSON to
 * a GeneralInfoHolder with Jackson and adds a disclaimer entry to the basic info. It then adds a
 * "Project Information" section, followed by one section per amenities list, and notifies the
 * adapter last.
 */
package sg.eldaza.mobile.activity;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.GeneralInfoProjectInfoAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.AmenitiesPO;
import sg.eldaza.mobile.domain.GeneralInfoHolder;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ProjectPO;

public abstract class GeneralInfoBaseActivity extends BaseActivity {

	public static String ACTION_LOAD_GENERAL_INFORMATION = "loadHomeReportGeneralInformation";

	protected TitleBar2 t2;
	private MultiSectionsAdapter multiAdapter;
	/**
	 * When true, the overload that takes a ProjectPO adds a "directToFloorPlan" entry and drops a
	 * "Site Map" entry from the basic info.
	 */
	protected Boolean directToFloorPlan = false;

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle(getString(R.string.searchTransactionSelectUnit_genrealInformation));
		ListView listView = (ListView) findViewById(R.id.listView_result);
		multiAdapter = new MultiSectionsAdapter(this, 100);
		listView.setAdapter(multiAdapter);
		// Runs last, so the adapter is already attached to the list when data arrives.
		retrieveData();
	}
	
	protected void handleDisplay(JSONObject project, ProjectPO projectPO) throws IOException, JsonParseException,
			JsonMappingException, Exception {
		
		GeneralInfoHolder generalInfoHolder = getJacksonObjMapper().readValue(project.toString(), GeneralInfoHolder.class);
		if (directToFloorPlan) {
			KeyValueMap directFloorPlan = new KeyValueMap();
			directFloorPlan.setKey("directToFloorPlan");
			directFloorPlan.setValue(true);
			generalInfoHolder.getBasicInfo().add(directFloorPlan);

			final String siteMap = "Site Map";
			int siteMapIndex = -1;
			// The index is only recorded during the loop and the removal happens afterwards,
			// because removing while iterating would throw ConcurrentModificationException. If
			// several keys match, the last one wins; e.g. keys [Address, site map,
			// directToFloorPlan] remove index 1.
			for (KeyValueMap kvMap : generalInfoHolder.getBasicInfo()) {
				if (siteMap.equalsIgnoreCase(kvMap.getKey())) {
					siteMapIndex = generalInfoHolder.getBasicInfo().indexOf(kvMap);
				}
			}
			if (siteMapIndex >= 0) {
				generalInfoHolder.getBasicInfo().remove(siteMapIndex);
			}
		}
		populateGeneralInfo(generalInfoHolder.getBasicInfo(), projectPO);

		List<List<AmenitiesPO>> amenities = generalInfoHolder.getAmenities();
		// Each inner list becomes its own section.
		for (List<AmenitiesPO> amenitiesList : amenities) {
			populateAmenitiesInfo(amenitiesList);
		}

		multiAdapter.notifyDataSetChanged();
	}

	/**
	 * Same flow without a ProjectPO and without the floor-plan handling.
	 */
	protected void handleDisplay(JSONObject project) throws IOException, JsonParseException, JsonMappingException,
			Exception {
		GeneralInfoHolder generalInfoHolder = getJacksonObjMapper().readValue(project.toString(), GeneralInfoHolder.class);
		populateGeneralInfo(generalInfoHolder.getBasicInfo());
		List<List<AmenitiesPO>> amenities = generalInfoHolder.getAmenities();
		for (List<AmenitiesPO> amenitiesList : amenities) {
			populateAmenitiesInfo(amenitiesList);
		}
		multiAdapter.notifyDataSetChanged();
	}

	/**
	 * Map keys shared by createAmenitiesInfoItem and the SimpleAdapter's from-array.
	 */
	private static String ITEM_DATA = "data";
	private static String ITEM_DESCRIPTION = "description";
	
	/**
	 * Appends the disclaimer to the end of the list passed in, which mutates the holder's
	 * basic-info list, and then builds the section under the key "Project Information".
	 */
	private void populateGeneralInfo(List<KeyValueMap> generalInfo, ProjectPO projectPO) throws Exception {
		KeyValueMap disclaimer = new KeyValueMap();
		disclaimer.setKey("disclaimer");
		disclaimer.setValue(getString(R.string.projectGeneralInformation_amenitiesDisclaimer));
		generalInfo.add(disclaimer);
		multiAdapter.updateOrAddSection(
				"Project Information",
				new SimpleSectionTitleAdapter(this, "Project Information",R.layout.simple_section_title_light_blue),	false,
				new GeneralInfoProjectInfoAdapter(this, generalInfo, projectPO));
	}
	
	private void populateGeneralInfo(List<KeyValueMap> generalInfo) throws Exception {
		KeyValueMap disclaimer = new KeyValueMap();
		disclaimer.setKey("disclaimer");
		disclaimer.setValue(getString(R.string.projectGeneralInformation_amenitiesDisclaimer));
		generalInfo.add(disclaimer);
		multiAdapter.updateOrAddSection(
				"Project Information",
				new SimpleSectionTitleAdapter(this, "Project Information",R.layout.simple_section_title_light_blue),	false,
				new GeneralInfoProjectInfoAdapter(this, generalInfo));
	}
	
	private void populateAmenitiesInfo(List<AmenitiesPO> amenities) {
		List<Map<String, ?>> list = new LinkedList<Map<String, ?>>();
		SimpleAdapter amenitiesAdapter = new SimpleAdapter(this, list, R.layout.search_transactions_general_info_amenities_row,
				new String[] { ITEM_DESCRIPTION, ITEM_DATA }, new int[] { R.id.TextView_Data, R.id.TextView_Description });
		// Section key and title come from the first non-empty category description in the list;
		// later entries do not change it.
		String tempKey = "";
		for (AmenitiesPO amenitiesPO : amenities) {			
			if (StringUtil.isNullOrEmpty(tempKey)) {
				tempKey = amenitiesPO.getCdAmenitiesDescription();
			}
			String description = amenitiesPO.getName();
			// Non-virtual entries ("0") show their distance with a "km" suffix, e.g. 1.2 becomes
			// "1.2km"; any other indicator shows "-".
			String data = amenitiesPO.getVirtualInd().equals("0") ? amenitiesPO.getDistance() + "km" : "-";
			list.add(createAmenitiesInfoItem(description, data));
		}

		multiAdapter.updateOrAddSection(tempKey, new SimpleSectionTitleAdapter(this, tempKey,
				R.layout.simple_section_title_light_blue), false, amenitiesAdapter);
	}
	
	private Map<String, ?> createAmenitiesInfoItem(String description, String data) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_DESCRIPTION, description);
		item.put(ITEM_DATA, data);
		return item;
	}

	@Override
	int getRootLayout() {
		return R.layout.search_transactions_general_info;
	}

	/**
	 * Subclasses fetch the project data here and pass it to handleDisplay.
	 */
	protected abstract void retrieveData();
}
