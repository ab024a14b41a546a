/*
 * Shows a popup over a blurred background that lists one client's remarks and lets the user post a
 * new one. The constructor must call initRemarksPopUp before showViewRemarks, because the view
 * fields the popup uses are looked up there. Opening the popup hides the main content view and
 * fills the list from the client object. Tapping the add label sends an addClientRemarks request,
 * and when it answers, a second request reloads the remarks, stores them on the client object and
 * redraws the list. Closing hides the keyboard and brings the main content back.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.NPMProjectInformationActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.OnTouchEffectInterface;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectRemarksPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class UpdateClientRemarkHelper {
	private View containerView;
	private NPMProjectInformationActivity activity;
	private NPMBaseFragment fragment;
	private Bitmap blurBitMap;
	private RelativeLayout remarksContainer;
	private ScrollView remarksScrollView;
	private EditText addRemarkEditText;
	private TextView viewRemarksTitle;
	private TextView viewRemarksAddRemarkTV;
	private TextView viewRemarksClose;
	private NewProjectClientPO clientPO;

	/**
	 * Every view is found under containerView, which must hold both the remarks container and the
	 * main content layout.
	 */
	public UpdateClientRemarkHelper(View containerView, NPMBaseFragment fragment, NPMProjectInformationActivity activity, NewProjectClientPO clientPO, Bitmap blurBitMap) {
		this.containerView = containerView;
		this.fragment = fragment;
		this.activity = activity;
		this.blurBitMap = blurBitMap;
		this.clientPO = clientPO;
		initRemarksPopUp();
		showViewRemarks();
	}

	private void initRemarksPopUp() {
		remarksContainer = (RelativeLayout) containerView.findViewById(R.id.relativeLayout_viewRemarksContent);
		remarksScrollView = (ScrollView) remarksContainer.findViewById(R.id.scrollView_remarks);

		addRemarkEditText = (EditText) remarksContainer.findViewById(R.id.editText_addRemark);

		viewRemarksTitle = (TextView) remarksContainer.findViewById(R.id.textView_remarkTitle);
		viewRemarksAddRemarkTV = (TextView) remarksContainer.findViewById(R.id.textView_addRemarks);

		viewRemarksClose = (TextView) remarksContainer.findViewById(R.id.textView_close);
		// Closing only changes visibility, so the remarks container and its listeners stay in
		// place and can be shown again.
		viewRemarksClose.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View containerView) {
				closeViewRemarksPopUp();
			}
		});

		// Clears any rows left from an earlier showing before the list is filled.
		LinearLayout remarkLayout = (LinearLayout) remarksContainer.findViewById(R.id.linearlayout_remarks);
		remarkLayout.removeAllViews();

	}

	private void closeViewRemarksPopUp() {
		UIUtil.hideKeyboard(activity);
		containerView.findViewById(R.id.relativelayout_content).setVisibility(View.VISIBLE);
		remarksContainer.setVisibility(View.GONE);
	}

	private void showViewRemarks() {
		doShowViewRemarksPopup();
	}

	private void doShowViewRemarksPopup() {
		containerView.findViewById(R.id.relativelayout_content).setVisibility(View.GONE);
		remarksContainer.setVisibility(View.VISIBLE);
		// The blurred bitmap passed to the constructor becomes the background of the whole popup.
		remarksContainer.setBackgroundDrawable(new BitmapDrawable(blurBitMap));

		populateRemarksList(clientPO.getRemarks());
		viewRemarksTitle.setText(activity.getString(R.string.npm_clientManagement_viewRemarksTitle, clientPO.getName()));
		viewRemarksAddRemarkTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				addRemarks();
			}
		});
	}

	/**
	 * The typed text is copied into the parameters before the field is cleared, so the request
	 * carries what was typed; the response body is never read and only triggers the reload.
	 */
	private void addRemarks() {
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> urlParameters = new HashMap<String, String>();
		urlParameters.put("action", "addClientRemarks");
		urlParameters.put("newProjectId", activity.getProjectPO().getEncryptedId());
		urlParameters.put("username", UserDao.getUserEmail(activity));
		urlParameters.put("remarks", addRemarkEditText.getText().toString());
		urlParameters.put("clientId", clientPO.getId());
		addRemarkEditText.setText("");
		SimpleRequestResponseTask addRemarkTask = new SimpleRequestResponseTask(activity, url, urlParameters, "clients", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject JSONObject) throws Exception {
				handleAddRemarkResponse(JSONObject);
			}
		});
		addRemarkTask.execute();
	}

	/**
	 * Any exception while starting the reload is caught and dropped, which leaves the current list
	 * on screen.
	 */
	private void handleAddRemarkResponse(JSONObject JSONObject) {
		try {
			loadClientRemarks();
		} catch (Exception e) {
		}
	}

	private void loadClientRemarks() {
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		Map<String, String> urlParameters = new HashMap<String, String>();
		urlParameters.put("action", "loadClientRemarks");
		urlParameters.put("newProjectId", activity.getProjectPO().getEncryptedId());
		urlParameters.put("username", UserDao.getUserEmail(activity));
		urlParameters.put("clientId", clientPO.getId());
		SimpleRequestResponseTask loadRemarkTask = new SimpleRequestResponseTask(activity, url, urlParameters, "remarks", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonObject) throws Exception {
				// Expects a "remarks" key that holds an array; org.json's get throws JSONException
				// if the key is missing, and a non-array value fails the cast, and both pass out
				// of handleResponse.
				JSONArray remarkArray = (JSONArray) jsonObject.get("remarks");
				List<NewProjectRemarksPO> remarkList = new ArrayList<NewProjectRemarksPO>();
				for (int i = 0; i < remarkArray.length(); i++) {
					JSONObject remarkObject = remarkArray.getJSONObject(i);
					// Each element is turned back into JSON text and mapped by the activity's
					// Jackson mapper into a remark object, keeping the server's order.
					remarkList.add(activity.getJacksonObjMapper().readValue(remarkObject.toString(), NewProjectRemarksPO.class));

				}

				// Storing the list on the client object keeps it in step with what is drawn, since
				// the populate call reads it back from there.
				clientPO.setRemarks(remarkList);
				populateRemarksList(clientPO.getRemarks());
			}
		});
		loadRemarkTask.execute();
	}

	/**
	 * Rebuilds the list from scratch with one inflated row per remark; a null list throws at the
	 * loop.
	 */
	private void populateRemarksList(List<NewProjectRemarksPO> remarksList) {
		LinearLayout remarkLayout = (LinearLayout) remarksContainer.findViewById(R.id.linearlayout_remarks);
		remarkLayout.removeAllViews();

		for (NewProjectRemarksPO remarksPO : remarksList) {
			Log.e("Remarks :: ", remarksPO.getDatePosted() + "    " + remarksPO.getRemark());
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.npm_client_management_view_remarks_row, null);
			TextView nameTV = (TextView) view.findViewById(R.id.textView_name);
			TextView datetimeTV = (TextView) view.findViewById(R.id.textView_datetime);
			TextView remarkTV = (TextView) view.findViewById(R.id.textView_remarks);

			nameTV.setText(remarksPO.getName());
			datetimeTV.setText(remarksPO.getDatePosted());
			remarkTV.setText(remarksPO.getRemark());

			// The color field is hex without a leading '#', so "FF0000" becomes "#FF0000"; a value
			// Color.parseColor cannot read throws IllegalArgumentException.
			nameTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			datetimeTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			remarkTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			remarkLayout.addView(view);
		}
		// Scrolls back to the first row after every rebuild.
		remarksScrollView.smoothScrollTo(0, 0);
	}
}
