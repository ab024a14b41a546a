/*
 * Shows the signed-in user's account page from one server request: user details, account-manager
 * contacts with email and call buttons, subscription badges, renewal or upgrade rows, and the
 * features of each subscription package. getMyAccountInformation sends the request, and its
 * callback passes the same JSON response to three handlers in turn, each filling its own container
 * in the my_account layout. handleUserInfoDisplay also starts a background download of the agent
 * photo into agentImage. Subscription colours become small round badges through
 * generateSubscriptionDrawable. Fields of the response are read with org.json, then mapped to
 * objects with Jackson or Gson.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionItemPO;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionPO;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionPackageFeaturePO;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAccountActivity extends BaseActivity {

	/**
	 * Fallback number for the call button when the accountManager entries hold no "tel" key.
	 */
	private static final String TEL_DEFAULT = "61234567";
	/**
	 * Fallback recipient for the email button when the accountManager entries hold no "email" key.
	 */
	private static final String EMAIL_DEFAULT = "service@contact.example";
	protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";
	/**
	 * Set in handleUserInfoDisplay before the photo download starts, and read later by
	 * DownloadImageTask.onPostExecute.
	 */
	private ImageView agentImage;

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		// The whole page is built from the server response, so the views only fill once the
		// request completes.
		getMyAccountInformation();
	}

	@Override
	int getRootLayout() {
		return R.layout.my_account;
	}

	private void getMyAccountInformation() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3";
		Map<String, String> params = populateRequestParameterMap();
		// The handlers run in this order on the same response. If one throws, such as on a missing
		// key, the handlers after it do not run.
		new SimpleRequestResponseTask(this, url, params, "userInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			public void handleResponse(JSONObject requestResult) throws Exception {
				MyAccountActivity.this.handleUserInfoDisplay(requestResult);
				handleUserSubscriptionInfo(requestResult);
				handlePackageInfo(requestResult);
			}
		}).execute();
	}

	/**
	 * Each entry of SubscriptionPackagesInfo becomes a header framed by two divider lines,
	 * followed by one text row per subfeature. For example, a package with three subfeatures adds
	 * two dividers, one header and three content rows.
	 */
	private void handlePackageInfo(JSONObject requestResult) throws IOException, JsonParseException,
			JsonMappingException, JSONException {
		JSONArray packages = (JSONArray) requestResult.get("SubscriptionPackagesInfo");
		LinearLayout packageInfoLayout = (LinearLayout) findViewById(R.id.linearlayout_packageInfo);
		// getDimension returns pixels as a float, and each view builder truncates it to int for
		// padding.
		float paddingFloat = getResources().getDimension(R.dimen.myaccount_packageInfoPadding);

		for (int i = 0; i < packages.length(); i++) {
			JSONObject currJson = packages.getJSONObject(i);
			MobileHomeReportSubscriptionPackageFeaturePO feature = getJacksonObjMapper().readValue(currJson.toString(),
					MobileHomeReportSubscriptionPackageFeaturePO.class);
			packageInfoLayout.addView(getDividerView());
			TextView header = createHeaderTextView(feature.getDescription(), paddingFloat);
			packageInfoLayout.addView(header);
			packageInfoLayout.addView(getDividerView());

			for (String subFeature : feature.getSubfeatures()) {
				TextView content = createContentTextView(subFeature, paddingFloat);
				packageInfoLayout.addView(content);
			}
		}
	}

	/**
	 * Full-width white text on the section-title background, padded equally on all four sides.
	 */
	private TextView createHeaderTextView(String headerTitle, float paddingFloat) {
		TextView header = new TextView(this);
		header.setText(headerTitle);
		header.setTextColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(headerParam);
		int padding = (int) paddingFloat;
		header.setPadding(padding, padding, padding, padding);
		header.setBackgroundColor(getResources().getColor(R.color.sectionTitle_background));
		return header;
	}
	
	/**
	 * A full-width line one pixel tall, used to separate package sections.
	 */
	private View getDividerView() {
		View divider = new View(this);
		LinearLayout.LayoutParams dividerParamsd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setBackgroundColor(getResources().getColor(R.color.listViewBackground_blue));
		divider.setLayoutParams(dividerParamsd);
		return divider;
	}
	
	private TextView createContentTextView(String contentTitle, float paddingFloat){
		TextView content = new TextView(this);
		content.setText(contentTitle);
		content.setTextColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = (int) paddingFloat;
		content.setPadding(padding, padding, padding, padding);
		content.setLayoutParams(contentParams);
		
		return content;
	}

	/**
	 * Gson fills these private fields by reflection from JSON keys with the same names. Only
	 * subscriptionDesc and color are read here.
	 */
	private class SubscriptionPo {
		private String subscriptionType;
		private String subscriptionDesc;
		private String color;
	}

	/**
	 * Builds the account-manager rows and wires the contact buttons. It then lays out the
	 * subscription badges and, if the SubscriptionInfo items list is not empty, one renewal row
	 * per item.
	 */
	@SuppressWarnings("unchecked")
	private void handleUserSubscriptionInfo(JSONObject requestResult) throws IOException, JsonParseException,
			JsonMappingException, JSONException {
		JSONArray accountManagers = (JSONArray) requestResult.get("accountManager");

		LinearLayout accountInformationLayout = (LinearLayout) findViewById(R.id.viewGroup_accountManagerDetail);

		String email = EMAIL_DEFAULT;
		String tel = TEL_DEFAULT;

		for (int i = 0; i < accountManagers.length(); i++) {
			JSONObject accountManager = accountManagers.getJSONObject(i);
			KeyValueMap obj = getJacksonObjMapper().readValue(accountManager.toString(), KeyValueMap.class);

			TextView text = new TextView(this);
			text.setText(obj.getKey() + ": " + obj.getValue());
			text.setTextColor(getResources().getColor(R.color.white));
			accountInformationLayout.addView(text);

			// Keys match without regard to case. If several entries share a key, the last one
			// wins.
			if (obj.getKey().equalsIgnoreCase("email")) {
				email = obj.getValue().toString();
			}

			if (obj.getKey().equalsIgnoreCase("tel")) {
				tel = obj.getValue().toString();
			}
		}

		// The email variable is reassigned in the loop, so the listener needs an effectively final
		// copy to capture.
		final String emailFinal = email;
		findViewById(R.id.imageView_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View myaccount_imageView_email) {
				email(emailFinal);
			}
		});

		findViewById(R.id.imageView_call).setOnClickListener(new CallOnClickListener(this, tel));

		TextView subscriptionTextView = null;
		LinearLayout subscriptionBox1 = (LinearLayout) findViewById(R.id.viewGroup_subscriptionTypes1);
		LinearLayout subscriptionBox2 = (LinearLayout) findViewById(R.id.viewGroup_subscriptionTypes2);

		List<SubscriptionPo> subscriptionTypes = new Gson().fromJson(requestResult.get("Subscriptions").toString(),
				new TypeToken<List<SubscriptionPo>>() {
				}.getType());

		if (subscriptionTypes != null && subscriptionTypes.size() != 0) {
			for (int i = 0; i < subscriptionTypes.size(); i++) {
				SubscriptionPo sub = subscriptionTypes.get(i);
				subscriptionTextView = new TextView(this);


				// Each badge is 150dp wide, converted to pixels so it has the same physical size
				// on any screen density.
				int width = (int) UIUtil.getPxFromDp(this, (float) 150.0);
				subscriptionTextView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Spaces pad the description so it does not touch the badge icon or the next badge
				// in the row.
				subscriptionTextView.setText("\u0020" + sub.subscriptionDesc + "\u0020\u0020");
				subscriptionTextView.setTextColor(getResources().getColor(R.color.white));
				subscriptionTextView.setCompoundDrawablesWithIntrinsicBounds(generateSubscriptionDrawable(sub.color),
						null, null, null);

				// only the first four types are shown, two per row
				if (i <= 1) {
					subscriptionBox1.addView(subscriptionTextView);
				} else if (i <= 3) {
					subscriptionBox2.addView(subscriptionTextView);
				}

			}
		}

		String subscriptionInfoString = requestResult.get("SubscriptionInfo").toString();

		MobileHomeReportSubscriptionPO subscriptionInfo = getJacksonObjMapper().readValue(subscriptionInfoString,
				MobileHomeReportSubscriptionPO.class);

		final List<MobileHomeReportSubscriptionItemPO> subscriptionItems = subscriptionInfo.getItems();

		// With no items, the method returns before the renewal section gets any rows. Everything
		// above it has already been built.
		if (subscriptionItems == null || subscriptionItems.size() == 0) {
			return;
		}

		LinearLayout renewalItemsBox = (LinearLayout) findViewById(R.id.viewGroup_renewalInfo);
		for (final MobileHomeReportSubscriptionItemPO po : subscriptionItems) {
			View row = View.inflate(this, R.layout.my_account_row_subscription_type, null);
			((ImageView) row.findViewById(R.id.imageView_subscriptionTypeIcon))
					.setImageDrawable(generateSubscriptionDrawable(po.getColor()));
			((TextView) row.findViewById(R.id.textView_subscriptionTypeDesc)).setText(po
					.getSubscriptionTypeDescription());

			TextView subscriptionTypeAction = ((TextView) row.findViewById(R.id.textView_subscriptionTypeAction));
			// For example, isRenewal "yes" and amount "$200" give "Renew at $200". An unrecognised
			// isRenewal gives just "$200".
			subscriptionTypeAction.setText(getPrefix(po.getIsRenewal()) + po.getAmount());
			// An amount of "call" makes the action dial the same number as the call button. Any
			// other amount opens the item's URL, and does nothing when the URL is null or empty.
			if (po.getAmount().equalsIgnoreCase("call")) {
				subscriptionTypeAction.setOnClickListener(new CallOnClickListener(this, tel));
			} else {
				subscriptionTypeAction.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!StringUtil.isNullOrEmpty(po.getUrl())) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(po.getUrl()));
							startActivity(i);
						} 
					}

				});
			}

			renewalItemsBox.addView(row);
		}
	}

	/**
	 * Matching ignores case: "true" or "yes" gives "Renew at ", "false" or "no" gives "Upgrade at
	 * ", and null, empty or any other value gives an empty prefix.
	 */
	private String getPrefix(String isRenewal) {
		if (StringUtil.isNullOrEmpty(isRenewal)) {
			return "";
		}

		if (isRenewal.equalsIgnoreCase("true") || isRenewal.equalsIgnoreCase("yes")) {
			return "Renew at ";
		} else if (isRenewal.equalsIgnoreCase("false") || isRenewal.equalsIgnoreCase("no")) {
			return "Upgrade at ";
		}

		return "";
	}

	/**
	 * Adds one "key: value" row per userInfo entry, with vertical margins from the
	 * myaccount_padding dimension. It then starts the agent photo download for the current user
	 * id.
	 */
	private void handleUserInfoDisplay(JSONObject requestResult) throws IOException, JsonParseException,
			JsonMappingException, JSONException {
		JSONArray userInfos = (JSONArray) requestResult.get("userInfo");
		LinearLayout accountInformationLayout = (LinearLayout) findViewById(R.id.LinearLayout_AccountInformation);
		float padding = getResources().getDimension(R.dimen.myaccount_padding);

		for (int i = 0; i < userInfos.length(); i++) {
			JSONObject currUserInfo = userInfos.getJSONObject(i);
			KeyValueMap obj = getJacksonObjMapper().readValue(currUserInfo.toString(), KeyValueMap.class);

			TextView text = new TextView(this);
			text.setText(obj.getKey() + ": " + obj.getValue());
			text.setTextColor(getResources().getColor(R.color.white));

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int paddingInt = (int) padding;
			param.setMargins(0, paddingInt, 0, paddingInt);
			text.setLayoutParams(param);
			accountInformationLayout.addView(text);
		}

		// The view must be assigned before the task runs, because onPostExecute writes into it.
		agentImage = (ImageView) findViewById(R.id.imageview_agentPhoto);
		String url = PackageUtil.getBaseUrl(this) + "/mobile/iphone/photo.mobile3?type=A&userid="
				+ UserDao.getUserId(this);
		new DownloadImageTask().execute(url);
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES);
		return params;
	}

	/**
	 * The rfc822 type limits the chooser to email-capable apps, and the recipient, together with a
	 * fixed "Feedback" subject, fills the draft.
	 */
	public void email(String emailAdd) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] recipients = new String[] { emailAdd, };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
		emailIntent.setType("message/rfc822");
		startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
	}

	/**
	 * Fetches the bitmap off the main thread. onPostExecute then runs on the main thread, where it
	 * may touch views.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			return ImageUtil.getBitmapFromURL(urls[0]);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			agentImage.setImageBitmap(result);
		}
	}

	/**
	 * Returns null for an empty colour, so the badge has no icon. Otherwise it draws a 16dp square
	 * whose corner radius is half its side, which makes a circle. The colour arrives without '#':
	 * "FF8800" becomes "#FF8800". Color.parseColor throws IllegalArgumentException on text it
	 * cannot parse.
	 */
	private Drawable generateSubscriptionDrawable(String colorString) {
		if (StringUtil.isNullOrEmpty(colorString)) {
			return null;
		}

		GradientDrawable drawable = new GradientDrawable();
		int pixels = (int) UIUtil.getPxFromDp(this, (float) 16.0);
		drawable.setSize(pixels, pixels);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(Color.parseColor("#" + colorString));
		drawable.setCornerRadius(pixels / 2);
		// A mutated copy from the constant state gives each badge its own drawable state instead
		// of a shared one.
		return drawable.getConstantState().newDrawable().mutate();
	}
}
