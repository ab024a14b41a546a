package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Picks SSM-capable agents by name or mobile. Tapping a result selects or deselects it; Done
 * then acts on the selection according to the "function" extra:
 * <ul>
 * <li>Constants.SSM_NEW_CHAT_FUNCTION_NEW_CHAT: one agent opens a one-to-one chat (the stored
 * conversation when there is one); several agents create a group chat first.</li>
 * <li>Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER: the agents are added to the conversation given
 * as "conversationId" (when there is one) and handed back as "agentsToAdd", a HashMap keyed by
 * user id, with RESULT_OK.</li>
 * </ul>
 */
public class SSMNewChatActivity extends FindAgentBaseActivity implements AdapterView.OnItemClickListener {

	protected static final String ACTION_ADD_AGENTS_TO_CONVERSATION = "addAgentsToConversation";
	protected static final String PARAM_CONVERSATION_ID = "conversationId";
	protected static final String PARAM_USER_ID = "userId";
	protected static final String PARAM_USER_ID_LIST = "userIds";

	private static final int REQUEST_NEW_GROUP_CHAT = 1;

	private String function;
	private String conversationId;

	private EditText searchEditText;
	private ListView listview;
	private TextView selectedAgentsTextView;

	/**
	 * Selected agents keyed by user id, in the order they were picked.
	 */
	private final LinkedHashMap<String, AgentPO> selectedAgents = new LinkedHashMap<String, AgentPO>();

	@Override
	int getRootLayout() {
		return R.layout.ssm_new_chat;
	}

	@Override
	void getParametersFromIntent() {
		function = getIntent().getStringExtra("function");
		conversationId = getIntent().getStringExtra(PARAM_CONVERSATION_ID);
	}

	private boolean isAddMember() {
		return Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER.equals(function);
	}

	@Override
	void setViews() {
		super.setViews();
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = (TextView) findViewById(R.id.textView_title);
		title.setText(isAddMember() ? getString(R.string.ssm_addMembers) : getString(R.string.ssm_newChat));

		searchEditText = (EditText) findViewById(R.id.editText_searchAgent);
		listview = (ListView) findViewById(R.id.listview_agents);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
		selectedAgentsTextView = (TextView) findViewById(R.id.textView_selectedAgents);
		refreshSelectedAgents();

		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.removeKeyboard(SSMNewChatActivity.this, searchEditText);
				search(searchEditText.getText().toString(), listview, false, false);
			}
		});

		findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The agent section has no title rows here, so the list position is the agent's position
		// (the sections adapter's getItem counts a title row for every section).
		Object item = agentSSMDataAdapter == null ? null : agentSSMDataAdapter.getItem(position);
		if (!(item instanceof AgentPO)) {
			return;
		}
		AgentPO agent = (AgentPO) item;
		if (selectedAgents.containsKey(agent.getUserId())) {
			removeSelectedAgent(agent);
		} else {
			addSelectedAgent(agent);
		}
	}

	@Override
	public void addSelectedAgent(AgentPO agent) {
		// Agents on the blacklist cannot be messaged.
		if (agent.agentIsBlacklisted()) {
			return;
		}
		// The user cannot start a chat with or add themselves.
		if (agent.getUserId() != null && agent.getUserId().equals(UserDao.getUserId(this))) {
			return;
		}
		selectedAgents.put(agent.getUserId(), agent);
		refreshSelectedAgents();
	}

	@Override
	public void removeSelectedAgent(AgentPO agent) {
		selectedAgents.remove(agent.getUserId());
		refreshSelectedAgents();
	}

	private void refreshSelectedAgents() {
		StringBuilder names = new StringBuilder();
		for (AgentPO agent : selectedAgents.values()) {
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(agent.getName());
		}
		selectedAgentsTextView.setText(names.toString());
	}

	private void done() {
		if (selectedAgents.isEmpty()) {
			showAlertDialog(getString(R.string.error), getString(R.string.ssm_noRecipientSelected));
			return;
		}
		if (isAddMember()) {
			if (StringUtil.isNullOrEmpty(conversationId)) {
				returnAgentsToAdd();
			} else {
				addAgentsToConversation();
			}
		} else if (selectedAgents.size() == 1) {
			openSingleChat(selectedAgents.values().iterator().next());
		} else {
			// The group is named and created on the chat info screen, which returns the new
			// conversation.
			Intent intent = new Intent(this, SSMMessageChatInfoGroupActivity.class);
			intent.putExtra("isNewGroupChat", true);
			intent.putExtra("AgentPOList", new ArrayList<AgentPO>(selectedAgents.values()));
			intent.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
			intent.putExtra("admin", true);
			intent.putExtra("adminId", UserDao.getUserId(this));
			startActivityForResult(intent, REQUEST_NEW_GROUP_CHAT);
		}
	}

	/**
	 * An existing one-to-one conversation with the agent is reopened; otherwise the message screen
	 * creates it with the first message.
	 */
	private void openSingleChat(AgentPO agent) {
		SSMConversationDao ssmConversationDao = new SSMConversationDao(this);
		ssmConversationDao.open();
		SsmConversationPO ssmConversationPO = ssmConversationDao.getSsmConversationByUserId(agent.getUserId());
		ssmConversationDao.close();

		Intent intent = new Intent(this, SSMMessageActivity.class);
		if (ssmConversationPO != null) {
			Bundle b = new Bundle();
			b.putString("conversationId", ssmConversationPO.getConversationId());
			b.putString("conversationType", ssmConversationPO.getType());
			b.putString("dateLastLoad", ssmConversationPO.getMessageDateLastLoad());
			intent.putExtras(b);
		} else {
			ArrayList<AgentPO> agents = new ArrayList<AgentPO>();
			agents.add(agent);
			intent.putExtra("AgentPOList", agents);
			intent.putExtra("isNew", true);
		}
		startActivity(intent);
		finish();
	}

	private void addAgentsToConversation() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_ADD_AGENTS_TO_CONVERSATION);
		params.put(PARAM_CONVERSATION_ID, conversationId);
		params.put(PARAM_USER_ID, UserDao.getUserId(this));
		params.put(PARAM_USER_ID_LIST, new JSONArray(new ArrayList<String>(selectedAgents.keySet())).toString());
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing3.cobroke";
		new SimpleRequestResponseTask(this, url, params, "groupMembers", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				returnAgentsToAdd();
			}
		}).setCloseWhenError(false).execute();
	}

	private void returnAgentsToAdd() {
		Intent intent = new Intent();
		intent.putExtra("agentsToAdd", new HashMap<String, AgentPO>(selectedAgents));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NEW_GROUP_CHAT && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, SSMMessageActivity.class);
			intent.putExtra("conversationId", data.getStringExtra("conversationId"));
			intent.putExtra("conversationType", data.getStringExtra("conversationType"));
			intent.putExtra("name", data.getStringExtra("name"));
			startActivity(intent);
			finish();
		}
	}

	@Override
	BaseAdapter getTitleAdapter(String agentTitle) {
		agentTitleAdapter = new SimpleSectionTitleAdapter(this, agentTitle);
		return agentTitleAdapter;
	}
}
