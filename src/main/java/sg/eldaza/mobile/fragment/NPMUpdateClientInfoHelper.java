/*
 * Drives an in-place form for editing an existing new-project client and sending the edits to the
 * server. The constructor finds every view under the shared container view, hides the controls
 * this form does not use and fills the fields from the client object. showUpdateClientInfo and
 * closeUpdateClientInfo slide the form in over, and out from, a status panel. Leaving the postal
 * field, or loading a client that has a postal code, starts a background lookup that fills the
 * address label. The update button validates first, then builds a fresh client from the form,
 * copies the edits into the caller's client and posts it as JSON.
 */
package sg.eldaza.mobile.fragment;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressPropertyTypePO;
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMUpdateClientInfoHelper {

	/**
	 * Panel that is slid in and out. It shares its layout with appointment controls (date, serve
	 * type, register), which the init step hides.
	 */
	private RelativeLayout updateClientInfoRL;
	private TextView baseUpdateClientTV;
	private TextView baseCancelUpdateClientTV;
	private TextView baseRegisterClientTV;
	private TextView baseUpdateClientInfoTV;
	private LinearLayout baseUpdateClientApptDateLL;
	private LinearLayout baseUpdateServeTypeLL;
	private TextView baseUpdateClientTitleTV;
	private EditText baseUpdateClientNameET;
	private EditText baseUpdateClientMobileET;
	private EditText baseUpdateClientEmailET;
	private EditText baseUpdateClientPostalET;
	private TextView baseUpdateClientAddressTV;
	private EditText baseUpdateClientUnitET;
	private CheckBox baseUpdateClientLocalCB;
	private CheckBox baseUpdateClientPRCB;
	private CheckBox baseUpdateClientForeignerCB;
	private CheckBox baseUpdateClientPreferedMobileCB;
	private CheckBox baseUpdateClientPreferedEmailCB;
	
	private View containerView;
	private NPMProjectInformationActivity activity;
	/**
	 * Client being edited, held by reference. It is read to fill the form and to decide the mobile
	 * rules, and each update overwrites its fields with the form values.
	 */
	private NewProjectClientPO clientPO;
	
	public NPMUpdateClientInfoHelper(View containerView, NPMProjectInformationActivity activity, NewProjectClientPO clientPO) {
		this.containerView = containerView;
		this.activity = activity;
		this.clientPO = clientPO;
		
		// Must run here, because every other method uses the view fields that this step assigns.
		initUpdateClientInfoPopup();
	}
	
	private void initUpdateClientInfoPopup() {
		updateClientInfoRL = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_addApptContent);
		baseUpdateClientTV = (TextView) containerView.findViewById(R.id.textView_updateClientInfo);
		baseUpdateClientTV.setVisibility(View.VISIBLE);
		baseUpdateClientTV.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View v) {
				showUpdateClientInfo();
			}
		});
		baseCancelUpdateClientTV = (TextView) containerView.findViewById(R.id.textView_cancelAppt);
		baseCancelUpdateClientTV.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View v) {
				closeUpdateClientInfo();
			}
		});
		baseRegisterClientTV = (TextView) containerView.findViewById(R.id.textView_registerAppt);
		// Hidden so that only the update and cancel actions are offered.
		baseRegisterClientTV.setVisibility(View.GONE);
		baseUpdateClientInfoTV = (TextView) containerView.findViewById(R.id.textView_update);
		baseUpdateClientInfoTV.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View v) {
				// An empty string means every check passed. Otherwise the first failing check's
				// message is shown in a dialog and nothing is sent.
				String errorMessage = validateUpdateClientInfo();
				if(StringUtil.isNullOrEmpty(errorMessage)){
					updateClientInfo();
				}
				else {
					AlertDialog alert = UIUtil.getAlertDialog(activity, activity.getString(R.string.error), errorMessage);
					alert.show();
				}
			}
		});
		baseUpdateClientApptDateLL = (LinearLayout) containerView.findViewById(R.id.linearlayout_apptDate);
		baseUpdateClientApptDateLL.setVisibility(View.GONE);
		baseUpdateServeTypeLL = (LinearLayout) containerView.findViewById(R.id.linearlayout_serveType);
		baseUpdateServeTypeLL.setVisibility(View.GONE);
		
		baseUpdateClientTitleTV = (TextView) containerView.findViewById(R.id.textView_addNewApptTitle);
		baseUpdateClientTitleTV.setText(activity.getString(R.string.npm_clientManagement_updateClientInfo));
		
		baseUpdateClientNameET = (EditText) containerView.findViewById(R.id.editText_name);
		baseUpdateClientMobileET = (EditText) containerView.findViewById(R.id.editText_mobile);
		baseUpdateClientEmailET = (EditText) containerView.findViewById(R.id.editText_email);
		baseUpdateClientPostalET = (EditText) containerView.findViewById(R.id.editText_postalCode);
		baseUpdateClientUnitET = (EditText) containerView.findViewById(R.id.editText_unit);
		ImageView infoIV = (ImageView) containerView.findViewById(R.id.imageView_info);
		infoIV.setOnTouchListener(new OnTouchEffectInterface(){
			@Override
			public void doAction(View view) {
				showInfo();
			}
		});
		
		baseUpdateClientLocalCB = (CheckBox) containerView.findViewById(R.id.checkbox_nLocal);
		baseUpdateClientPRCB = (CheckBox) containerView.findViewById(R.id.checkbox_nPR);
		baseUpdateClientForeignerCB = (CheckBox) containerView.findViewById(R.id.checkbox_nForeigner);
		baseUpdateClientAddressTV = (TextView) containerView.findViewById(R.id.textView_address);
		baseUpdateClientPreferedMobileCB = (CheckBox) containerView.findViewById(R.id.checkbox_mobile);
		baseUpdateClientPreferedEmailCB = (CheckBox) containerView.findViewById(R.id.checkbox_email);
		
		// The lookup runs only when focus leaves a non-empty field, not on each keystroke. Each
		// such blur starts a new task.
		baseUpdateClientPostalET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String postalCode = baseUpdateClientPostalET.getText().toString();
					
					if(!StringUtil.isNullOrEmpty(postalCode)){
						retrieveAddressInformation(activity, postalCode);
					}
				}
			}
		});
		
		// These three listeners make the boxes act as a radio group: checking one unchecks the
		// other two. The nested setChecked(false) calls reach the other listeners with isChecked
		// false, which they ignore, so nothing recurses. Unchecking the checked box does nothing,
		// so all three can end up unchecked.
		baseUpdateClientLocalCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					baseUpdateClientLocalCB.setChecked(true);
					baseUpdateClientPRCB.setChecked(false);
					baseUpdateClientForeignerCB.setChecked(false);
				}
			}
		});
		baseUpdateClientPRCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					baseUpdateClientLocalCB.setChecked(false);
					baseUpdateClientPRCB.setChecked(true);
					baseUpdateClientForeignerCB.setChecked(false);
				}
			}
		});
		baseUpdateClientForeignerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					baseUpdateClientLocalCB.setChecked(false);
					baseUpdateClientPRCB.setChecked(false);
					baseUpdateClientForeignerCB.setChecked(true);
				}
			}
		});
		
		// Called last, because it writes into the fields found above.
		populateUpdateClientForm(activity, clientPO);
	}
	
	private void populateUpdateClientForm(NPMProjectInformationActivity activity, NewProjectClientPO clientPO){
		baseUpdateClientNameET.setText(clientPO.getName());
				
		// Stays true for a null, empty or 8-or-more character mobile. Only those numbers remain
		// editable.
		boolean validMobile = true;
		String mobile = clientPO.getMobile();
		/* a mobile number shorter than 8 digits is shown padded with 'X' to the length of 8
		 * and cannot be edited
		 */
		if(!StringUtil.isNullOrEmpty(mobile) && mobile.length() < 8){
			validMobile = false;
			mobile = StringUtil.padLeft(mobile, 8, 'X');
		}
		if(!validMobile){
			// TYPE_NULL stops the keyboard from editing the padded value. A 5-character mobile,
			// for example, lands here.
			baseUpdateClientMobileET.setInputType(InputType.TYPE_NULL);	
		}
		baseUpdateClientMobileET.setText(mobile);
		
		baseUpdateClientEmailET.setText(clientPO.getEmail());
		
		baseUpdateClientPostalET.setText(clientPO.getPostalCode());
		// A stored postal code triggers the lookup at once. Without one, the label is cleared so
		// no earlier address stays visible.
		if(!StringUtil.isNullOrEmpty(clientPO.getPostalCode())){
			retrieveAddressInformation(activity, clientPO.getPostalCode());
		}
		else {
			baseUpdateClientAddressTV.setText("");
		}
		baseUpdateClientUnitET.setText(clientPO.getUnit());
		
		// With a null or empty preference, both contact boxes keep their current state rather than
		// being reset. A value such as "EM" checks both boxes.
		if(!StringUtil.isNullOrEmpty(clientPO.getPreferredContact())){
			baseUpdateClientPreferedMobileCB.setChecked(clientPO.getPreferredContact().contains("M")?true:false);
			baseUpdateClientPreferedEmailCB.setChecked(clientPO.getPreferredContact().contains("E")?true:false);
		}
		// One code out of L, P or F checks the matching box. Any other value, including null,
		// leaves all three unchecked.
		baseUpdateClientLocalCB.setChecked("L".equals(clientPO.getNationalityType())?true:false);
		baseUpdateClientPRCB.setChecked("P".equals(clientPO.getNationalityType())?true:false);
		baseUpdateClientForeignerCB.setChecked("F".equals(clientPO.getNationalityType())?true:false);
	}
	
	private void retrieveAddressInformation(NPMProjectInformationActivity activity, String postalCode){
		// The lookup and the client update post to the same endpoint and differ only in the
		// "action" parameter.
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("action", "getAddressByPostalCode");
		parameters.put("postalCode", postalCode);
		// Cleared before the task starts, so a previous address is not shown while the new one
		// loads.
		baseUpdateClientAddressTV.setText("");
		new SearchPostalCodeTask(activity, url, parameters).execute();
	}
	
	/**
	 * Posts on a background thread and keeps the built address string. onPostExecute then writes
	 * that string to the label on the UI thread. Each call creates a new task instance, because an
	 * AsyncTask can execute only once.
	 */
	private class SearchPostalCodeTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String url;
		private Map<String,String> parameters;
		private JSONObject json;
		private String address;

		public SearchPostalCodeTask(Context context, String url, Map<String,String> parameters) {
			this.context = context;
			this.url = url;
			this.parameters = parameters;
		}
		
		@Override
		protected Void doInBackground(Void... unused) {
			try {
				json = JSONHTTPPoster.doPost(context, url, parameters);
				// The "Success" value is itself JSON text, which Jackson parses again into the
				// address object.
				String apiResult = json.getString("Success");
				AddressPropertyTypePO resultPO = activity.getJacksonObjMapper().readValue(apiResult.toString(), AddressPropertyTypePO.class);
				// For example, building number "10", street "Main Road" and building name "Tower"
				// give "10 Main Road, Tower". With no building name, the comma part is left off.
				address = resultPO.getBuildingNum() + " " + resultPO.getStreetName();
				if(!StringUtil.isNullOrEmpty(resultPO.getBuildingName())){
					address += ", " + resultPO.getBuildingName();
				}
			} catch (Exception ignore) {}
		
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			baseUpdateClientAddressTV.setText(address);
		}
	}
	
	/**
	 * The status panel is made visible before the form slides out, so it is already in place
	 * behind the 500 ms exit animation.
	 */
	public void closeUpdateClientInfo(){
		RelativeLayout statusContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent);
		statusContainer.setVisibility(View.VISIBLE);
		
		Animation slideDown = AnimationUtils.makeOutAnimation(activity, true);
		slideDown.setDuration(500);
		updateClientInfoRL.startAnimation(slideDown);
		updateClientInfoRL.setVisibility(View.GONE);
		
	}
	
	public void showUpdateClientInfo(){
		final RelativeLayout statusContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_statusContent);
		Animation slideUp = AnimationUtils.makeInAnimation(activity, false);
		slideUp.setDuration(500);
		updateClientInfoRL.startAnimation(slideUp);
		updateClientInfoRL.setVisibility(View.VISIBLE);
		// Copies the status panel's background, so the form looks continuous with the panel it
		// replaces.
		updateClientInfoRL.setBackgroundDrawable(statusContainer.getBackground());
		
		// Add Delay in sync with the animation time
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Runs 450 ms after the 500 ms slide-in starts, so the status panel disappears
				// just before the form finishes covering it.
				statusContainer.setVisibility(View.GONE);
			}
		}, 450);
	}
	
	/**
	 * populateClientPOForUpdate changes the caller's client while the parameters are being built.
	 * The local copy is therefore updated before the request is sent, whatever the server answers.
	 * Any exception here, including JSON serialisation, is only logged.
	 */
	private void updateClientInfo(){
		try {
			MarketingCircleNewProjectProfilePO projectPO = activity.getProjectPO();
			
			Map<String,String> parameters = new HashMap<String, String>();
			parameters.put("action", "updateClientInformation");
			parameters.put("newProjectId", projectPO.getEncryptedId());
			parameters.put("username", UserDao.getUserEmail(activity));
			parameters.put("client", activity.getJacksonObjMapper().writeValueAsString(populateClientPOForUpdate()));
			
			String serverAddress = PackageUtil.getBaseUrl(activity);
			String url = serverAddress + "/mobile/ipad/loadNewProject.mobile4";
			
			// The handler closes the form when the task delivers a response. "pendingAppts" is
			// passed through unchanged.
			new SimpleRequestResponseTask(activity, url, parameters, "pendingAppts", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json) throws Exception {
					closeUpdateClientInfo();
				};
			}).execute();
		} catch (Exception e) {
			Log.e("Error updating appointment status", e.getMessage());
		}
	}
	
	/**
	 * Builds a new client carrying the original id and the form values, then writes the same edits
	 * back into the caller's client.
	 */
	private NewProjectClientPO populateClientPOForUpdate(){
		NewProjectClientPO clientPO = new NewProjectClientPO();
		clientPO.setId(this.clientPO.getId());
		clientPO.setName(baseUpdateClientNameET.getText().toString());
		/* A mobile number shorter than 8 digits is shown padded with 'X';
		 * send an empty mobile instead of the padded value.
		 */
		String clientOriginalMobile = this.clientPO.getMobile();
		// A stored mobile shorter than 8 characters was shown padded and locked, so an empty
		// mobile is sent instead of the padded text.
		if(!StringUtil.isNullOrEmpty(clientOriginalMobile) && clientOriginalMobile.length() < 8){
			clientPO.setMobile("");
		}
		else {
			clientPO.setMobile(baseUpdateClientMobileET.getText().toString());
		}
		clientPO.setEmail(baseUpdateClientEmailET.getText().toString());
		// Email adds "E" and mobile appends "M", so both checked give "EM" and neither gives "".
		String preferredContact = "";
		if(baseUpdateClientPreferedEmailCB.isChecked()){
			preferredContact = "E";
		}
		if(baseUpdateClientPreferedMobileCB.isChecked()){
			preferredContact += "M";
		}
		clientPO.setPreferredContact(preferredContact);
		String nationalityType = "";
		// Later checks override earlier ones, so with several boxes checked the result would be F
		// over P over L. The radio listeners normally leave at most one checked.
		if(baseUpdateClientLocalCB.isChecked()){
			nationalityType = "L";
		}
		if(baseUpdateClientPRCB.isChecked()){
			nationalityType = "P";
		}
		if(baseUpdateClientForeignerCB.isChecked()){
			nationalityType = "F";
		}
		clientPO.setNationalityType(nationalityType);
		clientPO.setPostalCode(baseUpdateClientPostalET.getText().toString());
		clientPO.setUnit(baseUpdateClientUnitET.getText().toString());
		
		//update the client specified by the caller with the updated details (without redundant padded arguments) 
		if(baseUpdateClientNameET.getText().toString() != null){
			this.clientPO.setName(clientPO.getName());
		}
		// Copied back only for an empty or exactly 8-character original. A short original keeps
		// its stored value locally, and a longer one is sent as edited but not copied back.
		if(StringUtil.isNullOrEmpty(clientOriginalMobile) || clientOriginalMobile.length() == 8){
			this.clientPO.setMobile(clientPO.getMobile());
		}
		if(baseUpdateClientEmailET.getText().toString() != null){
			this.clientPO.setEmail(clientPO.getEmail());
		}
		if(preferredContact != null){
			this.clientPO.setPreferredContact(clientPO.getPreferredContact());
		}
		this.clientPO.setNationalityType(clientPO.getNationalityType());
		if(clientPO.getPostalCode() != null){
			this.clientPO.setPostalCode(clientPO.getPostalCode());
		}
		this.clientPO.setUnit(clientPO.getUnit());
		
		return clientPO;
	}
	
	/**
	 * Checks run in a fixed order and the first failure returns its message. The name, mobile and
	 * email failures also move focus to the offending field; the preferred-contact and
	 * email-format failures do not.
	 */
	private String validateUpdateClientInfo(){
		if(StringUtil.isNullOrEmpty(baseUpdateClientNameET.getText().toString())){
			focusTo(activity, baseUpdateClientNameET);
			return activity.getString(R.string.npm_clientManagement_addClientNameNotEntered);
		}
		String mobile = clientPO.getMobile();
		// Mobile is required only when the stored mobile was empty or exactly 8 characters. A
		// shorter stored mobile is locked and never checked here.
		if( (StringUtil.isNullOrEmpty(mobile) || mobile.length() == 8) &&
		StringUtil.isNullOrEmpty(baseUpdateClientMobileET.getText().toString())){
			focusTo(activity, baseUpdateClientMobileET);
			return activity.getString(R.string.npm_clientManagement_addClientMobileNotEntered);
		}
		String email = baseUpdateClientEmailET.getText().toString();
		if(baseUpdateClientPreferedEmailCB.isChecked() && 
		StringUtil.isNullOrEmpty(email)){
			focusTo(activity, baseUpdateClientEmailET);
			return activity.getString(R.string.npm_clientManagement_addClientEmailNotEntered);
		}
		if(!baseUpdateClientPreferedEmailCB.isChecked() && 
		!baseUpdateClientPreferedMobileCB.isChecked()){
			return activity.getString(R.string.npm_clientManagement_addClientNoPreferredContact);
		}
		// Format is checked only for a non-empty email, so an empty email passes when only mobile
		// contact is preferred.
		if(!StringUtil.isNullOrEmpty(email) && !StringUtil.isValidEmail(email)){
			return activity.getString(R.string.npm_clientManagement_addClientEmailNotValid);
		}
		return "";
	}
	
	protected void focusTo(NPMProjectInformationActivity activity, EditText editTextET){
		// The soft keyboard is forced visible only if the field actually took focus.
		boolean newFocus = editTextET.requestFocus();
		if (newFocus){
			activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	
	public void showInfo(){
		// Opened from the info icon. It shows the note explaining the mobile number rules.
		UIUtil.showHelpDialog(activity, activity.getString(R.string.info), activity.getString(R.string.npm_clientManagement_addClientMobileNote));
	}
}
