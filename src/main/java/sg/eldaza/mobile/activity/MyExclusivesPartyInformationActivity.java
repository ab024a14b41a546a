/*
 * An Android activity that shows an editable form of details for one party on a form identified by
 * formType and formId. The party is either the estate agent or a client. When the form is not yet
 * signed, the rows are fetched from the server. Once signed, they arrive back through intents. The
 * rows go into a party adapter wrapped in a MergeAdapter, whose item views are added by hand into
 * a scrolling container. Values already held for the party prefill the rows, and tapping the
 * signature row starts a terms activity whose result rebuilds the screen. Done checks the required
 * rows, writes the row values back into the party objects, posts every party to the server in the
 * background, and on success returns the updated state as the activity result.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MergeAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormPartyInfoAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyExclusivesPartyInformationActivity extends
		MyExclusivesCeaFormBaseActivity {
	/**
	 * Key under which a JSON data dictionary is sent, both to the server on save and to the terms
	 * activity.
	 */
	private static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	protected static final String PARAM_FORM_ID = "formId";
	protected static final String PARAM_FORM_TYPE = "formType";

	/**
	 * Values sent as the "action" request parameter; the first two choose which party layout the
	 * server returns.
	 */
	protected static String ACTION_AGENT_CONNECT_GET_CEA_FORM_ESTATE_AGENT_PARTY_VIEW_CONTROLLER = "getCeaFormEstateAgentPartyViewController";
	protected static String ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTY_VIEW_CONTROLLER = "getCeaFormPartyViewController";
	private static String ACTION_AGENT_CONNECT_SUBMIT_PARTIES_INFO = "submitPartiesInfo";

	private ActionsLinearLayout actionBar;

	/**
	 * Rebuilt on each save as the list of every party, with the estate agent first when present
	 * and then each client.
	 */
	private ArrayList<Object> partiesArrayList = new ArrayList<Object>();
	/**
	 * Clients received through the intent; the client edited here sits at index
	 * clientPositionInList - 1.
	 */
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	/**
	 * Base64 signature strings; index 0 is read for the estate agent and index
	 * clientPositionInList for a client.
	 */
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();

	private CeaFormEstateAgentPO estateAgentPo;

	/**
	 * Key-to-value map for the edited client, used to prefill rows by key and rebuilt from the
	 * rows on save.
	 */
	private HashMap<String, String> clientInfoMap = new HashMap<String, String>();
	private HashMap<String, String> estateAgentInfoMap = new HashMap<String, String>();

	private boolean isEstateAgent = false;
	private boolean isSigned = false;
	/**
	 * When true, Done appends the rows as a new client instead of replacing an existing one.
	 */
	private boolean isAddNewParty;
	/**
	 * Defaults to -1 when absent; it is one-based for the client list but direct for the signature
	 * list, so position 2 reads client index 1 and signature index 2.
	 */
	private int clientPositionInList;

	private MyExclusivesCeaFormPartyInfoAdapter ceaFormBaseAdapter;
	private MergeAdapter mergeAdapter;
	private ScrollView scrollViewRows;

	private ImageView signatureImageView;

	/**
	 * Signature currently decoded and shown, taken from signaturesArrayList or from the intent.
	 */
	private String encodedImageInString = "";
	
	/**
	 * Container that receives the row views in place of the hidden list view.
	 */
	private ViewGroup viewGroupRowContainer;

	/**
	 * Extra keys here, including the mixed-case "clientInfoLisT", must match exactly the keys
	 * written by the signature click handler and by the result intent.
	 */
	@Override
	void getParametersFromIntent() {
		formType = getIntent().getStringExtra(PARAM_FORM_TYPE);
		formId = getIntent().getStringExtra(PARAM_FORM_ID);
		estateAgentPo = getIntent().getParcelableExtra("estateAgentInfo");
		isEstateAgent = getIntent().getBooleanExtra("estateAgentView", false);
		clientsInfoArrayList = getIntent().getParcelableArrayListExtra(
				"clientInfoLisT");
		clientPositionInList = getIntent()
				.getIntExtra("clientPositionInList", -1);
		signaturesArrayList = getIntent().getStringArrayListExtra(
				"signaturesList");
		isSigned = getIntent().getBooleanExtra("isSigned", false);
		isAddNewParty = getIntent().getBooleanExtra("addNewParty", false);
	}

	@Override
	void setViews() {
		super.setViews();

		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, formType);

		findViewById(R.id.imageView_save).setVisibility(View.GONE);
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		// The Done action does the same work as the ButtonDone case in onClick, so a change to one
		// must be made in both.
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.done),
				true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Focus is cleared on the focused row before the rows are validated and
						// read.
						clearFocusOnAllFields(viewGroupRowContainer
								.getFocusedChild());
						if (validateAllRequiredFields()) {
							Intent intent = new Intent();

							// A new party is appended to the client list; an edit replaces either
							// estateAgentPo or the client at position - 1, so position 1
							// overwrites index 0.
							if (isAddNewParty) {
								System.out.println("isAddNewParty ");
								clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);
								CeaFormClientPO newClientPo = convertClientInfoMapToClientPO(clientInfoMap);
								clientsInfoArrayList.add(newClientPo);

							} else {
								if (isEstateAgent) {
									// generate estate Agent map
									estateAgentInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);

									// store changes back to estate agent po
									estateAgentPo = convertEstateAgentInfoMapToEstateAgentPO(estateAgentInfoMap);

								} else {
									// generate clientInfo map
									clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);

									// store changes back to client po
									CeaFormClientPO newClientPo = convertClientInfoMapToClientPO(clientInfoMap);
									// set the changes in client po to array 
									clientsInfoArrayList.set(clientPositionInList -1, newClientPo);

								}
							}

							// The result intent is only delivered through setResult once the
							// server save succeeds in onPostExecute.
							intent.putExtra("estateAgentInfo", estateAgentPo);
							intent.putExtra("clientInfoLisT",
									clientsInfoArrayList);
							intent.putExtra("signaturesList",
									signaturesArrayList);
							intent.putExtra("formType", formType);
							intent.putExtra("formId", formId);
							new savePartiesInfoToServerAsyncTask(
									MyExclusivesPartyInformationActivity.this)
									.execute(intent);
						} else {
							showFillAllRequiredFieldsAlertDialog();
						}
					}
				}));

		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();

		// A position above 0 means a client is selected, and subtracting 1 turns it into a list
		// index.
		if (clientPositionInList > 0) {
			clientInfoMap = convertClientPOToClientInfoMap(
					clientPositionInList - 1, clientsInfoArrayList);
		}
		// The agent map is always built, and it stays empty when no agent object was passed.
		estateAgentInfoMap = convertEstateAgentPOToEstateAgentInfoMap(estateAgentPo);

		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		// The list view is hidden, and the rows are drawn into the scroll container instead.
		ceaFormBaseListView.setVisibility(View.GONE);
		
		viewGroupRowContainer = (ViewGroup) findViewById(R.id.viewGroup_rowsContainer);
		viewGroupRowContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearFocusOnAllFields(viewGroupRowContainer
						.getFocusedChild());
			}
		});
		
		scrollViewRows = (ScrollView) findViewById(R.id.scrollView_rows);
		scrollViewRows.setVisibility(View.VISIBLE);

		// After a data change this adapter waits 50 ms and then rebinds the existing child views
		// rather than adding new ones, so adapter updates refresh the container in place.
		mergeAdapter = new MergeAdapter() {

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						createOrUpdateViewsForRows(false);
					}
				}, 50);
			}

		};
		ceaFormBaseAdapter = new MyExclusivesCeaFormPartyInfoAdapter(
				MyExclusivesPartyInformationActivity.this);
		ceaFormBaseAdapter.setEditTextRequestFocusMode(true);

		// Reserves a signature slot for the new party, so its index becomes
		// signaturesArrayList.size() - 1, as the signature click handler assumes.
		if (isAddNewParty && !isSigned) {
			signaturesArrayList.add(null);
		}

		// An unsigned form loads its rows from the server; a signed form reuses the rows handed
		// back through the intent.
		if (!isSigned) {

			startThreadToRetrieveFormDetails();

		} else {
			// The intent copy is used only when no rows are loaded yet.
			if (ceaFormAllSectionsRowPOList.size() == 0
					&& getIntent().hasExtra("ceaFormRowPOList")) {
				ceaFormAllSectionsRowPOList = getIntent()
						.getParcelableArrayListExtra("ceaFormRowPOList");
			}
			ceaFormBaseAdapter.clearRows();
			ceaFormBaseAdapter.addRows(ceaFormAllSectionsRowPOList);
			ceaFormBaseAdapter.triggerRepresenterRowToggles();

			// The row adapter is added before checkIfShowSignature appends the signature image, so
			// the image comes after every row.
			mergeAdapter.addAdapter(ceaFormBaseAdapter);

			checkIfShowSignature();
			createOrUpdateViewsForRows(true);

		}
	}

	/**
	 * With recreate true, builds a fresh view for each adapter position, wires the signature row
	 * and appends it without removing earlier children. With false, it passes the child at the
	 * same index as the convert view so the adapter rebinds it, which relies on the child count
	 * matching the adapter count.
	 */
	private void createOrUpdateViewsForRows(boolean recreate) {
		if (null != viewGroupRowContainer && null != mergeAdapter) {
			int rows = mergeAdapter.getCount();
			for (int i = 0; i < rows; i++) {
				if (recreate) {
					final View view = mergeAdapter.getView(i, null, null);
					checkSignSiganitureOnClick(view);
					viewGroupRowContainer.addView(view);					
				} else {
					final View view = mergeAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
				}
			}
		}
	}
	
	/**
	 * Same as createOrUpdateViewsForRows, except it first empties the container, so recreate true
	 * rebuilds the rows from scratch; it is used after a signature result.
	 */
	private void createOrUpdateViewsForRows2(boolean recreate) {
		if (null != viewGroupRowContainer && null != mergeAdapter) {
			viewGroupRowContainer.removeAllViews();
			int rows = mergeAdapter.getCount();
			for (int i = 0; i < rows; i++) {
				if (recreate) {
					final View view = mergeAdapter.getView(i, null, null);
					checkSignSiganitureOnClick(view);
					viewGroupRowContainer.addView(view);					
				} else {
					final View view = mergeAdapter.getView(i, viewGroupRowContainer.getChildAt(i), null);
				}
			}
		}
	}

	/**
	 * Only a LinearLayout whose tag under LinearLayoutCEARow equals "partySignature", ignoring
	 * case, gets the click handler. toString is called on that tag, so every LinearLayout row
	 * needs one.
	 */
	private void checkSignSiganitureOnClick(View view) {
		if (view instanceof LinearLayout) {
			if (((LinearLayout) view).getTag(R.id.LinearLayoutCEARow)
					.toString().equalsIgnoreCase("partySignature")) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the whole editing state to the terms activity so it can hand that
						// state back in its result.
						Intent intent = new Intent(getApplicationContext(),
								MyExclusiveTermsAndConditionsActivity.class);
						intent.putExtra(PARAM_DATA_DICTIONARY,
								generateDataDictionary());

						// For a new party, the typed rows are sent as the new client, and the
						// position is pointed at the reserved signature slot; with three
						// signatures, that is 2.
						if (isAddNewParty) {
							intent.putExtra("addNewParty", true);

							// generate clientInfo map
							clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);

							CeaFormClientPO newClientPo = convertClientInfoMapToClientPO(clientInfoMap);
							intent.putExtra("newPartyInfo", newClientPo);
							clientPositionInList = signaturesArrayList.size() - 1;

						}

						intent.putExtra("estateAgentView", isEstateAgent);
						intent.putExtra("estateAgentInfo", estateAgentPo);
						intent.putExtra("ceaFormRowPOList",
								ceaFormAllSectionsRowPOList);
						intent.putExtra("clientInfoLisT", clientsInfoArrayList);
						intent.putExtra("clientPositionInList",
								clientPositionInList);
						intent.putStringArrayListExtra("signaturesList",
								signaturesArrayList);

						intent.putExtra("formType", formType);
						intent.putExtra("formId", formId);

						// Request code 88 is the one onActivityResult checks for.
						startActivityForResult(intent, 88);

					}
				});

			}
		}
	}

	/**
	 * Posts the action that matches the party type and parses "dataArray" as a list of sections,
	 * each with a "rowArray" of rows.
	 */
	@Override
	public void getFormDetails() {
		String targetUrl = PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke";

		Map<String, String> params = new HashMap<String, String>();

		if (isEstateAgent) {
			params.put("action",
					ACTION_AGENT_CONNECT_GET_CEA_FORM_ESTATE_AGENT_PARTY_VIEW_CONTROLLER);
		} else {
			params.put("action",
					ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTY_VIEW_CONTROLLER);
		}
		params.put(PARAM_FORM_TYPE, formType);
		params.put(PARAM_FORM_ID, formId);

		new SimpleRequestResponseTask(this, targetUrl, params, "dataArray",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jsonObject)
							throws Exception {
						JSONArray sectionsArray = jsonObject
								.getJSONArray("dataArray");

						// for each section
						for (int i = 0; i < sectionsArray.length(); i++) {
							JSONObject sectionJsonObject = sectionsArray
									.getJSONObject(i);

							// Jackson parses the section, but each row's pickerSelection is copied
							// from the raw JSON by index, so the raw rowArray must be in the same
							// order as the parsed rows and at least as long.
							ceaFormSectionPO = getJacksonObjMapper()
									.readValue(
											sectionJsonObject.toString(),
											CeaFormSectionPO.class);
							ceaFormPerSectionRowPOList = ceaFormSectionPO
									.getRowArray();

							// The section header is turned into rows first, and the section's own
							// rows are appended after it.
							ArrayList<CeaFormRowPO> sectionRowPOList = adaptSectionPoAsRowPo(ceaFormSectionPO);

							JSONArray rowsJsonArray = sectionJsonObject
									.getJSONArray("rowArray");

							// for each row
							for (int rowsIndex = 0; rowsIndex < ceaFormPerSectionRowPOList
									.size(); rowsIndex++) {

								JSONArray pickerSelectionArray = rowsJsonArray
										.getJSONObject(rowsIndex)
										.getJSONArray("pickerSelection");

								CeaFormRowPO rowPO = ceaFormPerSectionRowPOList
										.get(rowsIndex);

								rowPO.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));

								String keyValue = rowPO.getKeyValue();
								String rowValue = rowPO.getRowValue();

								// A client edit prefills from the client map and an agent edit
								// from the agent map, while a new party keeps the server values;
								// null or empty map values never overwrite a row.
								if (!isEstateAgent && !isAddNewParty) {
									rowValue = clientInfoMap.get(keyValue);
									if (!StringUtil.isNullOrEmpty(rowValue))
										rowPO.setRowValue(rowValue);
								} else if (isEstateAgent) {
									rowValue = estateAgentInfoMap.get(keyValue);
									if (!StringUtil.isNullOrEmpty(rowValue))
										rowPO.setRowValue(rowValue);
								}
								ceaFormPerSectionRowPOList.set(rowsIndex,
										rowPO);

							}

							sectionRowPOList
									.addAll(ceaFormPerSectionRowPOList);

							// Each section's rows go both into the adapter and into the full list
							// that Done and the signature handler read later.
							ceaFormBaseAdapter
									.addRows(sectionRowPOList);
							ceaFormAllSectionsRowPOList
									.addAll(sectionRowPOList);

						}
						// end of for loop

						ceaFormBaseAdapter.triggerRepresenterRowToggles();
						mergeAdapter.addAdapter(ceaFormBaseAdapter);

						checkIfShowSignature();
						createOrUpdateViewsForRows(true);

					}
				}).execute();

	}

	/**
	 * Handles ButtonDone with the same steps as the Done action in setViews.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ButtonDone:
			clearFocusOnAllFields(viewGroupRowContainer
					.getFocusedChild());
			if (validateAllRequiredFields()) {
				Intent intent = new Intent();

				if (isAddNewParty) {
					System.out.println("isAddNewParty ");
					// generate clientInfo map
					clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);

					CeaFormClientPO newClientPo = convertClientInfoMapToClientPO(clientInfoMap);
					clientsInfoArrayList.add(newClientPo);

				} else {
					if (isEstateAgent) {
						// generate estate Agent map
						estateAgentInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);

						// store changes back to estate agent po
						estateAgentPo = convertEstateAgentInfoMapToEstateAgentPO(estateAgentInfoMap);

					} else {
						// generate clientInfo map
						clientInfoMap = generatePartyInfoMapFrRowPoList(ceaFormAllSectionsRowPOList);

						// store changes back to client po
						CeaFormClientPO newClientPo = convertClientInfoMapToClientPO(clientInfoMap);
						clientsInfoArrayList.set(clientPositionInList - 1,
								newClientPo);

					}
				}

				intent.putExtra("estateAgentInfo", estateAgentPo);
				intent.putExtra("clientInfoLisT", clientsInfoArrayList);
				intent.putExtra("signaturesList", signaturesArrayList);
				intent.putExtra("formType", formType);
				intent.putExtra("formId", formId);
				new savePartiesInfoToServerAsyncTask(
						MyExclusivesPartyInformationActivity.this)
						.execute(intent);
			} else {
				showFillAllRequiredFieldsAlertDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Serializes the agent, the clients, formId and formType into one JSON object, and returns an
	 * empty string if serialization fails.
	 */
	protected String generatePartiesInfoParam() {
		partiesArrayList.clear();

		// put the estate agent into the array list at position 0
		if (null != estateAgentPo) {
			partiesArrayList.add(estateAgentPo);
		}

		// then add all the client info to rest of the array list
		for (CeaFormClientPO client : clientsInfoArrayList) {
			partiesArrayList.add(client);
		}

		Map<String, Object> dataDictionary = new HashMap<String, Object>();
		dataDictionary.put("partiesInfo", partiesArrayList);

		dataDictionary.put("formId", formId);
		dataDictionary.put("formType", formType);
		try {
			return getJacksonObjMapper().writeValueAsString(dataDictionary);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Shows a progress dialog, posts every party, and returns a map of error messages.
	 * "serverErrorMsg" holds the server's "Error" value, and "streetsineErrorMsg" is set when the
	 * request throws; an empty map means success.
	 */
	private class savePartiesInfoToServerAsyncTask extends
			AsyncTask<Intent, Void, HashMap<String, String>> {
		Context ctx;
		ProgressDialog progressDialog;
		Intent intent;

		public savePartiesInfoToServerAsyncTask(Context ctx) {
			this.ctx = ctx;
			this.progressDialog = new ProgressDialog(this.ctx);
		}

		@Override
		protected void onPreExecute() {
			this.progressDialog.setTitle("Please wait...");
			this.progressDialog.setMessage("Saving information ...");
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(Intent... params) {
			String targetUrl = PackageUtil.getBaseUrl(ctx)
					+ "/mobile/cobroke/postCobrokeListing2.cobroke";

			// The intent is kept so onPostExecute can return it as the result.
			intent = params[0];

			Map<String, String> parameters = new HashMap<String, String>();

			String jsonString = generatePartiesInfoParam();
			parameters.put(PARAM_DATA_DICTIONARY, jsonString);
			parameters.put("action", ACTION_AGENT_CONNECT_SUBMIT_PARTIES_INFO);

			HashMap<String, String> hashMap = new HashMap<String, String>();

			String errorMessage = "";
			boolean hasErrorOnServerResponse = false;

			try {
				JSONObject jsonObject = null;
				jsonObject = JSONHTTPPoster.doPost(ctx, targetUrl, parameters);
				// The "Error" key marks a server-side failure, and getString throws JSONException
				// when the key is absent.
				try {
					errorMessage = jsonObject.getString("Error");
					hasErrorOnServerResponse = true;
				} catch (JSONException e) {
					// no such key. no action needs to be taken
				}

				if (hasErrorOnServerResponse) {
					hashMap.put("serverErrorMsg", errorMessage);
				}

			} catch (Exception e) {
				// Any other failure lands here, including a null response, which makes getString
				// throw a NullPointerException instead of a JSONException.
				hasErrorOnServerResponse = true;
				errorMessage = getString(R.string.errorEncountered);
				hashMap.put("streetsineErrorMsg", errorMessage);
				Log.e("BACKGROUND_PROC", String.valueOf(e.getMessage()));
				return hashMap;
			}
			return hashMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// The exception message takes priority over the server message.
			String errorMessage = result.get("serverErrorMsg");
			String exceptionErrorMessage = result.get("streetsineErrorMsg");

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (!StringUtil.isNullOrEmpty(exceptionErrorMessage)) {
				((MyExclusivesPartyInformationActivity) ctx).showAlertDialog(
						ctx.getString(R.string.app_name),
						exceptionErrorMessage.toString());

				// On failure the client appended by Done is removed, so pressing Done again does
				// not add it twice.
				if (isAddNewParty) {
					clientsInfoArrayList
							.remove(clientsInfoArrayList.size() - 1);
				}
			} else if (!StringUtil.isNullOrEmpty(errorMessage)) {
				((MyExclusivesPartyInformationActivity) ctx).showAlertDialog(
						ctx.getString(R.string.app_name), errorMessage);

				if (isAddNewParty) {
					clientsInfoArrayList
							.remove(clientsInfoArrayList.size() - 1);
				}

			} else {

				// Only a fully successful save returns the updated parties and closes the screen.
				setResult(RESULT_OK, intent);
				finish();
			}

		}

	}

	/**
	 * Builds the JSON for the terms activity from formType and formId only, and returns an empty
	 * string if serialization fails.
	 */
	@Override
	protected String generateDataDictionary() {
		String dataDictionaryString = "";
		Map<String, Object> dataDictionary = new HashMap<String, Object>();
		dataDictionary.put(PARAM_FORM_TYPE, formType);
		dataDictionary.put(PARAM_FORM_ID, formId);

		try {
			dataDictionaryString = getJacksonObjMapper().writeValueAsString(
					dataDictionary);
			Log.e("D datadictionary", dataDictionaryString);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataDictionaryString;

	}

	/**
	 * The agent reads signature slot 0 and a client reads slot clientPositionInList. The slot must
	 * be in range and non-null, so with [agent, c1, c2] and position 2, c2 is shown. The decoded
	 * image is scaled to 200 by 200 and appended to the merge adapter.
	 */
	protected void checkIfShowSignature() {
		boolean isShowSignature = false;

		if (isEstateAgent && signaturesArrayList.size() > 0
				&& signaturesArrayList.get(0) != null) {
			isShowSignature = true;
			encodedImageInString = signaturesArrayList.get(0);
		} else if (clientPositionInList != -1) {
			if (signaturesArrayList.size() > clientPositionInList
					&& signaturesArrayList.get(clientPositionInList) != null) {
				isShowSignature = true;
				encodedImageInString = signaturesArrayList
						.get(clientPositionInList);
			}

		}

		if (isShowSignature) {

			signatureImageView = (ImageView) LayoutInflater.from(
					MyExclusivesPartyInformationActivity.this).inflate(
					R.layout.my_exclusives_cea_form_signature_layout, null);
			signatureImageView.setBackgroundColor(Color.GRAY);
			signatureImageView.setVisibility(View.VISIBLE);

			byte[] decodedString = Base64.decode(encodedImageInString,
					Base64.DEFAULT);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;

			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length, options);

			bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
			signatureImageView.setImageBitmap(bitmap);

			mergeAdapter.addView(signatureImageView);
		}
	}

	/**
	 * Reads the signature from this activity's own intent. The agent signature goes in slot 0. For
	 * a client, slot 0 is first filled with "" so that client indexes start at 1; then an in-range
	 * position is replaced, and anything else is appended. An empty list with position 1 becomes
	 * ["", sig].
	 */
	protected void storeSignatureToList() {
		Intent intent = getIntent();

		encodedImageInString = intent.getStringExtra("encodedImageInString");
		if (isEstateAgent) {
			if (signaturesArrayList.size() == 0) {
				signaturesArrayList.add(encodedImageInString);
			} else {
				signaturesArrayList.set(0, encodedImageInString);
			}

		} else {

			if (signaturesArrayList.size() == 0) {
				signaturesArrayList.add("");
			}

			clientPositionInList = intent.getIntExtra("clientPositionInList",
					-1);
			// replace an existing slot, otherwise append
			if (clientPositionInList >= 0
					&& clientPositionInList < signaturesArrayList.size()) {
				signaturesArrayList.set(clientPositionInList,
						encodedImageInString);
			} else {
				signaturesArrayList.add(encodedImageInString);
			}

		}

	}

	/**
	 * Jackson turns the selected client's properties into a map, and an index past the end gives
	 * an empty map.
	 */
	private HashMap<String, String> convertClientPOToClientInfoMap(
			int clientListSelectedPosition,
			ArrayList<CeaFormClientPO> clientsInfoArrayList) {
		Map<String, String> clientInfoMap = new HashMap<String, String>();
		if (clientListSelectedPosition < clientsInfoArrayList.size()) {
			CeaFormClientPO clientPo = clientsInfoArrayList
					.get(clientListSelectedPosition);
			clientInfoMap = getJacksonObjMapper().convertValue(clientPo,
					HashMap.class);

			for (Object str : clientInfoMap.values()) {
			}
		}

		return (HashMap<String, String>) clientInfoMap;
	}

	/**
	 * Jackson turns the agent's properties into a map, and a null agent gives an empty map.
	 */
	private HashMap<String, String> convertEstateAgentPOToEstateAgentInfoMap(
			CeaFormEstateAgentPO estateAgentPo) {
		Map<String, String> estateAgentInfoMap = new HashMap<String, String>();

		if (null != estateAgentPo) {
			estateAgentInfoMap = getJacksonObjMapper().convertValue(estateAgentPo,
					HashMap.class);
		}

		for (Object str : estateAgentInfoMap.values()) {
			if (null != str)
				str.toString();
		}

		return (HashMap<String, String>) estateAgentInfoMap;
	}

	/**
	 * Jackson maps each key onto the client property of the same name.
	 */
	private CeaFormClientPO convertClientInfoMapToClientPO(
			HashMap<String, String> clientInfoMap) {
		CeaFormClientPO clientPo = new CeaFormClientPO();

		clientPo = getJacksonObjMapper().convertValue(clientInfoMap,
				CeaFormClientPO.class);
		return clientPo;
	}

	/**
	 * Jackson maps each key onto the estate agent property of the same name.
	 */
	private CeaFormEstateAgentPO convertEstateAgentInfoMapToEstateAgentPO(
			HashMap<String, String> estateAgentInfoMap) {
		CeaFormEstateAgentPO estateAgentPo = new CeaFormEstateAgentPO();

		estateAgentPo = getJacksonObjMapper().convertValue(estateAgentInfoMap,
				CeaFormEstateAgentPO.class);
		return estateAgentPo;
	}

	/**
	 * Rows with a null or empty key are skipped, and when two rows share a key the later row wins.
	 */
	private HashMap<String, String> generatePartyInfoMapFrRowPoList(
			ArrayList<CeaFormRowPO> ceaFormRowPOList) {
		Map<String, String> partyInfoMap = new HashMap<String, String>();
		for (CeaFormRowPO rowPo : ceaFormRowPOList) {
			if (!StringUtil.isNullOrEmpty(rowPo.getKeyValue())) {
				String rowValue = rowPo.getRowValue();
				partyInfoMap.put(rowPo.getKeyValue(), rowValue);
			}
		}

		try {
			Log.e("clientinfomap in string", getJacksonObjMapper()
					.writeValueAsString(partyInfoMap));
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (HashMap<String, String>) partyInfoMap;
	}

	/**
	 * References are released only when a signature view was created.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (null != signatureImageView) {
			signatureImageView.destroyDrawingCache();
			signatureImageView = null;
			mergeAdapter = null;
			ceaFormBaseAdapter = null;
			encodedImageInString = null;

			System.gc();
		}
	}

	/**
	 * Reacts only to request 88 with RESULT_OK and data, overwrites each field only when its extra
	 * is present, and then rebuilds the rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 88 && resultCode == RESULT_OK && null != data) {
			if (data.hasExtra("formType"))
				formType = data.getStringExtra("formType");
			if (data.hasExtra("formId"))
				formId = data.getStringExtra("formId");
			if (data.hasExtra("estateAgentInfo")) {
				estateAgentPo = data.getParcelableExtra("estateAgentInfo");
			}
			if (data.hasExtra("estateAgentView"))
				isEstateAgent = data.getBooleanExtra("estateAgentView", false);
			if (data.hasExtra("clientInfoLisT"))
				clientsInfoArrayList = data
						.getParcelableArrayListExtra("clientInfoLisT");
			if (data.hasExtra("clientPositionInList"))
				clientPositionInList = data.getIntExtra("clientPositionInList",
						-1);
			if (data.hasExtra("signaturesList"))
				signaturesArrayList = data
						.getStringArrayListExtra("signaturesList");
			if (data.hasExtra("isSigned"))
				isSigned = data.getBooleanExtra("isSigned", false);

			if (data.hasExtra("addNewParty"))
				isAddNewParty = data.getBooleanExtra("addNewParty", false);
			if (data.hasExtra("ceaFormRowPOList")) {
				ceaFormAllSectionsRowPOList = new ArrayList<CeaFormRowPO>();
				ceaFormAllSectionsRowPOList = data
						.getParcelableArrayListExtra("ceaFormRowPOList");
			}

			changeSignatureStatus();

		}

	}

	/**
	 * Runs only for a signed form with rows. It builds new adapters, with a plain MergeAdapter
	 * that lacks the delayed rebind, adds the signature image if any, and rebuilds the container
	 * from empty.
	 */
	private void changeSignatureStatus() {
		if (isSigned && ceaFormAllSectionsRowPOList.size() > 0) {

			ceaFormBaseAdapter = new MyExclusivesCeaFormPartyInfoAdapter(
					MyExclusivesPartyInformationActivity.this);
			ceaFormBaseAdapter.notifyDataSetChanged();
			ceaFormBaseAdapter
					.addRows(ceaFormAllSectionsRowPOList);
			ceaFormBaseAdapter.triggerRepresenterRowToggles();
			ceaFormBaseAdapter.notifyDataSetChanged();
			mergeAdapter = new MergeAdapter();
			mergeAdapter.addAdapter(ceaFormBaseAdapter);

			checkIfShowSignature();
			ceaFormBaseListView.setAdapter(mergeAdapter);
			createOrUpdateViewsForRows2(true);

		}

	}

	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_residential_sale_layout;
	}

}
