/*
 * Shows one extra page of a form and then moves on to the confirmation page. The form's sections
 * arrive in the intent as a JSON array. Each section is parsed with Jackson into row objects and
 * the rows are handed to an agreement adapter. Row views go straight into a scrolling container,
 * while the ListView only holds data and stays hidden. The adapter's change callback re-binds
 * those views in place, and "save and next" validates the fields, posts a data dictionary and
 * opens the confirmation page. setViews must create the adapter and find the container before
 * getFormDetails runs, because getFormDetails fills both.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormAgreementAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class CeaFormAdditionalPageActivity extends MyExclusivesCeaFormBaseActivity {

	/**
	 * Holds every row of every section, in the same order as the children of
	 * viewGroupRowContainer.
	 */
	protected MyExclusivesCeaFormBaseAdapter ceaFormBaseAdapter;

	private ActionsLinearLayout actionBar;
	private ViewGroup viewGroupRowContainer;
	private ScrollView scrollViewRows;
	private ImageView imageViewBack;
	/**
	 * Raw JSON text of the section array; it is only set when the intent carries "dataArray", and
	 * getFormDetails parses it.
	 */
	String jsonRowArrayString;
	JSONArray rowArray;
	/**
	 * Replaced with the intent's "signaturesList" extra, which is null when the extra is absent,
	 * and passed on unchanged to the confirmation page.
	 */
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();

	private static final String PARAM_DATA_DICTIONARY = "dataDictionary";

	@Override
	void getParametersFromIntent() {
		super.getParametersFromIntent();
		formType = getIntent().getStringExtra("formType");
		formId = getIntent().getStringExtra("formId");
		if (getIntent().hasExtra("dataArray")) {
			jsonRowArrayString = getIntent().getStringExtra("dataArray");
		}
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
	}

	@Override
	int getRootLayout() {
		return R.layout.activity_cea_form_additional_page;
	}

	@Override
	void setViews() {
		super.setViews();
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.imageView_save).setVisibility(View.GONE);
		// Passes the existing child at index i as convertView, so the adapter refreshes the views
		// already on screen instead of building new ones; this works because getFormDetails adds
		// exactly one child per adapter row, in order.
		ceaFormBaseAdapter = new MyExclusivesCeaFormAgreementAdapter(this, new MyExclusivesCeaFormAgreementAdapter.OnNotifyDataChangeListener() {
			@Override
			public void notifyChange() {
				// The callback can fire before the container is looked up further down, so it does
				// nothing until then.
				if (viewGroupRowContainer != null) {
					int counter = ceaFormBaseAdapter.getCount();
					for (int i = 0; i < counter; i++) {
						ceaFormBaseAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
					}
				}
			}
		});
		ceaFormBaseAdapter.setFormatCurrencyMode(true);
		ceaFormBaseAdapter.setEditTextRequestFocusMode(true);
		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		ceaFormBaseListView.setVisibility(View.GONE); //we only use the listview to store the data, but not to display the UI

		ceaFormBaseListView.setItemsCanFocus(true);
		//clear focus on the fields when user taps on the screen
		viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);
		viewGroupRowContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
			}
		});

		scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
		scrollViewRows.setVisibility(View.VISIBLE);

		// Must run after the adapter and the row container exist, since it adds rows to the
		// adapter and views to the container.
		getFormDetails();

		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);

		actionBar.setVisibility(View.VISIBLE);
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveandnext), true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
				if (validateAllRequiredFields()) {
					String getActionSettingsUrl = PackageUtil.getBaseUrl(CeaFormAdditionalPageActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> postParams = new HashMap<String, String>();
					postParams.put("action", "getCeaFormConfirmationPageThroughAdditionalPage");
					// All field values travel to the server as this single string parameter.
					postParams.put(PARAM_DATA_DICTIONARY, generateDataDictionary());

					SimpleRequestResponseTask.SimpleRequestResponseTaskInterface simpleRequestResponseTaskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
						@Override
						public void handleResponse(JSONObject response) throws Exception {
							// The server's "dataArray" is passed on as JSON text, the same form
							// this page itself reads from its intent.
							JSONArray data = response.getJSONArray("dataArray");
							Intent myExclusivesCeaFormDetailsIntent = new Intent(getApplicationContext(), MyExclusivesConfirmationPageActivity.class);
							myExclusivesCeaFormDetailsIntent.putExtra("dataArray", data.toString());
							myExclusivesCeaFormDetailsIntent.putExtra("signaturesList", CeaFormAdditionalPageActivity.this.signaturesArrayList);
							myExclusivesCeaFormDetailsIntent.putExtra("formId", CeaFormAdditionalPageActivity.this.formId);
							myExclusivesCeaFormDetailsIntent.putExtra("formType", CeaFormAdditionalPageActivity.this.formType);

							startActivity(myExclusivesCeaFormDetailsIntent);
						}
					};
					new SimpleRequestResponseTask(CeaFormAdditionalPageActivity.this, getActionSettingsUrl, postParams, "dataArray", simpleRequestResponseTaskInterface)
							.setCloseWhenError(false).setCheckResponse(true).setShowProgressBar(true).execute();

				} else {
					showFillAllRequiredFieldsAlertDialog();
				}
			}
		}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();

	}

	@Override
	protected void getFormDetails() {
		super.getFormDetails();

		try {
			// Each element is one section object with its own "rowArray" of rows.
			JSONArray rowArray = new JSONArray(jsonRowArrayString);

			for (int j = 0; j < rowArray.length(); j++) {
				JSONObject sectionObj = rowArray.getJSONObject(j);
				try {
					ceaFormSectionPO = getJacksonObjMapper().readValue(sectionObj.toString(), CeaFormSectionPO.class);
				} catch (IOException e) {
					e.printStackTrace();
				}

				ceaFormPerSectionRowPOList = ceaFormSectionPO.getRowArray();

				//convert SectionPO to list of rows under the section
				ArrayList<CeaFormRowPO> rowPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);
				JSONArray tempRowArray = sectionObj.getJSONArray("rowArray");

				// Copy the picker selections from the JSON rows into the row POs
				for (int i = 0; i < ceaFormPerSectionRowPOList.size(); i++) {
					JSONObject rowObj = tempRowArray.getJSONObject(i);
					JSONArray pickerSelectionArray = rowObj.getJSONArray("pickerSelection");
					CeaFormRowPO tempRowPo = ceaFormPerSectionRowPOList.get(i);
					tempRowPo.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));
					ceaFormPerSectionRowPOList.set(i, tempRowPo);
				}

				rowPOList.addAll(ceaFormPerSectionRowPOList);

				ceaFormBaseAdapter.addRows(rowPOList);

				ceaFormAllSectionsRowPOList.addAll(rowPOList);
			}

			//add the rows of all sections into a single viewgroup
			for (int i = 0, counter = ceaFormBaseAdapter.getCount(); i < counter; i++) {
				View listItem = ceaFormBaseAdapter.getView(i, null, null);
				viewGroupRowContainer.addView(listItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
