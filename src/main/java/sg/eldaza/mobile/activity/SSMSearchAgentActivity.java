/*
 * Lets the user search agents by the text in the search box and pick one from the results.
 * Searching and the list adapter come from FindAgentBaseActivity; this class supplies the layout,
 * the views and a simple section title. Picking a row returns that AgentPO to the calling activity
 * under the "AgentPO" extra with result code 1, then closes the screen.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AgentPO;

public class SSMSearchAgentActivity extends FindAgentBaseActivity implements AdapterView.OnItemClickListener {
	protected final static String PARAM_NAME = "name";
	protected final static String PARAM_MOBILE = "mobile";
	protected final static String PARAM_SSM_CAPABLE = "ssmCapable";

	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";
	protected static String ACTION_AGENT_CONNECT_FIND_AGENT_BY_MOBILE = "findAgentsByMobile";
	
	private EditText searchEditText;

	protected List<AgentPO> agentPOList;
	
	private final SSMSearchAgentActivity activity = this;
	private ListView listview;
	@Override
	void getParametersFromIntent() {
		
	}
	
	@Override
	int getRootLayout() {
		return R.layout.ssm_agent_search;
	}
	
	@Override
	void setViews() {
		super.setViews();
		searchEditText = (EditText) findViewById(R.id.editText_searchAgent);
		listview = (ListView) findViewById(R.id.listview_agents);
		listview.setOnItemClickListener(this);
		// adapter is the inherited field that super.search fills with results.
		listview.setAdapter(adapter);
	}
	
	/**
	 * Takes a View so it can be bound as a click handler.
	 */
	public void search(View v){
		// Remove keyboard after search
		UIUtil.removeKeyboard(this, searchEditText);
		// The keyboard is closed before the search starts; the two false flags are passed to the
		// inherited search unchanged.
		super.search(searchEditText.getText().toString(), listview, false, false);	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Intent intent = new Intent();
    	// The row's item is cast to AgentPO, so any other item type in the adapter would fail
    	// here.
    	intent.putExtra("AgentPO", (AgentPO) adapter.getItem(position));
    	setResult(1, intent);
    	finish();		
	}
	@Override
	BaseAdapter getTitleAdapter(String name) {
		agentTitleAdapter = new SimpleSectionTitleAdapter(this, name);
		return agentTitleAdapter;
	}
}
