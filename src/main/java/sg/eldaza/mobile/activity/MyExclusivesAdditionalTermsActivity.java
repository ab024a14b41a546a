/*
 * Builds the terms step of a CEA form. It loads agency terms and self-defined terms from the
 * server, shows them in one list laid out in the section order the server returns, and lets the
 * user add or edit self-defined terms. getParametersFromIntent takes the caller's earlier edits
 * and carried state, which are the estate agent, the client list and the signatures. setViews
 * builds the views and adapters and then starts retrieval; getFormDetails fills the adapters.
 * generateDataDictionary turns the current adapter contents into JSON for the next step or a save.
 * The carried state goes forward to the parties screen under request code 88 and comes back
 * through onActivityResult or onBackPressed.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MergeAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesAdditionalTermsAdapter;
import sg.eldaza.mobile.adapter.TermsAndCheckBoxAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.domain.CeaFormTermPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Fields such as formType, formId, titleTextView, ceaFormBaseListView, endOfListSeparator,
 * saveButton, ceaFormSectionPO and previousActivityParams are inherited from
 * MyExclusivesCeaFormBaseActivity, not declared here.
 */
public class MyExclusivesAdditionalTermsActivity extends MyExclusivesCeaFormBaseActivity {

    /**
     * Action name sent in getFormDetails. It is static but not final, so it can be reassigned.
     */
    protected static String                                 ACTION_AGENT_CONNECT_GET_ADDITIONAL_TERMS = "getAdditionalTerms";
    /**
     * Extra key under which generateDataDictionary's JSON string is passed to
     * MyExclusivesPartiesToAgreementActivity.
     */
    protected static final String                           PARAM_DATA_DICTIONARY                     = "dataDictionary";
    /**
     * Joins single views and whole adapters into the one list shown in ceaFormBaseListView. Its
     * row order is the order in which getFormDetails adds pieces.
     */
    private MergeAdapter mergeAdapter;
    private TermsAndCheckBoxAdapter agencyTermsAdapter;
    private MyExclusivesAdditionalTermsAdapter termsAdapter;
    private ArrayAdapter<String> additionalTermsAdapter;
    private TextView additionalTermsHeaderTextView;
    private TextView additionalTermsSubHeaderTextView;
    private TextView agencyTermsHeaderTextView;
    private TextView agencyTermsSubHeaderTextView;
    private TextView selfDefinedTermsHeaderTextView;
    private TextView selfDefinedTermsSubHeaderTextView;
    private TextView sectionSeparator1;
    private TextView sectionSeparator2;
    private Button addNewTermButton;
    private ActionsLinearLayout actionBar;
    /**
     * These two keys are read in getParametersFromIntent and written again in onBackPressed, so a
     * caller can reopen this screen with the user's edits.
     */
    public static final String INTENT_KEY_SELF_DEFINED_TERMS= "selfDefinedTerms";
    public static final String INTENT_KEY_AGENCY_TERMS= "AGENCY TERMS";
    /**
     * Edits handed in by the caller. When non-empty, they replace the self-defined terms the
     * server returns.
     */
    private ArrayList<CeaFormTermPO> editedSelfTerms;
    /**
     * Stays null when the caller passes no agency terms. getFormDetails treats null and empty
     * alike.
     */
    private ArrayList<CeaFormTermPO> editedAgencyTerms;
    private CeaFormEstateAgentPO estateAgentPo;
    /**
     * Both lists start empty so they are non-null when no extra is supplied. They are replaced as
     * whole lists whenever an intent carries them.
     */
    private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();
	/**
	 * Filled in getFormDetails with the two term adapters, keyed by their section titles.
	 */
	private HashMap<String, BaseAdapter> transientAdapterHolderMap;
    
    /**
     * Reads the caller's extras with unchecked casts to the list types. An extra of another type
     * would fail here with a ClassCastException.
     */
    @Override
    void getParametersFromIntent() {
        formType = getIntent().getStringExtra("formType");
		formId = getIntent().getStringExtra("formId");
        
        editedSelfTerms = new ArrayList<CeaFormTermPO>();
        // editedSelfTerms is only overwritten when the extra exists, so without it the empty list
        // set above remains.
        if(getIntent().hasExtra(INTENT_KEY_SELF_DEFINED_TERMS)){
        	editedSelfTerms = (ArrayList<CeaFormTermPO>) getIntent().getSerializableExtra(INTENT_KEY_SELF_DEFINED_TERMS);
        	
        }
        if(getIntent().hasExtra(INTENT_KEY_AGENCY_TERMS)){
        	editedAgencyTerms = (ArrayList<CeaFormTermPO>) getIntent().getSerializableExtra(INTENT_KEY_AGENCY_TERMS);
        }
        if(getIntent().hasExtra("estateAgentPo")) {
        	estateAgentPo = getIntent().getParcelableExtra("estateAgentPo");
        }
        if(getIntent().hasExtra("clientInfoLisT")) {
			clientsInfoArrayList = (ArrayList<CeaFormClientPO>) getIntent().getSerializableExtra("clientInfoLisT");
		}
		if(getIntent().hasExtra("signaturesList")) {
			signaturesArrayList = (ArrayList<String>) getIntent().getSerializableExtra("signaturesList");
		}
		
        // The title is set from formType, so formType must be read before this line.
        titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
        setTitleText(titleTextView, formType);
    }
    
    
    
    @Override
    void setViews() {
		// The base setup runs first, before this class looks up and builds its own views.
		super.setViews();
        
		addNewTermButton = (Button) findViewById(R.id.ButtonAddNewTerm);
		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		// Header, subheader and separator views are inflated with no parent, so they are
		// standalone views that mergeAdapter places as list rows.
		additionalTermsHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_header, null);
		additionalTermsSubHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_subheader, null);
		selfDefinedTermsHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_header, null);
		selfDefinedTermsSubHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_subheader, null);
		agencyTermsHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_header, null);
		agencyTermsSubHeaderTextView = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_subheader, null);
		// Two separate separator instances are needed because one View can appear only once in a
		// list, and each term section gets its own.
		sectionSeparator1 = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_separator_layout, null);
		sectionSeparator2 = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_separator_layout, null);
		transientAdapterHolderMap = new HashMap<String, BaseAdapter>();
		mergeAdapter = new MergeAdapter();
		endOfListSeparator = (TextView) LayoutInflater.from(MyExclusivesAdditionalTermsActivity.this).inflate(R.layout.my_exclusives_cea_form_section_separator_layout, null);
		// The adapters are created empty here. getFormDetails fills them later from the server
		// response.
		termsAdapter = new MyExclusivesAdditionalTermsAdapter(MyExclusivesAdditionalTermsActivity.this);
		agencyTermsAdapter = new TermsAndCheckBoxAdapter(MyExclusivesAdditionalTermsActivity.this);
		// The add button is routed to this activity's onClick, which starts the new-term screen.
		addNewTermButton.setOnClickListener(this);
		
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back arrow reuses onBackPressed, so the edited terms go back to the
                        // caller in both cases.
                        onBackPressed();
			
                    }
                });
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		// "Save and next" builds the data dictionary from the adapters as they are at click time.
		// It forwards the carried state and expects the result under request code 88, which
		// onActivityResult handles.
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveandnext), true, new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(getApplicationContext(), MyExclusivesPartiesToAgreementActivity.class);
									intent.putExtra(MyExclusivesAdditionalTermsActivity.PARAM_DATA_DICTIONARY, generateDataDictionary());
									intent.putExtra("formType", formType);
									intent.putExtra("formId", formId);
									// Logs the agent signature only when an agent object is
									// present; the extra is still put even if it is null.
									if (estateAgentPo != null) System.out.println("estateAgentInfo "+estateAgentPo.getPartySignature());
									intent.putExtra("estateAgentInfo", estateAgentPo);
									intent.putExtra("clientInfoLisT", clientsInfoArrayList);
									intent.putExtra("signaturesList", signaturesArrayList);
									startActivityForResult(intent, 88);
								}
								
							}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();
		
		// The save icon may be absent from the layout, hence the null check before wiring it.
		saveButton = (ImageView)findViewById(R.id.imageView_save);
		if (saveButton != null) {
    		saveButton.setVisibility(View.VISIBLE);
    		saveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						System.out.println("save click ***********************");
						// The dialog offers three choices. Positive opens the parties screen
						// exactly as the action bar does, neutral saves and closes, and negative
						// only dismisses.
						UIUtil.getAlertDialogBuilder(MyExclusivesAdditionalTermsActivity.this)
						.setTitle(R.string.srxCirclesPostEditListing_saveListing)
						.setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
						.setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getApplicationContext(), MyExclusivesPartiesToAgreementActivity.class);
								intent.putExtra(MyExclusivesAdditionalTermsActivity.PARAM_DATA_DICTIONARY, generateDataDictionary());
								intent.putExtra("formType", formType);
								intent.putExtra("formId", formId);
								if (estateAgentPo != null) System.out.println("estateAgentInfo "+estateAgentPo.getPartySignature());
								intent.putExtra("estateAgentInfo", estateAgentPo);
								intent.putExtra("clientInfoLisT", clientsInfoArrayList);
								intent.putExtra("signaturesList", signaturesArrayList);
								startActivityForResult(intent, 88);
							
							}
						})
						.setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								saveCEAFormData();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.create()
						.show();
					}
				});
		}
		// This order matters: the views and adapters above must exist before retrieval starts,
		// because the response handler in getFormDetails writes into them.
		retrievePreviousActivityParam();
		startThreadToRetrieveFormDetails();
	}
    
    	/**
    	 * Posts the current data dictionary with the parties screen's action name. The response
    	 * body is not inspected; any handled response ends this screen.
    	 */
    	private void saveCEAFormData() {
			String url = PackageUtil.getBaseUrl(this)+"/mobile/cobroke/postCobrokeListing2.cobroke";
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("action", MyExclusivesPartiesToAgreementActivity.ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTIES_INFO);
			requestParams.put("dataDictionary", generateDataDictionary());
			requestParams.put("formType", formType);
			requestParams.put("formId", formId);
			SimpleRequestResponseTask viewsTask = new SimpleRequestResponseTask(this, url, requestParams, "partiesInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				
				@Override
				public void handleResponse(JSONObject resultJson) throws Exception {
					// RESULT_OK tells the caller the form was saved, as opposed to the
					// RESULT_CANCELED sent on back.
					setResult(RESULT_OK);
			    	finish();
				}
			});
			viewsTask.execute();
			
		}
    	
    	
		@Override
		public void onBackPressed(){
		
			// These locals shadow the fields of the same name. They take the adapters' current
			// lists, so whatever the user added or edited is returned.
			ArrayList<CeaFormTermPO> editedSelfTerms = new ArrayList<CeaFormTermPO>();
			editedSelfTerms = termsAdapter.getItemsList();
			ArrayList<CeaFormTermPO> editedAgencyTerms = agencyTermsAdapter.getItemsList();
				
			Intent intent = new Intent();
			intent.putExtra(INTENT_KEY_SELF_DEFINED_TERMS, editedSelfTerms);
			intent.putExtra(INTENT_KEY_AGENCY_TERMS, editedAgencyTerms);
			intent.putExtra("estateAgentPo", estateAgentPo);
			intent.putExtra("clientInfoLisT", clientsInfoArrayList);
			intent.putExtra("signaturesList", signaturesArrayList);
			// The result is RESULT_CANCELED but still carries data, so the caller can restore the
			// terms and the carried state.
			setResult(RESULT_CANCELED, intent);
			super.onBackPressed();
		}
    	
		/**
		 * Sends previousActivityParams as the data dictionary. The response must hold the
		 * "agencyTerms", "terms" and "dataArray" arrays, or getJSONArray throws inside the
		 * handler.
		 */
		@Override
    	public void getFormDetails() {
         String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
         Map<String, String> requestParams = new HashMap<String, String>();
         requestParams.put("action", ACTION_AGENT_CONNECT_GET_ADDITIONAL_TERMS);
         requestParams.put("dataDictionary", previousActivityParams);
         SimpleRequestResponseTask term = new SimpleRequestResponseTask(this, url, requestParams, "agencyTerms", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
 			 @Override
 			 public void handleResponse(JSONObject resultJson) throws Exception {
 				
 				ArrayList<CeaFormTermPO> termPOList = new ArrayList<CeaFormTermPO>();
 				JSONArray termsArray = resultJson.getJSONArray("agencyTerms");
				// Server terms are used only when the caller passed none. For example, if two
				// edited agency terms came in, the server's agency terms are parsed by no one and
				// those two are shown instead.
				if (editedAgencyTerms == null || editedAgencyTerms.size()  <= 0) {
					for (int x = 0; x < termsArray.length(); x++) {
	 					JSONObject termsItem = termsArray.getJSONObject(x);
	 					CeaFormTermPO termPO = getJacksonObjMapper().readValue(termsItem.toString(),
								CeaFormTermPO.class);
	 					termPOList.add(termPO);
					}
					agencyTermsAdapter.setItemList(termPOList);
				}else{
					agencyTermsAdapter.setItemList(editedAgencyTerms);
				}
				
				transientAdapterHolderMap.put("Agency Terms", agencyTermsAdapter);
				
				// termPOList is cleared and reused for the self-defined terms after being handed
				// to agencyTermsAdapter.
				JSONArray termsArray1 = resultJson.getJSONArray("terms");
				termPOList.clear();
				if (editedSelfTerms == null || editedSelfTerms.size()  <= 0) {
				for(int x=0;x<termsArray1.length();x++) {
					JSONObject termsItem = termsArray1.getJSONObject(x);
					CeaFormTermPO termPO = getJacksonObjMapper().readValue(termsItem.toString(),
							CeaFormTermPO.class);
					termPOList.add(termPO);
					}
				
				termsAdapter.setItemList(termPOList);	
				}else{
					// Caller edits are copied into the reused list rather than passed directly.
					termPOList.addAll(editedSelfTerms);
					termsAdapter.setItemList(termPOList);	
				}
				
				transientAdapterHolderMap.put("Self-Defined Terms", termsAdapter);
				
				// Each entry of "dataArray" is one form section. Titles are matched without regard
				// to case, and sections with other titles add nothing to the list.
				JSONArray cobrokeListingCeaFormSectionObjectArray = resultJson.getJSONArray("dataArray");
				for (int x = 0; x < cobrokeListingCeaFormSectionObjectArray.length(); x++) {
					JSONObject ceaFormSectionJsonObject = cobrokeListingCeaFormSectionObjectArray.getJSONObject(x);

					ceaFormSectionPO = getJacksonObjMapper().readValue(ceaFormSectionJsonObject.toString(),
							CeaFormSectionPO.class);
					// A term section adds its separator, its header, its subheader only when it is
					// non-empty, and then its whole adapter, in that order.
					if(ceaFormSectionPO.getSectionTitle().equalsIgnoreCase("Agency Terms")){
						mergeAdapter.addView(sectionSeparator1);
						agencyTermsHeaderTextView.setText(ceaFormSectionPO.getSectionTitle());
						mergeAdapter.addView(agencyTermsHeaderTextView);
						if(!StringUtil.isNullOrEmpty(ceaFormSectionPO.getSectionSubtitle())){
							agencyTermsSubHeaderTextView.setText(ceaFormSectionPO.getSectionSubtitle());
							mergeAdapter.addView(agencyTermsSubHeaderTextView);
						}
						mergeAdapter.addAdapter(agencyTermsAdapter);
						
					}else if(ceaFormSectionPO.getSectionTitle().equalsIgnoreCase("Self-Defined Terms")){
						mergeAdapter.addView(sectionSeparator2);

						selfDefinedTermsHeaderTextView.setText(ceaFormSectionPO.getSectionTitle());
						mergeAdapter.addView(selfDefinedTermsHeaderTextView);
						if(!StringUtil.isNullOrEmpty(ceaFormSectionPO.getSectionSubtitle())){
							selfDefinedTermsSubHeaderTextView.setText(ceaFormSectionPO.getSectionSubtitle());
							mergeAdapter.addView(selfDefinedTermsSubHeaderTextView);
						}
						mergeAdapter.addAdapter(termsAdapter);
						 
					}else if(ceaFormSectionPO.getSectionTitle().equalsIgnoreCase("Additional Terms")){
						additionalTermsHeaderTextView.setText(ceaFormSectionPO.getSectionTitle());
						additionalTermsSubHeaderTextView.setText(ceaFormSectionPO.getSectionSubtitle());
						mergeAdapter.addView(additionalTermsHeaderTextView);
						mergeAdapter.addView(additionalTermsSubHeaderTextView);
						
					}
					
				
				}
				// The end separator is added after all the sections, so it is always the last row.
				mergeAdapter.addView(endOfListSeparator);
				ceaFormBaseListView.setAdapter(mergeAdapter);
				// The adapter is set on the list view only after it is fully assembled.
				mergeAdapter.notifyDataSetChanged();

 			}
         });
         term.execute();
    }
    	
    	/**
    	 * Serialises agency terms by id only, and only those selected; self-defined terms are sent
    	 * by text, all of them. With one agency term selected and one own term the output has the
    	 * form
    	 * {"selectedAgencyTerms":[{"id":…}],"termsArray":[{"term":…}],"formId":…,"formType":…},
    	 * though HashMap key order is not fixed.
    	 */
    	@Override
		protected String generateDataDictionary() {
    		
    		String cobrokeFormDataDictionary = "";
	      	 Map<String, Object> inputDataMap = new HashMap<String, Object>();
	      	ArrayList<Object> selectedAgencyTerms = new ArrayList<Object>();
	      	ArrayList<Object> termsArray = new ArrayList<Object>();
  			
	      	// getSelectedItems() is called again on each pass, once for the bound check and once
	      	// for the fetch.
	      	for (int i = 0; i < agencyTermsAdapter.getSelectedItems().size(); i++) {
  				CeaFormTermPO ceaFormTermPo = agencyTermsAdapter.getSelectedItems().get(i);
  				Map<String, Object> nestedLevel1InputDataMap = new HashMap<String, Object>();
  				
  				nestedLevel1InputDataMap.put("id", ceaFormTermPo.getId());
				selectedAgencyTerms.add(nestedLevel1InputDataMap);
			}
	      	
	      	// Every self-defined term is included, because that adapter has no selection.
	      	for (int i = 0; i < termsAdapter.getItemsList().size(); i++) {
	      		CeaFormTermPO ceaFormTermPo = termsAdapter.getItemsList().get(i);
	      		Map<String, Object> nestedLevel1InputDataMap = new HashMap<String, Object>();
				nestedLevel1InputDataMap.put("term", ceaFormTermPo.getTerm());
				termsArray.add(nestedLevel1InputDataMap);
			}
	      	
	      	try {
				inputDataMap.put("selectedAgencyTerms", selectedAgencyTerms);
				inputDataMap.put("termsArray", termsArray);
				inputDataMap.put("formId", formId);
				inputDataMap.put("formType", formType);
				// If Jackson fails, the exception is printed and the empty string from the
				// initialisation is returned.
				cobrokeFormDataDictionary = getJacksonObjMapper().writeValueAsString(inputDataMap);
				 Log.e("D datadictionary", cobrokeFormDataDictionary);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		return cobrokeFormDataDictionary;
		}

		/**
		 * Only the add-term button is handled; clicks from other views fall through the switch.
		 */
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.ButtonAddNewTerm:
				Intent intent = new Intent(getApplicationContext(), MyExclusivesNewTermActivity.class);
				// Marks the started screen as adding a term, as opposed to editing an existing
				// one.
				intent.putExtra("isAddTermPo", true);
				startActivityForResult(intent, NEW_TERM_REQUEST_CODE);
				break;
			}
		}
		/**
		 * Request code for the new-term screen, matched in onActivityResult.
		 */
		public static final int NEW_TERM_REQUEST_CODE = 1;
		public static final int EDIT_EXISTING_TERM_REQUEST_CODE = 2;
		
		/**
		 * Handles three cases: a term returned from the term screen, a cancelled term screen, and
		 * a return from the parties screen by back (code 88 with RESULT_CANCELED).
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(resultCode== RESULT_OK && requestCode == NEW_TERM_REQUEST_CODE ) {
				if (data != null) {
					CeaFormTermPO ceaFormTermPO  = data.getParcelableExtra("newTerm");
					// A returned term with non-empty text is appended as a new self-defined term.
					if (ceaFormTermPO != null && !StringUtil.isNullOrEmpty(ceaFormTermPO.getTerm())) {
							termsAdapter.add(ceaFormTermPO);
						
					}else{
						// an edited existing term comes back with its position in the list
						CeaFormTermPO ceaFormTermPoAlready = data.getParcelableExtra("termPo");
						int positionList = data.getIntExtra("termPoPositionInList", -1);
						// The -1 default marks a missing position; without both a term and a
						// position, nothing is updated.
						if (ceaFormTermPoAlready != null && positionList != -1) {
								termsAdapter.update(positionList, ceaFormTermPoAlready);
						}
					}
					// Scrolls to the last row of the merged list so the changed area is in view.
					ceaFormBaseListView.setSelection(mergeAdapter.getCount() - 1);
				}
			}else if(resultCode== RESULT_CANCELED && requestCode == NEW_TERM_REQUEST_CODE){
				Log.e("result", "cancelled");
			} else if (requestCode == 88 && resultCode == RESULT_CANCELED ) {
				if (data != null) {
					if (data.hasExtra("estateAgentPo")) {
						estateAgentPo = data.getParcelableExtra("estateAgentPo");
					}
					if(data.hasExtra("clientInfoLisT")) {
						// The old list is cleared and then replaced by the deserialised list from
						// the result.
						clientsInfoArrayList.clear();
						clientsInfoArrayList = (ArrayList<CeaFormClientPO>) data.getSerializableExtra("clientInfoLisT");
					}
					if(data.hasExtra("signaturesList")) {
						signaturesArrayList.clear();
						signaturesArrayList = (ArrayList<String>) data.getSerializableExtra("signaturesList");
					}
				}
			}
			
		}



		/**
		 * Layout resource the base class uses as this screen's content.
		 */
		@Override
		int getRootLayout() {
			return R.layout.my_exclusives_additional_terms_layout;
		}
		
}
