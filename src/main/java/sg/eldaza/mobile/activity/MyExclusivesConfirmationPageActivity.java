/*
 * Shows a read-only summary of a filled CEA form and submits its signatures. The intent supplies
 * the form id, the form type, a signature list and a JSON array of sections. getFormDetails turns
 * each section into header rows plus input rows, feeding both the adapter and the shared flat
 * list. Submit opens a confirmation dialog, whose confirm button starts an AsyncTask that posts
 * the signatures. onPostExecute then shows an error alert, opens SendAlertActivity, or returns to
 * MainActivity.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MyExclusivesCeaFormBaseAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.domain.CeaFormSectionPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

/** Confirmation page CEA form activity. */
public class MyExclusivesConfirmationPageActivity extends MyExclusivesCeaFormBaseActivity {

	/** Get CEA Form Details. */
	protected static String ACTION_AGENT_CONNECT_GET_CONFIRMATION_PAGE = "getCeaFormConfirmationPage";
	
	/** submit all signatures for one CEA Form. */
	protected static String ACTION_AGENT_CONNECT_SUBMIT_SIGNATURES_FOR_CEA_FORM = "submitSignaturesForCeaForm";
	
	/** this is the corresponding parameter from previous screen,. */
	public static final String PARAM_DATA_DICTIONARY = "dataDictionary";

	/** The Constant PARAM_FORM_TYPE. */
	protected static final String PARAM_FORM_TYPE = "formType";

	/** The Constant PARAM_FORM_ID. */
	protected static final String PARAM_FORM_ID = "formId";
	
	/** The JSONArray. */
	private String dataArrayJsonString = "";

	/** Signatures. */
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();

	/** the actionBar. */
	private ActionsLinearLayout actionBar;

	/** {@inheritDoc} */
	@Override
	void getParametersFromIntent() {
		// These extras replace the default values of the fields; getFormDetails and the submit
		// task read them later.
		formId = getIntent().getStringExtra(PARAM_FORM_ID);
		formType = getIntent().getStringExtra(PARAM_FORM_TYPE);
		signaturesArrayList = getIntent()
				.getStringArrayListExtra("signaturesList");
		dataArrayJsonString = getIntent().getStringExtra(
				"dataArray");
	}

	/** {@inheritDoc} */
	@Override
	int getRootLayout() {
		// Supplies the layout that holds the list view and the action bar looked up in setViews.
		return R.layout.my_exclusives_cea_form_confirmation_layout;
	}

	/** {@inheritDoc} */
	@Override
	void setViews() {
		// The super call must come first, because it creates the flat row list that getFormDetails
		// appends to.
		super.setViews();

		// Replaces the off-screen list view from the base class with the one in this layout.
		ceaFormBaseListView = (ListView) findViewById(R.id.ListViewCEAFormDetails);
		ceaFormBaseListView.setSmoothScrollbarEnabled(false);
		// A new adapter replaces the base one, so the rows added in getFormDetails go to the
		// adapter that is actually shown.
		ceaFormBaseAdapter = new MyExclusivesCeaFormBaseAdapter(this);
		ceaFormBaseListView.setAdapter(ceaFormBaseAdapter);

		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(final View view) {
						onBackPressed();
					}
				});

		// Adds a single Submit item, which asks for confirmation before anything is sent.
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null,
				getString(R.string.submit), true, new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						showConfirmationAlertBox(MyExclusivesConfirmationPageActivity.this);
					}
				}));
		actionBar.setBarColor(getResources().getColor(
				R.color.theVeryMainBlueColor));
		actionBar.drawActionBar();
		// Runs last, after the adapter is attached, so loaded rows appear right away.
		startThreadToRetrieveFormDetails();

	}

	/** {@inheritDoc} */
	@Override
	public void getFormDetails() {
		JSONArray jsonArray;
		try {
			// Everything runs inside one try, so a JSONException stops the remaining sections,
			// while sections already added stay in the list.
			jsonArray = new JSONArray(dataArrayJsonString);
			for (int k = 0; k < jsonArray.length(); k++) {

				JSONObject jsonObject = jsonArray.getJSONObject(k);
				// keeps the previous section if this one cannot be parsed
				CeaFormSectionPO s = ceaFormSectionPO;
				try {
					s = getJacksonObjMapper().readValue(jsonObject.toString(),
							CeaFormSectionPO.class);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The parsed rows of this section, whose picker selections are filled from the raw
				// JSON below.
				ceaFormPerSectionRowPOList = s.getRowArray();

				ceaFormSectionPO = s;

				// Starts the section's list with its header and subtitle rows.
				ArrayList<CeaFormRowPO> tempallForms = adaptSectionPoAsRowPo(s);

				// Picker selections are read from the raw JSON by index. The JSON rowArray must
				// have at least as many entries as the parsed rows, each with a pickerSelection
				// array, or a JSONException ends the parsing.
				JSONArray jsonArrayRows = jsonObject.getJSONArray("rowArray");

				for (int i = 0; i < ceaFormPerSectionRowPOList.size(); i++) {

					JSONArray pickerSelectionArray = jsonArrayRows.getJSONObject(i)
							.getJSONArray("pickerSelection");

					CeaFormRowPO temp = ceaFormPerSectionRowPOList.get(i);
					temp.setPickerSelection(convertJsonArrayToJavaArray(pickerSelectionArray));
					ceaFormPerSectionRowPOList.set(i, temp);
				}

				// Final order is header, subtitle, then the section rows. Example: two sections of
				// three rows each give ten entries in the flat list.
				tempallForms.addAll(ceaFormPerSectionRowPOList);
				// The adapter and the flat list receive the same rows, so validation and display
				// see the same data.
				ceaFormBaseAdapter.addRows(tempallForms);

				ceaFormAllSectionsRowPOList.addAll(tempallForms);
				ceaFormBaseAdapter.notifyDataSetChanged();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** Generate Signatures for ACTION_AGENT_CONNECT_SUBMIT_SIGNATURES_FOR_CEA_FORM. */
	private String generateSignaturesParams() {
		// Keys are list positions as strings. Example: ["a","b"] becomes {"0":"a","1":"b"}.
		int k = 0;
		Map<String, String> hash = new HashMap<String, String>();
		for (String sig : signaturesArrayList) {
			hash.put(Integer.toString(k), sig);
			k++;
		}

		// Stays empty if Jackson fails; that empty string is then sent as the signature payload.
		String inputAllSortedRowDataJson = "";
		try {
			inputAllSortedRowDataJson = getJacksonObjMapper()
					.writeValueAsString(hash);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return inputAllSortedRowDataJson;
	}

	/** AlertBox to confirm submission of CEA form. */
	public void showConfirmationAlertBox(Context ctx) {
		// Kept as final so the dialog listener below can pass it to the task.
		final Context context = ctx;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MyExclusivesConfirmationPageActivity.this);
		builder.setMessage(getString(R.string.myExclusive_confirmSubmit));
		builder.setCancelable(false);

		// Cancel has no listener, so it only closes the dialog and nothing is submitted.
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {

						// The signature JSON is built on the UI thread at confirm time and passed
						// as the task's only parameter.
						new submitSignaturesAsyncTask(context)
								.execute(generateSignaturesParams());
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posts the signatures off the UI thread and returns a map of result strings for onPostExecute
	 * to act on.
	 */
	private class submitSignaturesAsyncTask extends
			AsyncTask<String, Void, HashMap<String, String>> {

		/** The signature Json String. */
		String signatureJsonString;

		/** The progressDialog. */
		ProgressDialog progressDialog;

		/** The Context. */
		Context ctx;

		/** Class constructor. */
		public submitSignaturesAsyncTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPreExecute() {

			// Shown before the request starts and dismissed in onPostExecute.
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("Processing submission ...");
			progressDialog.setIndeterminate(false);

			progressDialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... paramArrayOfParams) {
			// Stored on the task so the anonymous map below can read it.
			signatureJsonString = paramArrayOfParams[0];
			HashMap<String, String> hash = new HashMap<String, String>();
			JSONObject response = null;

			try {
				boolean hasErrorMsg = false;
				String errorMessageFromServer = "";
				// The signature JSON is sent under the dataDictionary key, along with the submit
				// action and the form id.
				response = JSONHTTPPoster.doPost(ctx, PackageUtil.getBaseUrl(ctx)
						+ "/mobile/cobroke/postCobrokeListing2.cobroke", new HashMap<String, String>() {
					{
						put("action", ACTION_AGENT_CONNECT_SUBMIT_SIGNATURES_FOR_CEA_FORM);
						put(PARAM_FORM_ID, formId);
						put(PARAM_DATA_DICTIONARY, signatureJsonString);
					}
				});

				// An "Error" key in the response marks a server error; getString throws when the
				// key is missing, which leaves hasErrorMsg false.
				try {
					errorMessageFromServer = response.getString("Error");
					hasErrorMsg = true;
				} catch (JSONException e) {
					// Allowed to be blank.
				}

				if (hasErrorMsg) {
					hash.put("serverErrorMsg", errorMessageFromServer);
				

					return hash;
				}
				
			} catch (Exception e) {
				// Any failure, including a null response, is reported under this key and takes
				// precedence in onPostExecute.
				hash.put("streetsineErrorMsg", e.toString());

				return hash;
			}
			// Each optional field is read on its own; a missing one is just left out of the map
			// rather than ending the task.
			try {
				hash.put("Success", response.getString("Success"));
			} catch (Exception e) {
			}
			try {
				hash.put("numAgentsNotified", response.getString("numAgentsNotified"));
			} catch (Exception e) {
			}
			try {
				hash.put("notificationMsg", response.getString("notificationMsg"));
			} catch (Exception e) {
			}
			try {
				hash.put("exclusiveListingId", response.getString("exclusiveListingId"));
			} catch (Exception e) {
			}

			return hash;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> hashMap) {
			// Any of these is null when the matching field was not put into the map.
			String serverErrorMsg = hashMap.get("serverErrorMsg");
			String streetsineErrorMsg = hashMap.get("streetsineErrorMsg");
			String success = hashMap.get("Success");

			String numAgentsNotified =  hashMap.get("numAgentsNotified");
			String notificationMsg =  hashMap.get("notificationMsg");
			String exclusiveListingId =  hashMap.get("exclusiveListingId");
			
			// The progress dialog is closed before any alert or navigation.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Checks run in order: a local exception first, then a server error, and success only
			// when neither is present.
			if (!StringUtil.isNullOrEmpty(streetsineErrorMsg)) {
				((MyExclusivesConfirmationPageActivity) ctx).showAlertDialog(ctx
						.getString(R.string.app_name), ctx
						.getString(R.string.errorEncountered));
			} else if (!StringUtil.isNullOrEmpty(serverErrorMsg)) {
				((MyExclusivesConfirmationPageActivity) ctx).showAlertDialog(ctx
						.getString(R.string.app_name), serverErrorMsg);
			} else {
				// Show success message
				
				if (	!StringUtil.isNullOrEmpty(numAgentsNotified) &&
						!StringUtil.isNullOrEmpty(notificationMsg) &&
						!StringUtil.isNullOrEmpty(exclusiveListingId)
				) {
	
					// This screen opens only when the notified count, the message and the listing
					// id are all non-empty.
					Intent intent = new Intent(getApplicationContext(), SendAlertActivity.class);
					
					// the success message to show in the sendAlert screen
					intent.putExtra("Success", notificationMsg);
					// the id of the exclusive listing
					intent.putExtra("exclusiveListingId", exclusiveListingId);
					// the number of agents notified
					intent.putExtra("numAgentsNotified", numAgentsNotified);

					startActivity(intent);

				} else {
					// otherwise return to MainActivity
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					// With any of the three missing, MainActivity gets the Success value, which
					// may be null.
					intent.putExtra("exclusiveSuccessMsg", success);
					startActivity(intent);
				}
			}
		}
	}
}
