/*
 * Shows a checklist of either districts or HDB towns, chosen by the "isDistrict" extra (true by
 * default), and pre-checks any keys passed as a comma-separated "keys" extra. Labels and keys come
 * from parallel string-array resources, and each adapter's checkbox array is indexed like its key
 * array. Done returns the checked keys joined with commas plus a count text, leaving out the keys
 * "100", "200" and "300"; with none left it finishes without a result.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import sg.eldaza.mobile.adapter.SelectDistrictAdapter;
import sg.eldaza.mobile.adapter.SelectHDBTownAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;

public class SelectDistrictActivity extends BaseActivity {

	ListView listView;
	boolean isDistrict;
	/**
	 * Null when the extra is absent, and then no pre-selection is done.
	 */
	String keys;
	
	TitleBar2 titlebar2;
	
	@Override
	void getParametersFromIntent() {
		isDistrict = getIntent().getBooleanExtra("isDistrict", true);
		if (getIntent().getStringExtra("keys") != null) {
			keys = getIntent().getStringExtra("keys");
		}
	}

	@Override
	void setViews() {
		
		listView = (ListView)findViewById(R.id.listview_district_or_hdb);
		
		// The adapter type set here must match the casts in the Done handler and in the
		// pre-selection below.
		if(isDistrict) 
			listView.setAdapter(new SelectDistrictAdapter(this, getResources().getStringArray(R.array.districtValueWithRegion)));
		else 
			listView.setAdapter(new SelectHDBTownAdapter(this, getResources().getStringArray(R.array.hdbValue)));
				
		titlebar2 = (TitleBar2)findViewById(R.id.titlebar2);
		titlebar2.setTitle(isDistrict ? "Districts" : "HDB Towns");
		
		titlebar2.setActionText("Done");
		titlebar2.setActionHandler(new View.OnClickListener() {
			@Override public void onClick(View v) {
				boolean[] checked;
				// This local array shadows the keys field, which holds the incoming pre-selection.
				String[] keys;
				if (isDistrict) {
					keys = getResources().getStringArray(R.array.districtKeyWithRegion); 
					checked = ((SelectDistrictAdapter) listView.getAdapter()).getCheckBoxState();
				} else {
					keys = getResources().getStringArray(R.array.hdbKey); 
					checked = ((SelectHDBTownAdapter)listView.getAdapter()).getCheckBoxState();
				}
				int selectedCount = 0;
				String keyValues = "";
				// checked[i] maps to keys[i], so the checkbox array and the key array must share
				// order and length.
				for (int i = 0; i < checked.length; i++) {
					if (checked[i]) {
						// These three keys are neither counted nor returned, so checking only them
						// counts as zero.
						if (!(keys[i].equals("100") || keys[i].equals("200") || keys[i].equals("300"))) {
							keyValues += keys[i] + ",";
							selectedCount++;
						}
					}
				}
				if (selectedCount > 0) {
					// For example, checked keys 1 and 5 give "1,5," then "1,5" and "2 Districts
					// Selected"; a single HDB town gives "1 HDB Town Selected".
					keyValues = keyValues.substring(0, keyValues.length() - 1);
					Intent intent = new Intent();
					intent.putExtra("resultText",  selectedCount + " " + (isDistrict ? "District" : "HDB Town") + (selectedCount > 1 ? "s" : "") + " Selected");
					intent.putExtra("selectedIds", keyValues);
					setResult(RESULT_OK, intent);
					finish();
				}
				// No setResult call is made, so the caller receives the default RESULT_CANCELED.
				if (selectedCount == 0) {
					finish();
				}
			}
		});
		
		// -- Default selection
		if (!StringUtil.isNullOrEmpty(keys)) {
			String[] keysAry = keys.split(",");
			if (isDistrict) {
				SelectDistrictAdapter adapter = (SelectDistrictAdapter) listView.getAdapter();
				// Writes straight into the adapter's checkbox array and then refreshes it;
				// matching ignores case, stops at the first match, and skips keys not found.
				boolean[] checked = adapter.getCheckBoxState();
				String[] keysDistrict = getResources().getStringArray(R.array.districtKeyWithRegion);
				for (String key : keysAry) {
					for (int i = 0; i < keysDistrict.length; i++) {
						if (key.equalsIgnoreCase(keysDistrict[i])) {
							checked[i] = true;
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				SelectHDBTownAdapter adapter = (SelectHDBTownAdapter) listView.getAdapter();
				boolean[] checked = adapter.getCheckBoxState();
				String[] keysHDB = getResources().getStringArray(R.array.hdbKey);
				for (String key : keysAry) {
					for (int i = 0; i < keysHDB.length; i++) {
						if (key.equalsIgnoreCase(keysHDB[i])) {
							checked[i] = true;
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	int getRootLayout() {
		return R.layout.select_district_layout;
	}

}
