/*
 * Shows one titled section of extra information taken from a JSON string in the "extraInfo" extra.
 * setViews sets the title bar from the "title" extra and attaches a MultiSectionsAdapter to the
 * list. It then parses the JSON and adds a single section under that title, with a light blue
 * section heading and rows from GeneralInfoExtraInfoAdapter over the parsed tree.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.widget.ListView;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.GeneralInfoExtraInfoAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.component.TitleBar2;

public class SearchTransactionsGeneralExtraInfoActivity extends BaseActivity {

	private MultiSectionsAdapter multiAdapter;
	String data;
	String title;
	private TitleBar2 t2;


	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		 data = intent.getExtras().getString(
				"extraInfo");
		 title = intent.getExtras().getString(
				"title");
	}

	@Override
	void setViews() {
		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		t2.setTitle(getIntent().getStringExtra("title"));
		
		ListView resultListView = (ListView) findViewById(R.id.listView_result);
		resultListView.setAdapter(multiAdapter = new MultiSectionsAdapter(this, 100));
		
		// Any exception here, including unparsable JSON, goes to ExceptionHandler, and the section
		// is not added.
		try {
			JsonNode root = getJacksonObjMapper().readTree(data);
			multiAdapter.updateOrAddSection(
					title,
					new SimpleSectionTitleAdapter(this, title, R.layout.simple_section_title_light_blue),
					false,
					new GeneralInfoExtraInfoAdapter(this, root));
			multiAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}

	}

	@Override
	int getRootLayout() {
		return R.layout.search_transactions_general_extra_info;
	}

}
