/*
 * Shows the feedback screen and asks the server whether to offer the extra contact options.
 * setViews binds the three buttons to this activity's onClick and starts getFeedbackMsg. The
 * response handler then either shows the email and social views or hides them and recentres the
 * rate-us text. onClick tells the buttons apart by view id and launches an email chooser, the
 * store page from PackageUtil, or Constants.FACEBOOK_LINK.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Action value sent with the request in getFeedbackMsg.
	 */
	private static String ACTION_ADVERTISEMENT_LOAD_FEEDBACK = "loadFeedback";
	private Button emailUsButton, rateUsButton;
	private ImageView facebookButton;
	private TextView aboutUsTextView, rateUsTextView, facebookTextView;
	private LinearLayout rateUsLayout;
	/**
	 * Last value of the server's display key; set only by the response handler.
	 */
	private String displayMsg;

	@Override
	int getRootLayout() {
		return R.layout.feedback_layout;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		emailUsButton = (Button) findViewById(R.id.ButtonEmailUs);
		rateUsButton = (Button) findViewById(R.id.ButtonRateUs);
		facebookButton = (ImageView) findViewById(R.id.ButtonLikeUs);
		aboutUsTextView = (TextView) findViewById(R.id.TextViewAboutUs);
		rateUsTextView = (TextView) findViewById(R.id.TextViewLikeUs);
		facebookTextView = (TextView) findViewById(R.id.TextViewFacebook);
		rateUsLayout = (LinearLayout) findViewById(R.id.LinearLayoutRateUs);
		
		emailUsButton.setOnClickListener(this);
		rateUsButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);

		findViewById(R.id.imageView_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		getFeedbackMsg();
	}

	/**
	 * Posts action=loadFeedback to the loadSubscriptionPackages.mobile3 path under the base URL
	 * from PackageUtil, and handles the JSON reply in the callback below.
	 */
	private void getFeedbackMsg() {
		String url = PackageUtil.getBaseUrl(this)
				+ "/mobile/android/loadSubscriptionPackages.mobile3";
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_ADVERTISEMENT_LOAD_FEEDBACK);

		new SimpleRequestResponseTask(this, url, params, "display",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject response)
							throws Exception {
						// getString throws JSONException when display is missing or null, so the
						// handler stops before changing any view.
						displayMsg = response.getString("display");
						// Only the exact string Yes shows the extra views; any other value, such
						// as yes or No, takes the hiding branch. The rate-us button stays visible
						// either way.
						if ("Yes".equals(displayMsg)) {
							emailUsButton.setVisibility(View.VISIBLE);
							facebookButton.setVisibility(View.VISIBLE);
							aboutUsTextView.setVisibility(View.VISIBLE);
							facebookTextView.setVisibility(View.VISIBLE);							
						} else {
							emailUsButton.setVisibility(View.GONE);
							facebookButton.setVisibility(View.GONE);
							aboutUsTextView.setVisibility(View.GONE);
							facebookTextView.setVisibility(View.GONE);
							rateUsTextView.setText(R.string.feedback_likeOurApplication);
							// Padding is in pixels, so the 50 px top gap looks smaller on denser
							// screens.
							rateUsTextView.setPadding(0, 50, 0, 0);
							rateUsTextView.setGravity(Gravity.CENTER_HORIZONTAL);
							rateUsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
						}
					}
				}).execute();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ButtonEmailUs) {
			Intent intent2 = new Intent(Intent.ACTION_SEND);
			intent2.putExtra(Intent.EXTRA_EMAIL,
					new String[] { Constants.FEEDBACK_EMAIL });
			intent2.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
			// need this to prompts email client only
			intent2.setType("message/rfc822");
			// The chooser lists every app that accepts the send intent, titled for the user to
			// pick one.
			startActivity(Intent.createChooser(intent2, "Choose Email Client"));
		} else if (view.getId() == R.id.ButtonRateUs) {
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setData(Uri.parse(PackageUtil
					.getPlayStoreUrl(FeedbackActivity.this)));
			startActivity(intent2);
		} else if (view.getId() == R.id.ButtonLikeUs) {
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setData(Uri.parse(Constants.FACEBOOK_LINK));
			startActivity(intent2);
		}
	}
}
