/*
 * Shows a list screen from the search_result_by_agent layout, whose ListView is bound to a
 * MultiSectionsAdapter built with this activity and 100. It reads no intent parameters.
 */
package sg.eldaza.mobile.activity;

import android.widget.ListView;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;

public class SearchResultAgentActivity extends BaseActivity {
	
	private ListView listView;
	private MultiSectionsAdapter adapter;

	@Override
	void setViews() {
		
		listView = (ListView) findViewById(R.id.listview_listings);
		adapter = new MultiSectionsAdapter(this, 100);
		listView.setAdapter(adapter);
	}

	@Override
	void getParametersFromIntent() {}

	@Override
	int getRootLayout() {
		return  R.layout.search_result_by_agent;
	}

}
