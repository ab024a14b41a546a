/*
 * Shows an agent's exclusive listings in two parts: unsubmitted CEA forms fetched from the server
 * and placed in a "form" section of the layout's multi-section adapter, and submitted project
 * listings handed to ProjectListingsLayout. setViews sets the starting button state and starts the
 * first fetch; the response callback builds the adapters that the delete and action-bar handlers
 * need. The screen switches between normal, delete and action-bar modes by toggling the delete,
 * cancel, submit and action buttons. Deleting a form asks for confirmation, posts the form id,
 * then refetches the whole list and restores normal mode.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.MyExclusivesListAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.UnsubmittedCeaFormPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

@Deprecated()
public class MyExclusivesListActivity extends BaseActivity implements ProjectListingsInterface {
	/**
	 * Sent as the "action" parameter when fetching; the delete request uses its own action on the
	 * same endpoint.
	 */
	protected static String ACTION_AGENT_CONNECT_FIND_EXCLUSIVE_LISTING = "findProjectBasedExclusiveListingsByUserId";
	protected static final String PARAM_CEA_FORM_SUPPORT = "ceaFormSupport";
	protected static final String PARAM_APP_NAME = "appName";
	/**
	 * Key under which deleteExclusive sends the form id.
	 */
	private static final String PARAM_FORM_ID = "formId";

	private MultiSectionsAdapter adapter;
	private ProjectListingsLayout listingLayout;
	private TextView submitExclusive;
	private Button deleteButton;
	private Button deleteCancelButton;
	private Button actionButton;
	private ListView listView;
	private List<UnsubmittedCeaFormPO> unsubmittedCeaFormPoList = new ArrayList<>();
	private MyExclusivesListAdapter myExclusiveListAdapter;

	@Override
	void setViews() {
		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
		listingLayout.setShowDeleteListing(true);

		submitExclusive = (TextView) findViewById(R.id.button_submitExclusives);
		submitExclusive.setVisibility(View.VISIBLE);

		// Delete visible and cancel hidden is the normal-mode state that hideActionBar and the
		// delete callback restore.
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setVisibility(View.VISIBLE);

		deleteCancelButton = (Button) findViewById(R.id.button_cancel);
		deleteCancelButton.setVisibility(View.GONE);

		actionButton = (Button) findViewById(R.id.button_action);

		// The fetch starts as soon as the views exist, and the list stays empty until the response
		// arrives.
		retrieveExclusives();
	}

	private void retrieveExclusives() {
		// A fresh list on every fetch keeps a reload after a delete from appending to the old
		// entries.
		unsubmittedCeaFormPoList = new ArrayList<>();
		String restUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> requestParameterMap = populateRequestParameterMap();
		// Passed to the task as the result key; the callback reads the array stored under the same
		// name.
		String uniqueKeyToRetrieveResultMap = "unsubmittedExclusives";

		new SimpleRequestResponseTask(this, restUrl, requestParameterMap, uniqueKeyToRetrieveResultMap, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {
				// adapter and myExclusiveListAdapter are assigned only here. The delete and
				// action-bar handlers use them, so those handlers do nothing until a response has
				// arrived.
				adapter = listingLayout.getAdapter();
				JSONArray jsonArray = (JSONArray) jsonResponse.get("unsubmittedExclusives");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject innerObject=jsonArray.getJSONObject(i);

					// Each element is turned back into text and mapped by Jackson onto
					// UnsubmittedCeaFormPO; a malformed element throws out of handleResponse and
					// ends the loop there.
					UnsubmittedCeaFormPO unsubmittedCeaFormPo = getJacksonObjMapper().readValue(innerObject.toString(), UnsubmittedCeaFormPO.class);

					unsubmittedCeaFormPoList.add(unsubmittedCeaFormPo);
				}

				myExclusiveListAdapter = new MyExclusivesListAdapter(MyExclusivesListActivity.this, unsubmittedCeaFormPoList);
				// The forms go in under the section key "form" with a title row, so every reload
				// targets the same key.
				adapter.updateOrAddSection("form", new SimpleSectionTitleAdapter(MyExclusivesListActivity.this, getString(R.string.myExclusive_unsubmittedExclusives)), false, myExclusiveListAdapter);
				adapter.notifyDataSetChanged();

				// Submitted listings come from a second array in the same response and are drawn
				// by the layout under its own header.
				JSONArray jsonArrayProject = (JSONArray) jsonResponse.get("matchingProjectStreetListings2");
				listingLayout.setHeaderTitle(getString(R.string.myExclusive_submittedExclusives));
				listingLayout.handleProjectsDisplay(jsonArrayProject);
			}
		}).execute();
	}
	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_list;
	}
	
	@Override
	void getParametersFromIntent() {
	}

	public void goToMyExclusivesMenu(View view) {
		Intent i = new Intent(this, MyExclusivesMenuActivity.class);
		startActivity(i);
	}

	/**
	 * Sends only the find action and ceaFormSupport as the string "true".
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> requestParamMap = new HashMap<String, String>();
		requestParamMap.put("action", ACTION_AGENT_CONNECT_FIND_EXCLUSIVE_LISTING);
		requestParamMap.put(PARAM_CEA_FORM_SUPPORT, "true");

		return requestParamMap;
	}

	/**
	 * This method and the ProjectListingsInterface methods below it pass straight to
	 * listingLayout, which holds the selection, checkbox and sort state.
	 */
	@Override
	public void checkAllSectionsProjects(boolean isChecked) {
		listingLayout.checkAllSectionsProjects(isChecked);
	}

	@Override
	public void checkAllProjectsInSection(int selectedSectionType, boolean isChecked) {
		listingLayout.checkAllProjectsInSection(selectedSectionType, isChecked);
	}

	@Override
	public void addSelectedProject(ProjectPO projectPo) {
		listingLayout.addSelectedProject(projectPo);
	}

	@Override
	public void removeSelectedProject(ProjectPO projectPo) {
		listingLayout.removeSelectedProject(projectPo);
	}

	@Override
	public void checkSectionHeaderCheckBox(boolean isChecked, int sectionType) {
		listingLayout.checkSectionHeaderCheckBox(isChecked, sectionType);
	}

	@Override
	public void sort(int sortType) {
		listingLayout.sort(sortType);
	}

	/**
	 * Action-bar mode hides delete, cancel and submit and turns off the per-row delete controls;
	 * it returns early while the adapters are still null before the first response.
	 */
	public void showActionBar(View view) {
		if (adapter == null || myExclusiveListAdapter == null) {
			return;
		}
		listingLayout.showActionBar(true);
		deleteButton.setVisibility(View.GONE);
		deleteCancelButton.setVisibility(View.GONE);
		myExclusiveListAdapter.setShowDelete(false);
		submitExclusive.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Restores normal mode but leaves actionButton alone; showDelete hides that button, and
	 * showCancelDelete and the delete callback show it again.
	 */
	public void hideActionBar(View view) {
		hideActionButtons();
		deleteButton.setVisibility(View.VISIBLE);
		deleteCancelButton.setVisibility(View.GONE);
		submitExclusive.setVisibility(View.VISIBLE);
	}

	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	/**
	 * Passes null to the layout's exportPDF instead of the clicked view.
	 */
	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
	}

	/**
	 * In delete mode each row shows its delete control, and of the four toggled buttons only
	 * cancel stays visible.
	 */
	public void showDelete(View view) {
		if (adapter == null || myExclusiveListAdapter == null) {
			return;
		}
		myExclusiveListAdapter.setShowDelete(true);
		adapter.notifyDataSetChanged();

		deleteButton.setVisibility(View.GONE);
		deleteCancelButton.setVisibility(View.VISIBLE);
		submitExclusive.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
	}

	/**
	 * Leaves delete mode and shows again the four buttons that showDelete hid.
	 */
	public void showCancelDelete(View view) {
		myExclusiveListAdapter.setShowDelete(false);
		adapter.notifyDataSetChanged();

		deleteButton.setVisibility(View.VISIBLE);
		deleteCancelButton.setVisibility(View.GONE);
		submitExclusive.setVisibility(View.VISIBLE);

		actionButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Only OK sends the delete; Cancel has an empty listener, so the dialog just closes.
	 */
	public void showPromptToDeleteExclusive(final UnsubmittedCeaFormPO po) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage("Do you really want to delete?")
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteExclusive(po);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.show();
	}

	/**
	 * Posts to the same endpoint as the fetch, with action removeUnsubmittedExclusive and the form
	 * id; the reply must carry a message under "Success", or getString throws.
	 */
	private void deleteExclusive(UnsubmittedCeaFormPO po) {
		String restUrl = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> requestParameterMap = new HashMap<>();
		requestParameterMap.put("action", "removeUnsubmittedExclusive");
		requestParameterMap.put(PARAM_FORM_ID, po.getFormId());

		String uniqueKeyToRetrieveResultMap = "Success";

		new SimpleRequestResponseTask(this, restUrl, requestParameterMap, uniqueKeyToRetrieveResultMap, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject jsonResponse) throws Exception {
				String successMessage = jsonResponse.getString("Success");

				showAlertDialog(getString(R.string.app_name), successMessage);

				// After the message is shown, the list is fetched again instead of the row being
				// removed locally, and the buttons go back to normal mode.
				retrieveExclusives();
				hideActionButtons();
				hideActionButtons();
				deleteButton.setVisibility(View.VISIBLE);
				deleteCancelButton.setVisibility(View.GONE);
				submitExclusive.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
			}
		}).execute();
	}

	public void goToMyListings(View view) {
		Intent i = new Intent(this, MyListingProjectListingsActivity.class);
		startActivity(i);
	}

	/**
	 * Unlike goToMyListings, this stores the menu choice in shared static state before starting
	 * the next screen.
	 */
	public void goToMyCircleListings(View view) {
		GlobalVariables.currentMenu = "myCircleListings";

		Intent i = new Intent(this, MyCircleListingsProjectListingsActivity.class);
		startActivity(i);
	}
}
