/*
 * Reports how many agents match an exclusive listing and lets the user notify them over the
 * network or open an SMS choice dialog. The listing id, agent count, message and SMS text all come
 * from the intent extras. Send Now shows a confirm dialog with the count, and only OK posts the
 * notify request. The reply's SuccessSMS text is then shown in an alert.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SendAlertActivity extends BaseActivity implements View.OnClickListener {
	private TextView messageDescText;
	private TextView totalMatchedDescText;
	private Button sendButton;

	private ImageView helpImage;
	private ImageView smsImage;
	private String sms;

	private String exclusiveListingId;
	private String successMsg;

	/**
	 * Kept as text from the intent and reused in both the summary line and the confirm message.
	 */
	private String numAgentsNotified;

	private Runnable notifyRunnable;
	private String notifySuccessMessage;
	private String notifyErrorMsg;
	private String notifyNumAgentsNotified = null;
	private String notifySuccess = null;
	private String notifySuccessSMS = null;

	// Action constants
	private static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	private static String ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING = "notifyExclusiveListing";

	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();

		// setViews shows successMsg and numAgentsNotified, so these extras must be read before it
		// runs.
		exclusiveListingId = intent.getExtras().getString("exclusiveListingId");
		numAgentsNotified = intent.getExtras().getString("numAgentsNotified");
		successMsg = intent.getExtras().getString("Success");
		sms = intent.getExtras().getString("SuccessSMS");
	}

	@Override
	void setViews() {
		sendButton = (Button) findViewById(R.id.ButtonSendNow);
		sendButton.setOnClickListener(this);

		smsImage = (ImageView) findViewById(R.id.ImageViewSMS);
		smsImage.setOnClickListener(this);

		messageDescText = (TextView) findViewById(R.id.TextViewMessageDesc);
		totalMatchedDescText = (TextView) findViewById(R.id.TextViewTotalMatchedDesc);

		messageDescText.setText(successMsg);
		// A count of "3" gives "3 " followed by the localized suffix.
		String totalMatchedText = numAgentsNotified + " " + getString(R.string.searchResultListings_noSalesPersonsNotified);
		totalMatchedDescText.setText(totalMatchedText);
	}

	private void sendViaNetwork() {
		// The format string takes the count text as its argument.
		String message = String.format(getResources().getString(R.string.searchResultListings_totalAgentToSend), numAgentsNotified);

		new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// show loading and call the api
				notifyExclusiveListing();
			}

		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// dont do anything
			}

		}).show();
	}

	private void notifyExclusiveListing() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("action", ACTION_AGENT_CONNECT_NOTIFY_EXCLUSIVE_LISTING);
		postData.put(PARAM_LISTING_PROPERTY_ID, this.exclusiveListingId);

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, postData, "Success",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject response) throws Exception {

						// Each key is read with get, so a missing key throws JSONException out of
						// handleResponse; all three values are stored, but only the SMS text is
						// displayed.
						notifyNumAgentsNotified = response.get("numAgentsNotified").toString();
						notifySuccess = response.get("Success").toString();
						notifySuccessSMS = response.get("SuccessSMS").toString();
						showAlertDialog(getString(R.string.app_name), notifySuccessSMS);
					}
				});
		task.setLoadingTitleMessage(getString(R.string.app_name), getString(R.string.ssm_sendingMessage));
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// One listener serves both views, told apart by view id.
		if (v.getId() == R.id.ImageViewSMS) {
			// The adapter gets an empty first argument and the SMS text from the intent.
			SmsChoiceAdapter smsAdapter = new SmsChoiceAdapter(this, "", sms);
			final SimpleRowsDialog dialog = new SimpleRowsDialog(SendAlertActivity.this, null, smsAdapter);
			dialog.show();

		} else if (v.getId() == R.id.ButtonSendNow) {
			sendViaNetwork();
		}
	}

	@Override
	int getRootLayout() {
		return R.layout.send_alert_layout;
	}
}
