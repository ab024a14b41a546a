/*
 * Lets the user pick amenities of one kind, schools or lifestyles, from amenity JSON cached in the
 * default shared preferences under "amenity", and returns the chosen ids. getParametersFromIntent
 * maps the requested type to a JSON group index and a label. loadAmenities turns that group's
 * elements into per-element amenity lists in maps, keyed by element name, with the names kept in
 * amenityTypeList in JSON order. The spinner picks which list the AmenityAdapter shows, the
 * alphabet list scrolls to the first name starting with a tapped letter, and Done joins the
 * selected ids into the result.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AmenityAdapter;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.AmenityPO;

public class SelectAmenityActivity extends BaseActivity {

	String amenityJSON = ""; 

	Spinner typeSpinner;
	
	/**
	 * 1 maps to group 0 "Schools" and 2 to group 1 "Lifestyles"; any other value leaves
	 * groupPosition at -1 and the label empty.
	 */
	int amenityType;
	
	Map<String, List<AmenityPO>> maps = new HashMap<String, List<AmenityPO>>();
	
	List<String> amenityTypeList = new ArrayList<String>();
	
	int groupPosition = -1;
	
	String amenityTypeName = "";
	
	ListView listView;
	
	AmenityAdapter adapter;
	
	ListView alphabetList;
	
	@Override
	void getParametersFromIntent() {
		amenityType = getIntent().getExtras().getInt("amenityType");
		if (amenityType == 1) {
			groupPosition = 0;
			amenityTypeName = "Schools";
			
		} else if (amenityType == 2) {
			groupPosition = 1;
			amenityTypeName = "Lifestyles";
		}
		
		// An empty string means the cache has not been written yet; loadAmenities checks for it.
		amenityJSON = PreferenceManager.getDefaultSharedPreferences(this).getString("amenity", "");
	}

	@Override
	void setViews() {
		((TextView)findViewById(R.id.textview_amenity_type)).setText("Select " + amenityTypeName);
		
		TitleBar2 titleBar2 = (TitleBar2)findViewById(R.id.titlebar2);
		titleBar2.setTitle(amenityTypeName);
		titleBar2.setActionText(getResources().getString(R.string.done));
		titleBar2.setActionHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionDone();
			}
		});
		
		listView = (ListView)findViewById(R.id.amenityListView);
		alphabetList = (ListView)findViewById(R.id.alphabetList);
		typeSpinner = (Spinner)findViewById(R.id.typeSpinner);
		
		// Must run after listView and typeSpinner are found, since it sets adapters on both.
		loadAmenities();
		
		// The click handler reads letters by list position, so the adapter must show this same
		// list after any leading empty entry is removed.
		final List<String> letters = new ArrayList<String>(Arrays.asList("ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("")));
		// Where split("") yields a leading "" the list has 27 entries; removing it leaves exactly
		// the 26 letters A to Z.
		if (letters.get(0).length() == 0) {
			letters.remove(0);
		}
		alphabetList.setAdapter(new ArrayAdapter<String> (this, R.layout.alphabet_item_layout, letters));
		alphabetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					String alphabet = letters.get(position);
					if (adapter != null) {
						// Linear scan of the shown list; the first name whose upper-cased form
						// starts with the letter is selected, and if none matches the list does
						// not move.
						for (int i = 0; i < adapter.getAmenityList().size(); i++) {
							if (adapter.getAmenityList().get(i).getName().toUpperCase().startsWith(alphabet)) {
								listView.setSelection(i);
								break;
							}
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}	
	
	
	public void loadAmenities() {
		
		// Returning here leaves adapter null, so Done later shows the select-at-least-one message.
		if (amenityJSON.equals("")) {
			showAlertDialog(null, "Still initializing amenity data, please come back in a moment");
			return;
		}
		
		JSONArray amenities;
		
	 
		try {
			JSONObject amenitiesObj = new JSONObject(amenityJSON);
			amenitiesObj = amenitiesObj.getJSONObject("result");
			// Reads result.groups[groupPosition].elements; each element must carry a "name" and an
			// "amenities" array.
			amenitiesObj = amenitiesObj.getJSONArray("groups").getJSONObject(groupPosition);
			amenities = amenitiesObj.getJSONArray("elements");
			
				JSONArray elements = amenities;	
				for (int i = 0; i < elements.length(); i++) {
					String name = elements.getJSONObject(i).getString("name");
					// Spinner position i maps to amenityTypeList[i], as the spinner adapter is
					// built on this list; a repeated element name gets two spinner entries, but
					// maps.put keeps only the later list for both.
					amenityTypeList.add(name); 
					JSONArray amenitiesAry = elements.getJSONObject(i).getJSONArray("amenities");
					List<AmenityPO> amenityList = new ArrayList<AmenityPO>();
					for(int j = 0; j<amenitiesAry.length(); j++){
						AmenityPO amenityPO = new AmenityPO();
						JSONObject amenityeleObject = amenitiesAry.getJSONObject(j);
						amenityPO.setName(amenityeleObject.getString("name"));
						amenityPO.setId(amenityeleObject.getString("id"));
						amenityPO.setLongitude(amenityeleObject.getString("longitude"));
						amenityPO.setLatitude(amenityeleObject.getString("latitude"));
						amenityList.add(amenityPO);
					}
					// Orders by AmenityPO's own compareTo.
					Collections.sort(amenityList);
					maps.put(name, amenityList);

				}
				// The first element's list shows initially; an empty elements array makes get(0)
				// throw IndexOutOfBoundsException, which the JSONException handler does not catch.
				adapter = new AmenityAdapter(this, maps.get(amenityTypeList.get(0)));
				listView.setAdapter(adapter);
				
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, amenityTypeList);
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				typeSpinner.setAdapter(spinnerArrayAdapter);
				typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						adapter.setAmenityList(maps.get(amenityTypeList.get(position)));
						// Selections never carry across types, so the result only holds ids from
						// the list currently shown.
						adapter.getSelectedAmenityIds().clear(); // clear out previous ids
						adapter.notifyDataSetChanged();
					}
					@Override public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				// With three or more types, the third is selected, so its list replaces the first
				// one set above.
				if (typeSpinner.getAdapter().getCount() >= 3) {
					typeSpinner.setSelection(2);
				}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void selectionDone(){
		
		if(adapter == null || adapter.getSelectedAmenityIds().size() == 0){
			// The singular drops the last character, e.g. "Schools" becomes "school" after
			// lowercasing.
			String singularTypeName = amenityTypeName.substring(0, amenityTypeName.length()-1);
			showAlertDialog(null, "Please select at least 1 " + singularTypeName.toLowerCase());
		}
		else{
			Intent data = new Intent();
			String selectedAmenityIds = "";
			// Each id gets a trailing comma and the last one is cut, e.g. ids a and b give "a,b,",
			// then "a,b"; the size check above ensures there is at least one.
			for (String string : adapter.getSelectedAmenityIds()) {
				selectedAmenityIds+=string+",";
			}
			selectedAmenityIds = selectedAmenityIds.substring(0, selectedAmenityIds.length()-1);
			data.putExtra("selectedAmenityIds", selectedAmenityIds);
			// For example, two ids under Schools give "2 Schools selected".
			data.putExtra("resultText", adapter.getSelectedAmenityIds().size() + " " + amenityTypeName + " selected");
			setResult(RESULT_OK, data);
			finish();
		}
		
	}
	
	@Override
	int getRootLayout() {
		return R.layout.select_amenity_layout;
	}

}
