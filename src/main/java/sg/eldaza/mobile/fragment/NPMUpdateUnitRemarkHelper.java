/*
 * Shows a slide-in remarks panel for one unit inside a given container view, fetches that unit's
 * remarks from the server and renders them as coloured rows, and lets the user post a new remark.
 * The constructor binds the panel's views, creates the shared remarks list and then slides the
 * panel in, which starts the first load. Posting a remark sends an update request, and on success
 * clears the input and reloads the whole list from the server, so the screen always shows the
 * server's copy. Closing hides the keyboard, brings back the update popup and slides the panel
 * out.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import sg.eldaza.mobile.domain.MarketingCircleNewProjectProfilePO;
import sg.eldaza.mobile.domain.NewProjectClientPO;
import sg.eldaza.mobile.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.mobile.domain.NewProjectRemarksPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NPMUpdateUnitRemarkHelper {

	private View containerView;
	private NPMProjectInformationActivity activity;
	private NewProjectElevationPlanUnitPO unitPO;
	// For View Remarks Popup
	private RelativeLayout remarksContainer;
	private ScrollView remarksScrollView;
	private EditText addRemarkEditText;
	private TextView viewRemarksTitle;
	private TextView viewRemarksAddRemarkTV;
	private TextView viewRemarksClose;
	private List<NewProjectRemarksPO> remarksList;
	
	/**
	 * The order matters: views must be bound before the panel is shown, and the list must exist
	 * before the load's callback clears and refills it.
	 */
	public NPMUpdateUnitRemarkHelper(View containerView, NPMProjectInformationActivity activity, NewProjectElevationPlanUnitPO unitPO) {
		this.containerView = containerView;
		this.activity = activity;
		this.unitPO = unitPO;
		
		initRemarksPopUp();
		remarksList = new ArrayList<NewProjectRemarksPO>();
		doShowViewRemarksPopup();
	}
	
	// View Remarks ---------------------------------
	private void initRemarksPopUp()
	{
		// Every later lookup goes through this panel, so the panel id must exist inside the
		// container view or the next lines fail with a null pointer.
		remarksContainer = ((RelativeLayout) containerView.findViewById(R.id.relativeLayout_viewRemarksContent));
		remarksScrollView = (ScrollView) remarksContainer.findViewById(R.id.scrollView_remarks);
		addRemarkEditText = (EditText) remarksContainer.findViewById(R.id.editText_addRemark);
		viewRemarksTitle = (TextView) remarksContainer.findViewById(R.id.textView_remarkTitle);
		viewRemarksAddRemarkTV = (TextView) remarksContainer.findViewById(R.id.textView_addRemarks);
		viewRemarksClose = (TextView) remarksContainer.findViewById(R.id.textView_close);
		viewRemarksClose.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				closeViewRemarksPopUp();
			}
		});
		
		// Starts each panel session with an empty remark input.
		addRemarkEditText.setText("");
	}
	
	
	/**
	 * Reverses the opening: hides the keyboard first, then makes the update popup visible again,
	 * then slides this panel out and removes it from layout.
	 */
	private void closeViewRemarksPopUp()
	{
		UIUtil.hideKeyboard(activity);
		((RelativeLayout) containerView.findViewById(R.id.relativeLayout_updatePopup)).setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.makeOutAnimation(activity, true);
		a.setDuration(500);
		remarksContainer.startAnimation(a);
		remarksContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Requests the remarks for this unit of the activity's current project, asking for them as the
	 * current user by email; the response fills the shared list and redraws the rows.
	 */
	private void loadUnitRemarksData()
	{
		MarketingCircleNewProjectProfilePO myPDPO = activity.getProjectPO();
		
		Map<String, String> postDataParams = new HashMap<String, String>();
		postDataParams.put("action", "loadUnitRemarks");
		postDataParams.put("newProjectId", myPDPO.getEncryptedId());
		postDataParams.put("username", UserDao.getUserEmail(activity));
		postDataParams.put("unitId", unitPO.getId());
		
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		
		SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(activity, url, postDataParams, "remarks", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
			@Override
			public void handleResponse(JSONObject jsonObj) throws Exception {
				JSONArray remarksArray = (JSONArray) jsonObj.get("remarks");
				
				// The list is cleared before refilling so that a reload after posting replaces the
				// old rows instead of appending duplicates.
				remarksList.clear();
				for (int i = 0; i < remarksArray.length(); i++) {
		    		JSONObject remarksObj = remarksArray.getJSONObject(i);
		    		// Each JSON element is turned back into text and parsed by the activity's
		    		// Jackson mapper into a remark object.
		    		NewProjectRemarksPO remarksPO = activity.getJacksonObjMapper().readValue(remarksObj.toString(), NewProjectRemarksPO.class);
		    		remarksList.add(remarksPO);
		    	}

				populateRemarksList(remarksList);
			}
		});
		requestResponseTask.setCloseWhenError(false);
		requestResponseTask.execute(new Void[]{});
	}
	
	
	// View Remarks ---------------------------------
	private void doShowViewRemarksPopup()
	{
		RelativeLayout updatePopUp = ((RelativeLayout) containerView.findViewById(R.id.relativeLayout_updatePopup));
		
		Animation a = AnimationUtils.makeInAnimation(activity, false);
		a.setDuration(500);
		remarksContainer.startAnimation(a);
		remarksContainer.setVisibility(View.VISIBLE);
		
		loadUnitRemarksData();
		// The unit label is floor and stack joined by a dash, so floor "05" and stack "12" give
		// "05-12" in the title string.
		viewRemarksTitle.setText(activity.getString(R.string.npm_viewRemarksTitle, unitPO.getFloor() + "-" + unitPO.getStack()));
		// The add action is wired here rather than in the view setup, so it is set each time the
		// panel is shown.
		viewRemarksAddRemarkTV.setOnTouchListener(new OnTouchEffectInterface() {
			@Override
			public void doAction(View v) {
				addRemarks();
			}
		});
	}
	
	/**
	 * Posts the typed text as the unit's remark, sending whatever is in the box, including an
	 * empty string. The request uses the same endpoint as loading, told apart only by the action
	 * parameter.
	 */
	private void addRemarks()
	{
		String url = PackageUtil.getBaseUrl(activity) + "/mobile/ipad/loadNewProject.mobile4";
		
		String unitId = unitPO.getId();
		
		MarketingCircleNewProjectProfilePO myPDPO = activity.getProjectPO();
		
		Map<String, String> postDataParams = new HashMap<String, String>();
		postDataParams.put("action", "updateUnitInformation");
		postDataParams.put("newProjectId", myPDPO.getEncryptedId());
		postDataParams.put("username", UserDao.getUserEmail(activity));
		postDataParams.put("unitId", unitId);
		postDataParams.put("remarks", addRemarkEditText.getText().toString());
		
		// The catch covers only building and starting the task; the response handler runs later,
		// outside it.
		try {
			SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(activity, url, postDataParams, "newProjectPO", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface(){
				@Override
				public void handleResponse(JSONObject jsonObj) throws Exception {

					addRemarkEditText.setText("");
					// After a successful post the list is fetched again rather than updated
					// locally.
					loadUnitRemarksData();
				}
			});
			requestResponseTask.execute(new Void[] {});
		} catch (Exception ex) {
			Log.e("Error updating appointment status", ex.getMessage());
		}
	}
	
	/**
	 * Reads the "clients" array, maps each item to a client object, renders the remarks of the
	 * first one that passes the id check and stops; any exception is swallowed, leaving the rows
	 * as they were.
	 */
	private void handleAddRemarkResponse(JSONObject jsonObj)
	{
		try {
			JSONArray clientArray = (JSONArray) jsonObj.get("clients");

			for (int i = 0; i < clientArray.length(); i++) {
	    		JSONObject clientObj = clientArray.getJSONObject(i);
	    		NewProjectClientPO clientPO = activity.getJacksonObjMapper().readValue(clientObj.toString(), NewProjectClientPO.class);
	    		
	    		if (!clientPO.getId().equals(clientPO.getId())) {
	    			continue;
	    		}
	    		
	    		populateRemarksList(clientPO.getRemarks());
	    		break;
	    	}
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Rebuilds the rows from scratch: all old rows are removed, then one inflated row per remark
	 * is added in list order.
	 */
	private void populateRemarksList(List<NewProjectRemarksPO> remarksList)
	{
		LinearLayout linearLayoutRemarks = (LinearLayout) remarksContainer.findViewById(R.id.linearlayout_remarks);
		linearLayoutRemarks.removeAllViews();
		for (NewProjectRemarksPO remarksPO : remarksList) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate(R.layout.npm_remarks_row, null);
			TextView nameTV = (TextView) convertView.findViewById(R.id.textView_name);
			TextView datetimeTV = (TextView) convertView.findViewById(R.id.textView_datetime);
			TextView remarksTV = (TextView) convertView.findViewById(R.id.textView_remarks);
			nameTV.setText(remarksPO.getName());
			datetimeTV.setText(remarksPO.getDatePosted());
			remarksTV.setText(remarksPO.getRemark());
			
			// The stored colour has no leading hash, so "FF0000" becomes "#FF0000";
			// Color.parseColor throws IllegalArgumentException for anything that is not a valid
			// hex colour.
			nameTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			datetimeTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			remarksTV.setTextColor(Color.parseColor("#" + remarksPO.getColor()));
			
			linearLayoutRemarks.addView(convertView);
		}
		
		// Returns to the top after each rebuild so a fresh list is not shown part-way down.
		remarksScrollView.smoothScrollTo(0, 0);
	}
}
