/*
 * Shows a home inspection for one shortlist and client, with a checklist tab and a photo upload
 * tab. onCreate reads both ids from the launching intent, starts a server request and builds the
 * two fragments. When the reply arrives, the inspection is decoded, handed to both fragments, and
 * the checklist is placed in the content container. The tab handlers then swap which fragment
 * fills that container and recolour the tab bar, and the remove-image button passes its clicks to
 * the photo fragment.
 */
package sg.eldaza.mobile.activity;

import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.InspectionPO;
import sg.eldaza.mobile.fragment.HomeInspectionChecklistFragment;
import sg.eldaza.mobile.fragment.HomeInspectionPhotoUploadFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class HomeInspectionActivity extends BaseActivity {

	/**
	 * Tab modes given to updateTab to choose which tab is highlighted and whether remove-image is
	 * shown.
	 */
	private static final int MODE_INSPECTION = 1;
	private static final int MODE_UPLOAD_PHOTO = 2;

	private String shortlistId;
	private String clientUserId;
	private HomeInspectionChecklistFragment checklistFragment;
	private HomeInspectionPhotoUploadFragment photoUploadFragment;
	/**
	 * Reassigned on every swap and committed at once, so it only ever holds the latest
	 * transaction.
	 */
	private FragmentTransaction fragmentTransaction;

	public String getShortlistId() {
		return shortlistId;
	}

	public void setShortlistId(String shortlistId) {
		this.shortlistId = shortlistId;
	}

	public String getclientUserId() {
		return clientUserId;
	}

	public void setclientUserId(String clientId) {
		this.clientUserId = clientId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_inspection);

		// Either extra is null if the intent lacks it, and the value is sent to the server
		// unchanged.
		shortlistId = getIntent().getStringExtra("shortlistId");
		clientUserId = getIntent().getStringExtra("clientUserId");

		// The response handler uses both fragment fields, which are only assigned below, so the
		// handler must run after onCreate has returned.
		loadInspection(shortlistId, clientUserId);

		checklistFragment = HomeInspectionChecklistFragment.newInstance();
		photoUploadFragment = HomeInspectionPhotoUploadFragment.newInstance();

		// Clicking puts the photo fragment into its delete screen.
		findViewById(R.id.removeImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				photoUploadFragment.updateDeleteScreen(true);
			}
		});
	}

	/**
	 * Public so other code can show or hide the button; a later updateTab call overrides it.
	 */
	public void showRemoveImage(boolean show) {
		findViewById(R.id.removeImage).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void loadInspection(final String shortlistId, final String clientUserId) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadHomeInspection");
		parameters.put("shortlistId", shortlistId);
		parameters.put("clientUserId", clientUserId);

		// Posts action loadHomeInspection with both ids to the consumer-servicing endpoint, and
		// names "result" as the key expected in the reply.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.consumerServicing, parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject jsonObj) throws Exception {
				// The "result" value is a JSON string that Gson decodes. Both fragments receive
				// this same object, so a change made through one is visible to the other.
				InspectionPO inspectionPO = new Gson().fromJson(jsonObj.getString("result"), InspectionPO.class);

				checklistFragment.setShortlistId(shortlistId);
				checklistFragment.setClientId(clientUserId);
				checklistFragment.setInspectionPO(inspectionPO);
				photoUploadFragment.setInspectionPO(inspectionPO);

				// The container stays empty until the data has loaded, and only then is the
				// checklist shown first.
				fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.homeInspectionContent, checklistFragment);
				fragmentTransaction.commit();
			}
		});

		// The options are set by chained calls that return the task, and execute then starts it.
		task.setCheckResponse(true).setCloseWhenError(false).execute();
	}

	public void switchToInspectionTab(View view) {
		updateTab(MODE_INSPECTION);

		fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.homeInspectionContent, checklistFragment);
		fragmentTransaction.commit();
	}

	public void switchToUploadPhotoTab(View view) {
		updateTab(MODE_UPLOAD_PHOTO);

		fragmentTransaction = getFragmentManager().beginTransaction();
		// The ids are pushed to the photo fragment on each switch rather than when the data loads.
		photoUploadFragment.setClientUserId(clientUserId);
		photoUploadFragment.setShortlistId(shortlistId);
		fragmentTransaction.replace(R.id.homeInspectionContent, photoUploadFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Example: MODE_UPLOAD_PHOTO gives the photo tab white text on the hyperlink colour, gives the
	 * checklist tab hyperlink text on neutral5, and shows remove-image.
	 */
	private void updateTab(int mode) {
		((TextView) findViewById(R.id.checklistText)).setTextColor(getResources().getColorStateList(mode == MODE_INSPECTION ? R.drawable.button_white_text : R.drawable.button_hyperlink_text));
		findViewById(R.id.checklistButton).setBackgroundColor(mode == MODE_INSPECTION ? getResources().getColor(R.color.hyperlink) : getResources().getColor(R.color.neutral5));

		((TextView) findViewById(R.id.photoText)).setTextColor(getResources().getColorStateList(mode == MODE_UPLOAD_PHOTO ? R.drawable.button_white_text : R.drawable.button_hyperlink_text));
		findViewById(R.id.photoButton).setBackgroundColor(mode == MODE_UPLOAD_PHOTO ? getResources().getColor(R.color.hyperlink) : getResources().getColor(R.color.neutral5));

		findViewById(R.id.removeImage).setVisibility(mode == MODE_UPLOAD_PHOTO ? View.VISIBLE : View.GONE);
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	@Override
	int getRootLayout() {
		return R.layout.home_inspection;
	}

	@Override
	void setViews() {
	}

	@Override
	void getParametersFromIntent() {
	}
	
	
}
