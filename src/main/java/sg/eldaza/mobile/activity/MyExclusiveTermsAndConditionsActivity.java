/*
 * Shows the terms-and-conditions text of a CEA form and lets the user go on to sign it. Extras
 * from the launching intent fill the form type, id, agent, client, row and signature state.
 * setViews builds the list and a Sign action, then fetches the terms from the server so
 * getFormDetails can add each section and its rows to the adapter. Sign checks the acknowledgement
 * row first, then hands all received state to the signature capture screen. A RESULT_OK from that
 * screen is passed back to this activity's caller.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyExclusiveTermsAndConditionsActivity extends MyExclusivesCeaFormBaseActivity {

	protected static String ACTION_AGENT_CONNECT_GET_TERMS_AND_CONDITIONS_TEXT = "getTermsAndConditionsText";
	protected static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	
	private ActionsLinearLayout actionBar;
	/**
	 * Replaced by the intent's "ceaFormRowPOList" extra and handed on unchanged to the signature
	 * screen.
	 */
	private ArrayList<CeaFormRowPO> sectionsAndRowsPOList = new ArrayList<CeaFormRowPO>();
	// this is used for EA to pass the list to sign page
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	// this is to add the client signature to the list and used to send number of signature to the server
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();
	private CeaFormEstateAgentPO estateAgentPo;
	private CeaFormClientPO newPartyInfo;
	private int clientPositionInList;
	private boolean isEstateAgent = false;
	private boolean isAddNewParty = false;

	@Override
	void getParametersFromIntent() {

		formType = getIntent().getStringExtra("formType");
		formId = getIntent().getStringExtra("formId");
		estateAgentPo = getIntent().getParcelableExtra("estateAgentInfo");
		isEstateAgent = getIntent().getBooleanExtra("estateAgentView", false);
		// The assignment sits inside the condition, so newPartyInfo is read only when
		// "addNewParty" is true. Otherwise it stays null, and null is what the Sign action
		// forwards.
		if ((isAddNewParty = getIntent().getBooleanExtra("addNewParty", false)))
			newPartyInfo = getIntent().getParcelableExtra("newPartyInfo");
		clientPositionInList = getIntent().getIntExtra("clientPositionInList",
				0);
		// Extra keys must match the sender's spelling exactly, including "clientInfoLisT", which
		// the Sign action also uses.
		clientsInfoArrayList = getIntent().getParcelableArrayListExtra(
				"clientInfoLisT");
		sectionsAndRowsPOList = getIntent().getParcelableArrayListExtra(
				"ceaFormRowPOList");
		signaturesArrayList = getIntent().getStringArrayListExtra(
				"signaturesList");

	}

	@Override
	void setViews() {
		super.setViews();

		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, formType);

		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);

		ceaFormBaseAdapter = new MyExclusivesCeaFormBaseAdapter(this);
		ceaFormBaseListView.setAdapter(ceaFormBaseAdapter);

		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		// The Sign action is the only one added, and it is enabled.
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.myExclusive_sign), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Signing is blocked until the adapter's "understoodTerms" row holds
						// "true".
						if (HasAcknowledgedTermsAndConditions()) {
							Intent i = new Intent(getApplicationContext(),
									MyExclusivesSignatureCaptureActivity.class);
							i.putExtra("estateAgentView", isEstateAgent);
							i.putExtra("estateAgentInfo", estateAgentPo);
							i.putExtra("clientPositionInList",
									clientPositionInList);
							i.putExtra("clientInfoLisT", clientsInfoArrayList);
							i.putExtra("ceaFormRowPOList",
									sectionsAndRowsPOList);
							i.putExtra("signaturesList", signaturesArrayList);
							i.putExtra("formType", formType);
							i.putExtra("formId", formId);
							i.putExtra("addNewParty", isAddNewParty);
							// Every value received in getParametersFromIntent is forwarded, so the
							// signature screen starts with the same state this screen got.
							i.putExtra("newPartyInfo", newPartyInfo);
							// 88: signature capture request
							startActivityForResult(i, 88);
						} else {
							// Scrolls to the last row so the user lands near the acknowledgement
							// before the alert appears.
							ceaFormBaseListView.setSelection(ceaFormBaseAdapter
									.getCount() - 1);
							ceaFormBaseListView.invalidate();
							showAlertDialog(getString(R.string.alert), getString(R.string.myExclusive_termsAndConditionsAlertMessage));
						}
					}
				}));
		actionBar.setBarColor(getResources().getColor(
				R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();

		// Runs before the fetch starts, presumably so previousActivityParams is set when
		// getFormDetails sends it as the data dictionary.
		retrievePreviousActivityParam();
		
		startThreadToRetrieveFormDetails();
		
	}
	
	
	@Override
	public void getFormDetails() {
		// Posts the terms action and previousActivityParams. "Success" is the key the task is
		// given, and the handler reads that object.
		String url = PackageUtil.getBaseUrl(MyExclusiveTermsAndConditionsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_AGENT_CONNECT_GET_TERMS_AND_CONDITIONS_TEXT);
		params.put(PARAM_DATA_DICTIONARY, previousActivityParams);
		
		new SimpleRequestResponseTask(this, url, params, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				
				JSONObject successJsonObj = response.getJSONObject("Success");
				
				// Jackson maps the "Success" JSON to a CeaFormPO, whose sections give the list
				// rows.
				CeaFormPO ceaFormPO = getJacksonObjMapper().readValue(successJsonObj.toString(), CeaFormPO.class);
				ArrayList<CeaFormSectionPO> ceaFormSectionsPoList = (ArrayList<CeaFormSectionPO>) ceaFormPO.getSections();
				
				// Each section becomes one row from adaptSectionPoAsRowPo, followed by its own
				// rows. For example, sections with 3 and 1 rows add 4 and then 2 rows, 6 in total.
				// The rows also go into ceaFormAllSectionsRowPOList.
				for(int i=0; i<ceaFormSectionsPoList.size(); i++){
					ceaFormSectionPO = ceaFormSectionsPoList.get(i);
					
					ceaFormPerSectionRowPOList	= ceaFormSectionPO.getRowArray();
					ceaFormSectionsAndRowsPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);
					ceaFormSectionsAndRowsPOList.addAll(ceaFormPerSectionRowPOList);
					
					ceaFormBaseAdapter.addRows(ceaFormSectionsAndRowsPOList);
					
					ceaFormAllSectionsRowPOList.addAll(ceaFormSectionsAndRowsPOList);
					
					ceaFormBaseAdapter.notifyDataSetChanged();
				}
				
			}
		})
		.execute();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request 1 or 88 is returned to this activity's caller with the same
		// data, and this screen closes. Any other result keeps it open.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == 88
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private boolean HasAcknowledgedTermsAndConditions() {
		// The match ignores case, so "TRUE" also counts as acknowledged.
		return ceaFormBaseAdapter.getRowValueOfKeyValue("understoodTerms").equalsIgnoreCase("true") ? true : false;
	}

	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_terms_and_conditions_layout;
	}
}
