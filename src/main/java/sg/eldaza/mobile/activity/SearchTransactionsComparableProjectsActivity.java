/*
 * Lists comparable projects passed in as a JSON array string in the "comparableProject" extra,
 * without any network request. loadProject hides the sales and rental transaction links, retitles
 * the title bar, turns each array element into a ProjectPO and stores the list in transactionsMap
 * before calling handleProjectResult(true). Tapping a project opens
 * ComparableTransactionFromProjectActivity for it.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.ProjectPO;

public class SearchTransactionsComparableProjectsActivity extends SearchTransactionsResultProjectsActivity implements AdapterView.OnItemClickListener {

	private String data;

	@Override
	void getParametersFromIntent() {
		// get comparableProject from intent and list it
		Intent intent = getIntent();
		data = intent.getStringExtra("comparableProject");

	}

	@Override
	void loadProject() {
		viewSalesTransactionsTV.setVisibility(View.GONE);
		viewRentalTransactionsTV.setVisibility(View.GONE);
		t2.setTitle(getString(R.string.searchresultsalestransactionsinfo_comparableProjects));
		try {
			//load projects as a list here
			JsonNode root = getJacksonObjMapper().readTree(data); 
			List<ProjectPO> projectPOList = new ArrayList<ProjectPO>();
			for (int i = 0; i < root.size(); i++) {
				projectPOList.add(getJacksonObjMapper().readValue(root.get(i), ProjectPO.class));
			}
			// The section key carries the count; three projects give the projects label followed
			// by " (3)".
			transactionsMap.put(getString(R.string.projects) + " (" + projectPOList.size() + ")", projectPOList);
			handleProjectResult(true);
		} catch (IOException e) {
			// A parse or mapping failure goes to ExceptionHandler, and handleProjectResult is not
			// reached.
			new ExceptionHandler(this, e).run();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (adapter.getItem(position) instanceof ProjectPO) {
			// retrieve the ProjectPO
			ProjectPO obj = (ProjectPO) adapter.getItem(position);
			Intent intent = new Intent(SearchTransactionsComparableProjectsActivity.this, ComparableTransactionFromProjectActivity.class);
			intent.putExtra("ProjectPO", obj);
			startActivity(intent);
		}

	}

}
