/*
 * Builds and drives the exclusive-details step of a CEA form: it requests the form's sections from
 * the server, turns every row into a view stacked inside a scroll container, and lets the user
 * edit them. Once all required fields are valid, the user either moves on to
 * MyExclusivesAdditionalTermsActivity with a JSON data dictionary, or posts that dictionary
 * straight to the server and closes. Terms, agent, client and signature data arrive in the
 * starting intent and are handed on unchanged. They come back through onActivityResult and go out
 * again on back press, together with the edited rows as "oldData", so a later visit can restore
 * them.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormExclusiveDetailsAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.domain.CeaFormTermPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class MyExclusivesDetailsActivity extends MyExclusivesCeaFormBaseActivity
{

	/**
	 * Action name sent with the form id and the previous step's dictionary to fetch this step's
	 * sections.
	 */
	protected static String ACTION_AGENT_CONNECT_GET_CEA_FORM_Exclusive_Details_View_CONTROLLER = "getCeaFormExclusiveDetailsViewController";
	/**
	 * Keys of price rows; in generateDataDictionary their non-empty values go through
	 * CommonUtil.convertPriceStringToIntegerString before being sent.
	 */
	protected static String KEY_VALUE_LIST_PRICE                                                = "listPrice";
	protected static String KEY_VALUE_PRICE                                                     = "price";
	protected static String KEY_VALUE_PRICE_COMMISSION                                          = "priceCommission";
	protected static String KEY_VALUE_PRICE_RENEWAL_COMMISSION                                  = "priceRenewalCommission";
	private ActionsLinearLayout                          actionBar;

	private ViewGroup viewGroupRowContainer;
	private ScrollView scrollViewRows;
	protected static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	protected static final String PARAM_FORM_ID         = "formId";

	/**
	 * These carried-along lists start empty, so the forward and back intents always have a value
	 * to send even when the starting intent had none; an incoming extra replaces the whole list
	 * rather than merging into it.
	 */
	private ArrayList<CeaFormTermPO> additionalTermsList = new ArrayList<CeaFormTermPO>();
	private ArrayList<CeaFormTermPO> additionalAgencyTerms = new ArrayList<CeaFormTermPO>();
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();
	private CeaFormEstateAgentPO estateAgentPo;

	private MyExclusivesCeaFormExclusiveDetailsAdapter ceaFormBaseAdapter;


	/**
	 * Rows from an earlier visit to this screen; when non-empty they replace the server-built rows
	 * in getFormDetails, so edits made before going back are shown again.
	 */
	private ArrayList<CeaFormRowPO> backSerialList;


	@Override
	int getRootLayout()
	{
		System.out.println("MyExclusivesDetailsActivity");
		return R.layout.my_exclusives_residential_sale_layout;
	}

	@Override
	void getParametersFromIntent(){
		// Each extra is optional and, when present, overwrites the field's default; formType and
		// formId are read unconditionally and may be null.
		Intent intent = getIntent();
		formType = intent.getStringExtra("formType");
		formId = intent.getStringExtra("formId");

		if(intent.hasExtra("oldData")){
			backSerialList = (ArrayList<CeaFormRowPO>) intent.getSerializableExtra("oldData");
		}

		if(getIntent().hasExtra("selfDefinedTerms")){
			additionalTermsList = (ArrayList<CeaFormTermPO>) getIntent().getSerializableExtra("selfDefinedTerms");
		}

		if(getIntent().hasExtra("AGENCY TERMS")){
			additionalAgencyTerms = (ArrayList<CeaFormTermPO>) getIntent().getSerializableExtra("AGENCY TERMS");
		}
		if(getIntent().hasExtra("estateAgentPo")){
			estateAgentPo = getIntent().getParcelableExtra("estateAgentPo");
		}
		if(getIntent().hasExtra("clientInfoLisT")){
			clientsInfoArrayList = (ArrayList<CeaFormClientPO>) getIntent().getSerializableExtra("clientInfoLisT");
		}
		if(getIntent().hasExtra("signaturesList")){
			signaturesArrayList = (ArrayList<String>) getIntent().getSerializableExtra("signaturesList");
		}
	}

	@Override
	void setViews(){

		super.setViews();

		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view){
				onBackPressed();
			}
		});

		titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, formType);


		// On a data change the adapter re-binds each existing child of the container at the same
		// index, instead of using a ListView refresh; this relies on child i being the view for
		// adapter position i, as getFormDetails builds them.
		ceaFormBaseAdapter = new MyExclusivesCeaFormExclusiveDetailsAdapter(MyExclusivesDetailsActivity.this, new MyExclusivesCeaFormExclusiveDetailsAdapter.OnNotifyDataChangeListener(){

			@Override
			public void notifyChange(){
				if(viewGroupRowContainer != null)
				{
					int count = ceaFormBaseAdapter.getCount();
					for(int i = 0; i < count; i++)
						ceaFormBaseAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
				}
			}

		});

		ceaFormBaseAdapter.setEditTextRequestFocusMode(true);
		ceaFormBaseAdapter.setFormatCurrencyMode(true);

		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		// The ListView is hidden, and rows are shown as plain children of the scroll container, so
		// every row view exists at once and none is recycled.
		ceaFormBaseListView.setVisibility(View.GONE);


		viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);
		// Tapping empty space in the container takes focus off whichever field currently holds it.
		viewGroupRowContainer.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view){
				clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
			}
		});


		scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
		scrollViewRows.setVisibility(View.VISIBLE);


		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.addActionItem(new ActionItem(null, getString(R.string.saveandnext), true, new OnClickListener(){

			@Override
			public void onClick(View view){
				// Focus is cleared before validation so that no field is still in editing state
				// while values are checked and read into the dictionary.
				clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
				if(validateAllRequiredFields())
				{
					//call the intent and pass the collected information
					Intent intent = new Intent(getApplicationContext(), MyExclusivesAdditionalTermsActivity.class);
					intent.putExtra(PARAM_DATA_DICTIONARY, generateDataDictionary());
					intent.putExtra("formType",formType);
					intent.putExtra("formId",formId);
					intent.putExtra("selfDefinedTerms",additionalTermsList);
					intent.putExtra("AGENCY TERMS",additionalAgencyTerms);
					intent.putExtra("estateAgentInfo", estateAgentPo);
					intent.putExtra("clientInfoLisT", clientsInfoArrayList);
					intent.putExtra("signaturesList", signaturesArrayList);


					// Request code 88 is the one onActivityResult checks for both the cancel and
					// the success paths.
					startActivityForResult(intent, 88);

				}
				else
					showFillAllRequiredFieldsAlertDialog();
			}
		}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();


		// Previous-step parameters are retrieved before the fetch starts, because getFormDetails
		// sends previousActivityParams as the dataDictionary.
		retrievePreviousActivityParam();
		startThreadToRetrieveFormDetails();

		saveButton = (ImageView) findViewById(R.id.imageView_save);
		if(saveButton != null)
		{
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v){
					System.out.println("save click ***********************");
					// The dialog offers three choices: continue to the next step exactly as the
					// action bar button does, save and close through saveCEAFormData, or cancel
					// with no action.
					UIUtil.getAlertDialogBuilder(MyExclusivesDetailsActivity.this).setTitle(R.string.srxCirclesPostEditListing_saveListing).setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
							.setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									clearFocusOnAllFields(viewGroupRowContainer.getFocusedChild());
									if(validateAllRequiredFields())
									{
										//call the intent and pass the collected information
										Intent intent = new Intent(getApplicationContext(), MyExclusivesAdditionalTermsActivity.class);
										intent.putExtra(PARAM_DATA_DICTIONARY, generateDataDictionary());
										intent.putExtra("formType",formType);
										intent.putExtra("formId",formId);
										intent.putExtra("selfDefinedTerms",additionalTermsList);
										intent.putExtra("AGENCY TERMS",additionalAgencyTerms);
										intent.putExtra("estateAgentInfo", estateAgentPo);
										intent.putExtra("clientInfoLisT", clientsInfoArrayList);
										intent.putExtra("signaturesList", signaturesArrayList);

										startActivityForResult(intent, 88);
									}
									else
										showFillAllRequiredFieldsAlertDialog();
								}
							}).setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which){
							saveCEAFormData();
						}
					}).setNegativeButton(R.string.cancel, null).create().show();
				}
			});
		}


	}

	/**
	 * Posts the current dictionary under the additional-terms action and, once the response is
	 * handled, returns RESULT_OK and closes. If validation fails, nothing is sent and no alert is
	 * shown.
	 */
	private void saveCEAFormData()
	{
		if(validateAllRequiredFields())
		{
			String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
			Map<String, String> params = new HashMap<String, String>();
			params.put("action", MyExclusivesAdditionalTermsActivity.ACTION_AGENT_CONNECT_GET_ADDITIONAL_TERMS);
			params.put("dataDictionary", generateDataDictionary());

			new SimpleRequestResponseTask(this, url, params, "agencyTerms", new SimpleRequestResponseTaskInterface(){

				@Override
				public void handleResponse(JSONObject response)
				throws Exception
				{

					setResult(RESULT_OK);
					finish();
				}
			}).execute();
		}
	}



	@Override
	public void getFormDetails(){

		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", ACTION_AGENT_CONNECT_GET_CEA_FORM_Exclusive_Details_View_CONTROLLER);
		map.put("formId", formId);
		map.put("dataDictionary", previousActivityParams);
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, map, "dataArray", new SimpleRequestResponseTaskInterface(){

			@Override
			public void handleResponse(JSONObject response)
			throws Exception{

				ArrayList<CeaFormRowPO> sectionRowList = new ArrayList<CeaFormRowPO>();

				// The formId from the response replaces the one taken from the intent, and it is
				// the value later sent forward.
				formId = response.get("formId").toString();

				JSONArray wholeDataArray = response.getJSONArray("dataArray");
				for(int i = 0; i < wholeDataArray.length(); i++)
				{
					JSONObject sectionObj = wholeDataArray.getJSONObject(i);

					ceaFormSectionPO = getJacksonObjMapper().readValue(sectionObj.toString(), CeaFormSectionPO.class);
					ceaFormPerSectionRowPOList = ceaFormSectionPO.getRowArray();
					// sectionRowList is reassigned for each section, so each addRows call receives
					// only that section's rows: the rows from adaptSectionPoAsRowPo followed by
					// the section's own rowArray rows.
					sectionRowList = adaptSectionPoAsRowPo(ceaFormSectionPO);


					// convert each row's pickerSelection into a Java array
					JSONArray rowArray = sectionObj.getJSONArray("rowArray");
					// The raw rowArray is read again by the same index as the mapped list, so it
					// must be in the same order and have at least as many entries; otherwise
					// getJSONObject throws and the handler stops.
					for(int rowIndex = 0; rowIndex < ceaFormPerSectionRowPOList.size(); rowIndex++)
					{
						JSONObject rowObj = rowArray.getJSONObject(rowIndex);
						JSONArray pickSeletionArray = rowObj.getJSONArray("pickerSelection");
						CeaFormRowPO ceaFormRowPO = ceaFormPerSectionRowPOList.get(rowIndex);
						ceaFormRowPO.setPickerSelection(convertJsonArrayToJavaArray(pickSeletionArray));
						ceaFormPerSectionRowPOList.set(rowIndex, ceaFormRowPO);

					}

					sectionRowList.addAll(ceaFormPerSectionRowPOList);

					ceaFormBaseAdapter.addRows(sectionRowList);

					ceaFormAllSectionsRowPOList.addAll(sectionRowList);
				}

				// Restoring the earlier rows replaces, rather than merges with, everything built
				// from the response, both in the adapter and in the list used for the dictionary.
				if((backSerialList != null) && (backSerialList.size() > 0)){
					sectionRowList.clear();
					sectionRowList.addAll(backSerialList);
					ceaFormBaseAdapter.clearRows();
					ceaFormBaseAdapter.addRows(sectionRowList);

					ceaFormAllSectionsRowPOList.clear();
					ceaFormAllSectionsRowPOList.addAll(sectionRowList);
				}

				// The renewal-commission toggle runs on the final row set, before any views are
				// created.
				ceaFormBaseAdapter.triggerRenewalCommissionRowsToggle();

				// add a view for each row to the container

				int count = ceaFormBaseAdapter.getCount();
				for(int i = 0; i < count; i++)
				{
					// A fresh view is created for each position and appended in order; this index
					// match is what the notifyChange callback depends on.
					View rowView = ceaFormBaseAdapter.getView(i, null, null);
					viewGroupRowContainer.addView(rowView);
				}
			}
		});
		task.execute();
	}

	@Override
	protected String generateDataDictionary(){
		Map<String, String> dataSet = new HashMap<String, String>();

		for(int i = 0; i < ceaFormAllSectionsRowPOList.size(); i++)
		{
			CeaFormRowPO ceaFormRowPO = ceaFormAllSectionsRowPOList.get(i);
			String key = ceaFormRowPO.getKeyValue();
			String value = ceaFormRowPO.getRowValue();
			Map<String,String> mapper = ceaFormRowPO.getMapper();

			if(key != null && ((key.equalsIgnoreCase(KEY_VALUE_LIST_PRICE)) || (key.equalsIgnoreCase(KEY_VALUE_PRICE)) || (key.equalsIgnoreCase(KEY_VALUE_PRICE_COMMISSION)) || (key
					.equalsIgnoreCase(KEY_VALUE_PRICE_RENEWAL_COMMISSION))) && !StringUtil.isNullOrEmpty(value))
			{

				value = CommonUtil.convertPriceStringToIntegerString(value);
			}
			if(mapper != null && mapper.size() > 0)
			{
				// A non-empty mapper turns the displayed value into its coded value; a value that
				// is not a mapper key becomes null and is then sent as "".
				value = mapper.get(value);
			}

			if(!StringUtil.isNullOrEmpty(key))
			{
				dataSet.put(key, (StringUtil.isNullOrEmpty(value)) ? "" : value);
			}

		}
		// set the formType here
		dataSet.put("formType", formType);

		dataSet.put("formId",formId);

		String dataDictionary = "";
		try
		{
			ObjectMapper mapper = getJacksonObjMapper();
			dataDictionary = mapper.writeValueAsString(dataSet);
			Log.e("D datadictionary", dataDictionary);
		}
		catch(JsonGenerationException e)
		{
			e.printStackTrace();
		}
		catch(JsonMappingException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return dataDictionary;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// RESULT_CANCELED from the next step brings back its possibly edited terms, agent, client
		// and signature data, which replace the held values so they are forwarded again on the
		// next attempt. RESULT_OK passes success back up and closes this screen too.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 88 && resultCode == RESULT_CANCELED){
			if(data != null){
				// getExtras() is called directly here, and it is null when the returned intent
				// carries no extras.
				if(data.getExtras().containsKey("selfDefinedTerms")){
					additionalTermsList = (ArrayList<CeaFormTermPO>) data.getSerializableExtra("selfDefinedTerms");
				}
				if(data.getExtras().containsKey("AGENCY TERMS")){
					additionalAgencyTerms = (ArrayList<CeaFormTermPO>) data.getSerializableExtra("AGENCY TERMS");
				}
				if(data.hasExtra("estateAgentPo")){
					estateAgentPo = data.getParcelableExtra("estateAgentPo");
				}
				if(data.hasExtra("clientInfoLisT")){
					clientsInfoArrayList.clear();
					clientsInfoArrayList = (ArrayList<CeaFormClientPO>) data.getSerializableExtra("clientInfoLisT");
				}
				if(data.hasExtra("signaturesList")){
					signaturesArrayList.clear();
					signaturesArrayList = (ArrayList<String>) data.getSerializableExtra("signaturesList");
				}
			}
		}else if(requestCode == 88 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("oldData",ceaFormAllSectionsRowPOList);
		intent.putExtra("selfDefinedTerms",additionalTermsList);
		intent.putExtra("AGENCY TERMS",additionalAgencyTerms);
		intent.putExtra("estateAgentPo",estateAgentPo);
		intent.putExtra("clientInfoLisT",clientsInfoArrayList);
		intent.putExtra("signaturesList",signaturesArrayList);
		intent.putExtra("formId",formId);
		intent.putExtra("formType", formType);
		setResult(RESULT_CANCELED,intent);
		super.onBackPressed();
	}
}
