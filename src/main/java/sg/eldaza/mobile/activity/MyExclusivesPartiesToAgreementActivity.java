/*
 * Shows the parties to a CEA form in a list, with the estate agent at row 0 and the clients after
 * it, and sends the user on to add or edit a party or to the next form step. Parties come either
 * from intent extras or, when no agent was passed in, from a server request; both paths fill
 * partiesArrayList as the agent followed by clientsInfoArrayList. signaturesArrayList runs
 * parallel to that list, one slot per party, and a null slot means that party has not signed; both
 * validators read only this list. Party screens are started for result and return the whole state,
 * which then replaces the fields here.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MyExclusivesCeaFormPartiesInfoAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyExclusivesPartiesToAgreementActivity extends MyExclusivesCeaFormBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Key of the parties array, both in the server response read by getFormDetails and in the JSON
	 * map built by generatePartiesInfoParam.
	 */
	private static final String INTENT_KEY_PARTIES = "partiesInfo";
	private static final String PARAM_DATA_DICTIONARY = "dataDictionary";
	public static final String PARAM_FORM_ID = "formId";
	public static final String PARAM_FORM_TYPE = "formType";
	private static final int ESTATE_AGENT_POSITION = 0;
	public static String ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTIES_INFO = "getCeaFormPartiesInfo";

	private MyExclusivesCeaFormPartiesInfoAdapter partiesInfoAdapter;
	/**
	 * What the adapter shows: the agent at index 0, then the clients in the same order as
	 * clientsInfoArrayList, so a client's index there is its row position minus one.
	 */
	private ArrayList<Object> partiesArrayList = new ArrayList<>();
	private ArrayList<CeaFormClientPO> clientsInfoArrayList = new ArrayList<>();
	private CeaFormEstateAgentPO estateAgentPo = new CeaFormEstateAgentPO();
	/**
	 * Parallel to partiesArrayList; a null entry marks an unsigned party.
	 */
	private ArrayList<String> signaturesArrayList = new ArrayList<>();

	private Button addPartyButton;
	private Button saveAndNextButton;
	private ActionsLinearLayout actionBar;

	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_parties_to_agreement_layout;
	}

	@Override
	void getParametersFromIntent() {
		// Any of these extras may be missing; a null estateAgentPo makes setViews load the parties
		// from the server instead.
		formType = getIntent().getStringExtra(PARAM_FORM_TYPE);
		formId = getIntent().getStringExtra(PARAM_FORM_ID);
		estateAgentPo = getIntent().getParcelableExtra("estateAgentInfo");
		// The client list is replaced only when the extra exists; otherwise the empty list from
		// the field initializer stays.
		if (getIntent().getParcelableArrayListExtra("clientInfoLisT") != null) {
			clientsInfoArrayList.clear();
			clientsInfoArrayList = getIntent().getParcelableArrayListExtra("clientInfoLisT");
		}
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
	}

	@Override
	void setViews() {
		super.setViews();

		titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
		setTitleText(titleTextView, formType);

		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		partiesInfoAdapter = new MyExclusivesCeaFormPartiesInfoAdapter(this);
		ceaFormBaseListView.setOnItemClickListener(this);
		ceaFormBaseListView.setAdapter(partiesInfoAdapter);
		// Records the row under the finger on each down event and turns horizontal flings into
		// show or hide calls on that row's swipe actions.
		SwipeGestureListener swipeGestureListener = new SwipeGestureListener(this);
		ceaFormBaseListView.setOnTouchListener(swipeGestureListener);

		addPartyButton = (Button) findViewById(R.id.ButtonAddNewParty);
		addPartyButton.setOnClickListener(this);

		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		// An agent passed in means the previous screen already holds the parties, so the list is
		// built locally with no request; getFormDetails is this activity's request for the parties
		// when none were passed.
		if (estateAgentPo != null) {
			partiesArrayList.add(estateAgentPo);
			partiesArrayList.addAll(clientsInfoArrayList);
			partiesInfoAdapter.setItemList(partiesArrayList);
			partiesInfoAdapter.notifyDataSetChanged();
		} else {
			retrievePreviousActivityParam();
			startThreadToRetrieveFormDetails();
		}

		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.saveandnext), true, new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				}
				// Both checks read only signaturesArrayList, not the party objects.
				boolean allPartiesSigned = validateAllPartiesSigned();
				boolean IsthereAtleastOneClient = validateAtLeastOneClientInfo();

				// Example: agent plus one client with signatures [s, s] sends the request; [s,
				// null] fails the first check and shows the signing dialog; [s] alone fails only
				// the client check.
				if (allPartiesSigned && IsthereAtleastOneClient) {

					String dataDictionaryUrl = PackageUtil.getBaseUrl(MyExclusivesPartiesToAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";;
					Map<String, String> dataDictionaryParams = new HashMap<String, String>();
					dataDictionaryParams.put("action", "getCeaFormAdditionalPage");
					dataDictionaryParams.put(PARAM_DATA_DICTIONARY, generatePartiesInfoParam());
                    new SimpleRequestResponseTask(MyExclusivesPartiesToAgreementActivity.this, dataDictionaryUrl, dataDictionaryParams, "dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject pJSONObject) throws Exception {
                            // A response without needAdditionalPage is treated as false and leads
                            // to the confirmation page.
                            Boolean needAdditionalPage = false;
                            if (pJSONObject.has("needAdditionalPage")) {
                                needAdditionalPage = pJSONObject.getBoolean("needAdditionalPage");
                            }

                            // getJSONArray throws JSONException when the key is missing, and
                            // handleResponse lets it propagate.
                            JSONArray dataList = pJSONObject.getJSONArray("dataArray");

                            // Both branches pass the same extras; the server's flag only picks the
                            // next screen.
                            if (needAdditionalPage) {
                                Intent detailsIntent = new Intent(MyExclusivesPartiesToAgreementActivity.this, CeaFormAdditionalPageActivity.class);
                                detailsIntent.putExtra("dataArray", dataList.toString());
                                detailsIntent.putExtra("signaturesList", signaturesArrayList);
                                detailsIntent.putExtra(PARAM_FORM_ID, formId);
                                detailsIntent.putExtra(PARAM_FORM_TYPE, formType);
                                startActivity(detailsIntent);
                            } else {
                                Intent detailsIntent = new Intent(getApplicationContext(), MyExclusivesConfirmationPageActivity.class);
                                detailsIntent.putExtra("dataArray", dataList.toString());
                                detailsIntent.putExtra("signaturesList", signaturesArrayList);
                                detailsIntent.putExtra(PARAM_FORM_ID, formId);
                                detailsIntent.putExtra(PARAM_FORM_TYPE, formType);
                                startActivity(detailsIntent);
                            }
                        }
                    }).setCheckResponse(true).setShowProgressBar(true).execute();

				} else if (!allPartiesSigned) {
					// The signing check is tested first, so when both fail only the signing dialog
					// appears.
					showFillAllRequiredFieldsAlertDialog();
				} else if (!IsthereAtleastOneClient) {
					showAddAtLeastOneClientInfoAlertDialog();
				}

			}
		}));
		actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();

		// The save icon is looked up in the layout, so a layout without it gets no save dialog.
		saveButton = (ImageView) findViewById(R.id.imageView_save);
		if (saveButton != null) {
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("save click ***********************");

					// Offers three paths: continue to the confirmation page, save through the
					// server and close, or cancel with no action.
					UIUtil.getAlertDialogBuilder(MyExclusivesPartiesToAgreementActivity.this)
							.setTitle(R.string.srxCirclesPostEditListing_saveListing).setMessage(R.string.srxCirclesPostEditListing_doYouWishToSave)
							.setPositiveButton(R.string.srxCirclesPostEditListing_saveAndContinue, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									boolean allPartiesSigned = validateAllPartiesSigned();
									boolean IsthereAtleastOneClient = validateAtLeastOneClientInfo();

									if (allPartiesSigned && IsthereAtleastOneClient) {
										// Unlike save-and-next, this path makes no request; the
										// serialized parties travel as the dataDictionary extra.
										Intent detailsIntent = new Intent(getApplicationContext(), MyExclusivesConfirmationPageActivity.class);
										detailsIntent.putExtra("signaturesList", signaturesArrayList);
										detailsIntent.putExtra(PARAM_DATA_DICTIONARY, generatePartiesInfoParam());
										detailsIntent.putExtra(PARAM_FORM_TYPE, formType);
										detailsIntent.putExtra(PARAM_FORM_ID, formId);

										startActivity(detailsIntent);
									} else if (!allPartiesSigned) {
										showFillAllRequiredFieldsAlertDialog();
									} else if (!IsthereAtleastOneClient) {
										showAddAtLeastOneClientInfoAlertDialog();
									}

								}
							}).setNeutralButton(R.string.srxCirclesPostEditListing_saveAndClose, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									boolean allPartiesSigned = validateAllPartiesSigned();
									boolean IsthereAtleastOneClient = validateAtLeastOneClientInfo();

									if (allPartiesSigned && IsthereAtleastOneClient) {
										saveCEAFormData();
									} else if (!allPartiesSigned) {
										showFillAllRequiredFieldsAlertDialog();
									} else if (!IsthereAtleastOneClient) {
										showAddAtLeastOneClientInfoAlertDialog();
									}

								}
							}).setNegativeButton(R.string.cancel, null).create().show();
				}
			});
		} else if (saveButton != null) {
			saveButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Posts generateDataDictionary under the confirmation page's action; once the task hands back
	 * a response, the activity returns RESULT_OK to its caller and closes.
	 */
	private void saveCEAFormData() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", MyExclusivesConfirmationPageActivity.ACTION_AGENT_CONNECT_GET_CONFIRMATION_PAGE);
		params.put(PARAM_DATA_DICTIONARY, generateDataDictionary());

		new SimpleRequestResponseTask(this, url, params, "dataArray", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject pJSONObject) throws Exception {
					setResult(RESULT_OK);
					finish();

			}

		}).execute();

	}


	/**
	 * Takes an adapter row; because the agent sits at row 0, the client list is indexed at
	 * position minus one. Example: position 2 removes parties[2], clients[1] and signatures[2],
	 * then asks the server to delete party order 2. A position of 0 would make
	 * clientsInfoArrayList.remove(-1) throw.
	 */
	public void removeParty(int position) {
		partiesArrayList.remove(position);
		clientsInfoArrayList.remove(position - 1);
		signaturesArrayList.remove(position);
		partiesInfoAdapter.setItemList(partiesArrayList);
		partiesInfoAdapter.notifyDataSetChanged();
		// The local lists change before the request runs, and the response is only printed, so a
		// failed delete leaves the row removed on screen.
		deletePartyInfoActivity(position);

	}

	/**
	 * The row position is sent unchanged as partyOrder.
	 */
	private void deletePartyInfoActivity(int pPartyOrder) {
		Map<String, String> dataDictionaryParams = new HashMap<String, String>();
		dataDictionaryParams.put("action", "deleteCeaFormParty");
		dataDictionaryParams.put(PARAM_FORM_ID, formId);
		dataDictionaryParams.put("partyOrder", String.valueOf(pPartyOrder));
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(MyExclusivesPartiesToAgreementActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
				dataDictionaryParams, "success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject pJSONObject) throws Exception {
						System.out.println("delete form" + pJSONObject.toString());

					}

				}).execute();

	}

	/**
	 * Sends the previous screen's parameters along with the form type and id, and expects the
	 * parties under partiesInfo.
	 */
	@Override
	public void getFormDetails() {
		String dataDictionaryUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";;
		Map<String, String> dataDictionaryParams = new HashMap<String, String>();
		dataDictionaryParams.put("action", ACTION_AGENT_CONNECT_GET_CEA_FORM_PARTIES_INFO);
		dataDictionaryParams.put(PARAM_DATA_DICTIONARY, previousActivityParams);
		dataDictionaryParams.put(PARAM_FORM_TYPE, formType);
		dataDictionaryParams.put(PARAM_FORM_ID, formId);
		new SimpleRequestResponseTask(this, dataDictionaryUrl, dataDictionaryParams, INTENT_KEY_PARTIES, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject pJSONObject) throws Exception {
				clientsInfoArrayList.clear();
				JSONArray data = pJSONObject.getJSONArray(INTENT_KEY_PARTIES);
				for (int i = 0; i < data.length(); i++) {
					JSONObject jSONObject = data.getJSONObject(i);

					// The first array element is mapped with Jackson as the estate agent; every
					// later element becomes a client and is added to both lists.
					if (i == ESTATE_AGENT_POSITION) {
						estateAgentPo = getJacksonObjMapper().readValue(jSONObject.toString(), CeaFormEstateAgentPO.class);
						partiesArrayList.add(estateAgentPo);
					} else {
						CeaFormClientPO clientPo = getJacksonObjMapper().readValue(jSONObject.toString(), CeaFormClientPO.class);
						clientsInfoArrayList.add(clientPo);
						partiesArrayList.add(clientPo);
					}
				}

				partiesInfoAdapter.setItemList(partiesArrayList);
				// Every party starts unsigned, so the validators fail until party screens return
				// signatures. Example: three parties give [null, null, null].
				signaturesArrayList = new ArrayList<String>();
				for (int i = 0; i < partiesArrayList.size(); i++) {
					signaturesArrayList.add(null);
				}

				partiesInfoAdapter.notifyDataSetChanged();

			}
		}).execute();

	}

	@Override
	public void onClick(View v) {

		// Run on every click, before the switch on the view id.
		validateAllPartiesSigned();
		validateAtLeastOneClientInfo();
		switch (v.getId()) {
		// Passes the full current state to the party screen so it can hand back the updated state,
		// read under request code 87.
		case R.id.ButtonAddNewParty:
			Intent detailsIntent = new Intent(getApplicationContext(), MyExclusivesPartyInformationActivity.class);

			detailsIntent.putExtra("addNewParty", true);
			detailsIntent.putExtra("estateAgentInfo", estateAgentPo);
			detailsIntent.putParcelableArrayListExtra("clientInfoLisT", clientsInfoArrayList);
			detailsIntent.putExtra("signaturesList", signaturesArrayList);
			detailsIntent.putExtra(PARAM_FORM_TYPE, formType);
			detailsIntent.putExtra(PARAM_FORM_ID, formId);

			startActivityForResult(detailsIntent, 87);

			break;
		}

	}

	/**
	 * Row 0 opens the agent view; any other row opens that client with clientPositionInList set to
	 * the list position, which includes the agent's row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent detailsIntent = new Intent(getApplicationContext(), MyExclusivesPartyInformationActivity.class);

		Object partyPo = parent.getItemAtPosition(position);
		if (position == ESTATE_AGENT_POSITION) {
			// If row 0 does not hold a CeaFormEstateAgentPO, no agent extras are set and the
			// screen opens with only the shared extras.
			if (partyPo instanceof CeaFormEstateAgentPO) {

				CeaFormEstateAgentPO agentPo = (CeaFormEstateAgentPO) partyPo;
				
				detailsIntent.putExtra( "estateAgentView", true);
				detailsIntent.putExtra("estateAgentInfo", agentPo);

			}
		} else {
			detailsIntent.putExtra( "estateAgentView", false);
			detailsIntent.putExtra("estateAgentInfo", estateAgentPo);
			detailsIntent.putExtra("clientPositionInList", position);
		}

		detailsIntent.putExtra("clientInfoLisT", clientsInfoArrayList);
		detailsIntent.putExtra("signaturesList", signaturesArrayList);
		detailsIntent.putExtra(PARAM_FORM_TYPE, formType);
		detailsIntent.putExtra(PARAM_FORM_ID, formId);
		detailsIntent.putExtra("addNewParty", false);

		// Request code 88 marks an edit; onActivityResult handles it the same way as an add (87).
		startActivityForResult(detailsIntent, 88);

	}

	/**
	 * Rebuilds partiesArrayList from the agent and clients, then serializes a map of the parties,
	 * formId and formType with Jackson. A null agent is left out, so the list starts with the
	 * first client. Any serialization failure prints the stack trace and yields an empty string.
	 */
	protected String generatePartiesInfoParam() {
		partiesArrayList.clear();

		if (estateAgentPo != null) {
			partiesArrayList.add(estateAgentPo);
		}
		for (CeaFormClientPO clientPo : clientsInfoArrayList) {
			partiesArrayList.add(clientPo);
		}

		Map<String, Object> dataDictionary = new HashMap<String, Object>();
		dataDictionary.put(INTENT_KEY_PARTIES, partiesArrayList);
		dataDictionary.put(PARAM_FORM_ID, formId);
		dataDictionary.put(PARAM_FORM_TYPE, formType);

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
	 * True only when no slot is null; an empty list counts as all signed.
	 */
	protected boolean validateAllPartiesSigned() {
		boolean allSigned = true;

		for (int i = 0; i < signaturesArrayList.size(); i++) {
			if (signaturesArrayList.get(i) == null) {
				allSigned = false;
			}
		}
		return allSigned;

	}

	/**
	 * Counts signature slots, not client objects: one slot for the agent plus at least one more is
	 * needed, so a size of 0 or 1 fails.
	 */
	protected boolean validateAtLeastOneClientInfo() {
		boolean atLeastOneClientInfo = true;

		if (signaturesArrayList.size() <= 1) {
			atLeastOneClientInfo = false;
		}
		return atLeastOneClientInfo;

	}

	@Override
	protected void showFillAllRequiredFieldsAlertDialog() {
		AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(this);
		dialogConfirm.setTitle(R.string.alert);
		dialogConfirm.setMessage(getString(R.string.myExclusive_allPartiesMustSignAlertMessage));
		dialogConfirm.setCancelable(false);
		dialogConfirm.setPositiveButton(R.string.ok, null);
		dialogConfirm.create().show();
	}

	protected void showAddAtLeastOneClientInfoAlertDialog() {
		AlertDialog.Builder dialogConfirm = new AlertDialog.Builder(this);
		dialogConfirm.setTitle(R.string.alert);
		dialogConfirm.setMessage(getString(R.string.myExclusive_addClientInfoAlertMessage));
		dialogConfirm.setCancelable(false);
		dialogConfirm.setPositiveButton(R.string.ok, null);
		dialogConfirm.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Both result codes replace the form type, id, agent, clients and signatures from the
		// returned extras; a result other than RESULT_OK, or a null intent, changes nothing.
		if (requestCode == 88 && resultCode == RESULT_OK) {

			if (intent != null) {

				formType = intent.getStringExtra(PARAM_FORM_TYPE);
				formId = intent.getStringExtra(PARAM_FORM_ID);
				estateAgentPo = (CeaFormEstateAgentPO) intent.getParcelableExtra("estateAgentInfo");
				// A missing client list extra keeps the current clients.
				if (intent.getParcelableArrayListExtra("clientInfoLisT") != null) {

					clientsInfoArrayList = intent.getParcelableArrayListExtra("clientInfoLisT");
				}
				// Unlike the client list, signatures are replaced even when the extra is absent.
				signaturesArrayList = intent.getStringArrayListExtra("signaturesList");

				// The parties list is rebuilt only when an agent came back; otherwise the adapter
				// keeps its previous items.
				if (estateAgentPo != null) {
					partiesArrayList = new ArrayList<Object>();
					partiesArrayList.clear();
					partiesArrayList.add(estateAgentPo);
					partiesArrayList.addAll(clientsInfoArrayList);
					partiesInfoAdapter.setItemList(partiesArrayList);
					partiesInfoAdapter.notifyDataSetChanged();

				}

			}
		}else if (requestCode == 87 && resultCode == RESULT_OK) {

			if (intent != null) {

				formType = intent.getStringExtra(PARAM_FORM_TYPE);
				formId = intent.getStringExtra(PARAM_FORM_ID);
				estateAgentPo = (CeaFormEstateAgentPO) intent.getParcelableExtra("estateAgentInfo");
				if (intent.getParcelableArrayListExtra("clientInfoLisT") != null) {

					clientsInfoArrayList = intent.getParcelableArrayListExtra("clientInfoLisT");
				}
				signaturesArrayList = intent.getStringArrayListExtra("signaturesList");

				if (estateAgentPo != null) {
					partiesArrayList = new ArrayList<Object>();
					partiesArrayList.clear();
					partiesArrayList.add(estateAgentPo);
					partiesArrayList.addAll(clientsInfoArrayList);
					partiesInfoAdapter.setItemList(partiesArrayList);
					partiesInfoAdapter.notifyDataSetChanged();

				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Hands the current agent, clients and signatures back to the caller even though the
		// result is RESULT_CANCELED; the agent goes under the key estateAgentPo.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("estateAgentPo", estateAgentPo);
		returnIntent.putExtra("clientInfoLisT", clientsInfoArrayList);
		returnIntent.putExtra("signaturesList", signaturesArrayList);

		setResult(RESULT_CANCELED, returnIntent);
		super.onBackPressed();

	}

	/**
	 * Distances are in pixels along the touch coordinates and velocities in pixels per second. A
	 * fling counts as horizontal only when its vertical travel is within 250; it must then be
	 * faster than 200 horizontally and travel more than 120 to change the row.
	 */
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		private GestureDetector gDetector;
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		int position;
		Context context;

		public SwipeGestureListener() {
			super();
		}

		public SwipeGestureListener(Context context) {
			this(context, null);
		}

		public SwipeGestureListener(Context context, GestureDetector gDetector) {

			// With no detector supplied, one is built that reports back to this listener.
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);

			this.context = context;
			this.gDetector = gDetector;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Mainly vertical flings only pass the diagonal and speed checks; neither branch below
			// acts on the row.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH || Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
					return false;
				}

				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
				}
				else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
				}
			} else {
				if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
					return false;
				}

				// Swipe left hides the row's swipe actions, swipe right shows them
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					partiesInfoAdapter.removeFromSwipePositionList(position);
					partiesInfoAdapter.notifyDataSetChanged();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					partiesInfoAdapter.addToSwipePositionList(position);
					partiesInfoAdapter.notifyDataSetChanged();
				}
			}
			// The default SimpleOnGestureListener result is false, so the fling is not reported as
			// consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// pointToPosition gives AdapterView.INVALID_POSITION when the press is not on a row,
			// and that value then reaches the adapter on a fling.
			position = ceaFormBaseListView.pointToPosition((int) e.getX(), (int) e.getY());
			// Returning the default false leaves the down event unconsumed, so the ListView's own
			// click and scroll handling can still run.
			return super.onDown(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Every touch on the list is fed to the detector, and its result decides whether the
			// list also handles the event.
			return gDetector.onTouchEvent(event);
		}

		public GestureDetector getDetector() {
			return gDetector;
		}

	}

}
