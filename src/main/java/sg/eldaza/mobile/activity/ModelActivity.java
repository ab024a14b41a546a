/*
 * Lets the user pick models from a list the server supplies, filtered by the comma-separated
 * research sub-types passed in the intent. Once setViews runs, the list is turned into check
 * boxes, with any model named in the incoming selection checked in advance. Done returns the
 * checked names as a comma-terminated string, their count and the total shown, under RESULT_OK.
 * Back returns the incoming values under RESULT_CANCELED.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ModelActivity extends BaseActivity {

	LinearLayout modelCollectionGroups;

	TitleBar2 titleBar2;

	private JSONObject jsonModels;

	String cdResearchSubTypes;

	String modelTypes;

	Integer modelSelectedCount = 0;

	/**
	 * Stays null until the server returns at least one model.
	 */
	Integer modelTotalCounts;

	@Override
	void getParametersFromIntent() {
		cdResearchSubTypes = this.getIntent().getStringExtra("cdResearchSubTypes");
		modelTypes = this.getIntent().getStringExtra("selected");
	}

	@Override
	void setViews() {
		modelCollectionGroups = (LinearLayout) findViewById(R.id.modelLayout);
		titleBar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titleBar2.setTitle("Models");

		titleBar2.setBackHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("key", modelTypes);
				intent.putExtra("value", String.valueOf(modelSelectedCount));
				intent.putExtra("total", modelTotalCounts);
				setResult(RESULT_CANCELED, intent);
				finish();

			}
		});

		titleBar2.setActionText("Done");
		titleBar2.setActionHandler(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done rebuilds the selection from scratch: checked boxes A and B give "A,B," with
				// the count "2".
				modelSelectedCount = 0;
				modelTypes = "";
				for (int i = 0; i < modelCollectionGroups.getChildCount(); i++) {
					View layout = modelCollectionGroups.getChildAt(i);

					if (layout instanceof CheckBox) {
						CheckBox chechBox = (CheckBox) layout;
						if (chechBox.isChecked()) {

							modelTypes = modelTypes + chechBox.getText().toString() + ",";
							modelSelectedCount += 1;
						}
					}
				}
				Intent intent = new Intent();
				intent.putExtra("key", modelTypes);
				intent.putExtra("value", String.valueOf(modelSelectedCount));
				intent.putExtra("total", modelTotalCounts);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		LoadModels();
	}

	private void LoadModels() {

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke";
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "loadModels");
		new SimpleRequestResponseTask(this, url, params, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject jObj) throws Exception {
				if (jObj.has("Success") && !jObj.isNull("Success")) {
					jsonModels = jObj.getJSONObject("Success");

					List<String> AllModels = new ArrayList<String>();
					// Holds every model seen so far across sub-types; it removes duplicates, but
					// HashSet order means the check boxes do not keep the server's order.
					HashSet<String> local = new HashSet<String>();

					try {
						String cdResearchSubTypeString = cdResearchSubTypes;
						String subTypes[] = cdResearchSubTypeString.split(",");
						List<String> subTypelist = new ArrayList<String>();
						if (subTypes != null) {
							for (String subtype : subTypes) {
								if (!StringUtil.isNullOrEmpty(subtype)) {
									subTypelist.add(subtype);
									Type listType = new TypeToken<List<String>>() {
									}.getType();
									// Each sub-type key maps to a JSON array string of model
									// names.
									List<String> list = new Gson().fromJson(jsonModels.getString(subtype), listType);

									for (String model : list) {
										// These three named types are left out of the list.
										if (!"EXECUTIVE CONDOMINIUM".equalsIgnoreCase(model) && !"WALK-UP APT".equalsIgnoreCase(model) && !"CLUSTER HOUSE".equalsIgnoreCase(model)) {
											AllModels.add(model);
										}
									}

									if (AllModels.contains("N.A")) {
										AllModels.remove("N.A");
									}

									// After these steps AllModels holds the union of the models
									// from every sub-type processed so far.
									local.addAll(AllModels);
									AllModels.clear();
									AllModels.addAll(local);

								}
							}
						}
					} catch (JSONException e) {
						// A sub-type key missing from the reply throws here and skips the later
						// sub-types; models from earlier sub-types are still shown, since
						// AllModels already holds their union.
						e.printStackTrace();
					}
					if (AllModels.size() > 0) {
						for (String model : AllModels) {
							CheckBox chkitem = new CheckBox(ModelActivity.this);
							chkitem.setText(model);
							if (!StringUtil.isNullOrEmpty(modelTypes)) {
								// Matching is exact and case-sensitive against each
								// comma-separated token; split drops the trailing empty token of a
								// string such as "A,B,".
								String tagsEach[] = modelTypes.split(",");
								if (tagsEach.length > 0) {
									for (int i = 0; i < tagsEach.length; i++) {
										if (tagsEach[i].equals(model)) {
											chkitem.setChecked(true);
										}

									}
								}
							}
							modelCollectionGroups.addView(chkitem);
						}
						modelTotalCounts = AllModels.size();
					}

				}
			}
		}).setShowProgressBar(false).setCloseWhenError(false).execute();

	}

	@Override
	int getRootLayout() {
		return R.layout.activity_model;
	}

}
