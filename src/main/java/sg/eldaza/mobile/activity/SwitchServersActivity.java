/*
 * Lets the user change the base URL the app sends its requests to, either by picking from a server
 * list loaded over the network or by typing a host by hand, and also offers agent logout, agent
 * login and a circle-id picker. setViews first seeds the model state, then wires the views, then
 * calls refreshViews. refreshViews fetches the list only while choiceType is FROM_SERVER and
 * serversUrls is null; otherwise it goes straight to refreshViewsAfterDataSource, which shows the
 * container for the current choice and rebuilds one row per server. Both paths confirm in a
 * dialog, save the URL through PackageUtil.setBaseUrl and finish the activity.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.UserPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SwitchServersActivity extends BaseActivity {
	
	private ViewGroup viewGroupFromServerContainer;
	private ViewGroup viewGroupKeyInContainer;
	private ActionsLinearLayout actionBar;
	
	private TextView textViewCurrentServer;
	
	private EditText editTextKeyInServer;
	private Button buttonSubmitKeyIn;
	private Button buttonLogoutAsAgent;

	/**
	 * choiceType decides which container is visible. serverKeyIn mirrors the edit text through its
	 * text watcher. A null serversUrls means the list is not loaded yet, and refreshViews then
	 * fetches it.
	 */
	private ChoiceType choiceType;
	private String serverKeyIn;
	private List<ServerUrl> serversUrls;
	
	private enum ChoiceType {
		FROM_SERVER, KEY_IN;
	}
	
	/**
	 * One row of the server list: name fills textView_name, and url is both shown and saved
	 * unchanged as the new base URL when the row is confirmed.
	 */
	private class ServerUrl {
		private String name;
		private String url;
		
		public ServerUrl(String name, String url) {
			this.name = name;
			this.url = url;
		}
	}
	
	@Override
	int getRootLayout() {
		return R.layout.switch_servers;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		// initialModels must run first because refreshViews reads choiceType and serverKeyIn;
		// initialViews must precede refreshViews because refreshing uses the view fields it
		// assigns.
		initialModels();
		
		initialViews();
		refreshViews();
	}
	
	private void initialViews() {
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		buttonLogoutAsAgent = (Button) findViewById(R.id.btnLogOutFromAgentAccount);
		Button btnLoginWithAgent = (Button) findViewById(R.id.btnLoginWithAgent);
		// The agent buttons are toggled from the stored login user's agent flag; with no login
		// user, neither visibility is changed here.
		UserPO loginUser = UserDao.getLoginUser(this);
		if (loginUser != null) {
			if (loginUser.getIsAgentUser()) {
				buttonLogoutAsAgent.setVisibility(View.VISIBLE);
				btnLoginWithAgent.setVisibility(View.GONE);
			} else {
				buttonLogoutAsAgent.setVisibility(View.GONE);
				btnLoginWithAgent.setVisibility(View.VISIBLE);
			}
		}

		// Logout clears the agent flag on the default user and saves it, then empties the customer
		// enquiry and SSM conversation tables, opening and closing each DAO around its clear.
		buttonLogoutAsAgent.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				UserPO user = UserDao.getDefaultUser(SwitchServersActivity.this);
				user.setIsAgentUser(false);
				UserDao userDao = new UserDao(SwitchServersActivity.this);
				userDao.updateUser(user);

				CustomerEnquiryDao customerEnquiryDao = new CustomerEnquiryDao(SwitchServersActivity.this);
				customerEnquiryDao.open();
				customerEnquiryDao.clearCustomerEnquiriesTable();
				customerEnquiryDao.close();

				SSMConversationDao ssmConversationDao = new SSMConversationDao(SwitchServersActivity.this);
				ssmConversationDao.open();
				ssmConversationDao.clearSSMConversationDao();
				ssmConversationDao.close();

				UIUtil.getAlertDialogAndClose(SwitchServersActivity.this, "Agent Connect", "Logout Successfully!").show();
			}
		});

		textViewCurrentServer = (TextView) findViewById(R.id.textView_currentServer);
		// Shows the base URL in effect before any change is made on this screen.
		textViewCurrentServer.setText(PackageUtil.getBaseUrl(this));
		
		actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar);
		// The first action nulls serversUrls so refreshViews fetches the list again; the second
		// only switches mode and keeps any list already loaded.
		actionBar.addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.switchServers_loadFromServer), true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceType = ChoiceType.FROM_SERVER;
				serversUrls = null;
				refreshViews();
			}
		})).addActionItem(new ActionsLinearLayout.ActionItem(null, getString(R.string.switchServers_manuallyKeyIn), true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceType = ChoiceType.KEY_IN;
				refreshViews();
			}
		})).setBarColor(Color.parseColor("#6097F9")).drawActionBar();
		
		viewGroupKeyInContainer = (ViewGroup) findViewById(R.id.viewGroup_keyInContainer);
		viewGroupKeyInContainer.setVisibility(View.GONE);
		
		editTextKeyInServer = (EditText) findViewById(R.id.editText_keyInServer);
		// Keeps serverKeyIn in step with each edit; refreshViewsAfterDataSource writes serverKeyIn
		// back into the field, which fires this watcher again with the same text.
		editTextKeyInServer.addTextChangedListener(new AfterTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				serverKeyIn = s.toString();
			}
		});

		buttonSubmitKeyIn = (Button) findViewById(R.id.button_submitKeyIn);
		buttonSubmitKeyIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isNullOrEmpty(serverKeyIn)) {
					UIUtil.getAlertDialogWithoutTitle(SwitchServersActivity.this, getString(R.string.switchServers_serverUrlIsEmpty)).show();
				} else {
					UIUtil.getAlertDialog(SwitchServersActivity.this, getString(R.string.confirmation), getString(R.string.switchServers_setNewServerTo, serverKeyIn), 
							getString(R.string.confirm), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PackageUtil.setBaseUrl(SwitchServersActivity.this, "http://" + serverKeyIn);
							finish();
						}
					}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}
		});
		
		viewGroupFromServerContainer = (ViewGroup) findViewById(R.id.viewGroup_fromServerContainer);
	}
	
	private void initialModels() {
		choiceType = ChoiceType.FROM_SERVER;
		// Pre-filled into the key-in field on the first refresh.
		serverKeyIn = "192.168.1.XXX:8080";
	}
	
	private void refreshViews() {
		// The fetch runs only for FROM_SERVER with no list loaded; the super account id is sent as
		// userId only when it is non-empty.
		if (choiceType == ChoiceType.FROM_SERVER && serversUrls == null) {
			Map<String, String> requestParameterMap = new HashMap<String, String>();
			requestParameterMap.put("action", "findAllServers");
			
			String superAccountId = PackageUtil.getSuperAccountId(SwitchServersActivity.this);
			if (!StringUtil.isNullOrEmpty(superAccountId)) {
				requestParameterMap.put("userId", superAccountId);
			}
			
			// The list endpoint is fixed rather than built from the current base URL, so it does
			// not depend on which server is selected.
			new SimpleRequestResponseTask(SwitchServersActivity.this,
					"https://www.listings.example" + "/mobile/cobroke/postCobrokeListing2.cobroke",
					requestParameterMap, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@SuppressWarnings("unchecked")
				public void handleResponse(JSONObject jsonResponseObj) throws Exception {
					String resultJSONString = jsonResponseObj.getString("result");
					Gson gson = new Gson();
					// The result value is itself a JSON string of name to URL; parsing into a
					// LinkedHashMap keeps the server's order, so rows appear in that order.
					Map<String, String> servers = (Map<String, String>) gson.fromJson(resultJSONString, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
					// On a null or empty map only an alert is shown; serversUrls stays as it was
					// and the rows are not rebuilt.
					if (servers == null || servers.size() == 0) {
						UIUtil.getAlertDialogWithoutTitle(SwitchServersActivity.this, getString(R.string.noResult)).show();
					} else {
						if (serversUrls == null) {
							serversUrls = new ArrayList<SwitchServersActivity.ServerUrl>();
						}
						// Clearing drops entries from any earlier response so rows are not
						// repeated.
						serversUrls.clear();
						
						for (String key : servers.keySet()) {
							String value = servers.get(key);
							serversUrls.add(new ServerUrl(key, value));
						}
						
						// These fixed entries are always appended after the ones returned by the
						// server.
						serversUrls.add(new ServerUrl("For Sales Demo", "https://www.trainer.example:777"));
						serversUrls.add(new ServerUrl("Srx ", "https://www.listings.example"));
						serversUrls.add(new ServerUrl("Server 3", "https://203.0.113.10:8080"));
						serversUrls.add(new ServerUrl("Developer's Local", "https://192.168.3.101:8080"));
						serversUrls.add(new ServerUrl("Server 3", "http://alt-server.example:8080"));

						refreshViewsAfterDataSource();
					}
				}
				
			}).setCloseWhenError(false).setCheckResponse(false).executeOnExecutor(SimpleRequestResponseTask.getPriorityExecutor());
		} else {
			refreshViewsAfterDataSource();
		}
	}

	/**
	 * Rebuilds the list from scratch on each call; in KEY_IN mode the list container is emptied
	 * and hidden, and in FROM_SERVER mode with a null list it is shown but left empty.
	 */
	private void refreshViewsAfterDataSource() {
		if (choiceType == ChoiceType.KEY_IN) {
			viewGroupKeyInContainer.setVisibility(View.VISIBLE);
			
		} else {
			viewGroupKeyInContainer.setVisibility(View.GONE);
		}

		editTextKeyInServer.setText(serverKeyIn);
		
		viewGroupFromServerContainer.removeAllViews();
		if (choiceType == ChoiceType.FROM_SERVER) {
			viewGroupFromServerContainer.setVisibility(View.VISIBLE);
			if (serversUrls != null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				for (final ServerUrl serverUrl : serversUrls) {
					// Inflating with the container as parent but without attaching gives the row
					// the container's layout params; the row is added explicitly below.
					View row = inflater.inflate(R.layout.switch_servers_row, viewGroupFromServerContainer, false);
					TextView textViewName = (TextView) row.findViewById(R.id.textView_name);
					TextView textViewUrl = (TextView) row.findViewById(R.id.textView_url);
					
					textViewName.setText(serverUrl.name);
					textViewUrl.setText(serverUrl.url);
					
					// serverUrl is final per iteration, so each row's listener holds its own
					// entry; the URL is saved exactly as listed, with no prefix added.
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIUtil.getAlertDialog(SwitchServersActivity.this, getString(R.string.confirmation), getString(R.string.switchServers_setNewServerTo, serverUrl.url), 
									getString(R.string.confirm), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PackageUtil.setBaseUrl(SwitchServersActivity.this, serverUrl.url);
									finish();
								}
							}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					});

					viewGroupFromServerContainer.addView(row);
				}
			}
		} else {
			viewGroupFromServerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The (View) signature matches what a layout onClick attribute requires.
	 */
	public void loginAsAgent(View v) {
		Intent intent = new Intent(SwitchServersActivity.this, AgentLoginActivity.class);
		startActivity(intent);
	}
	
	public void setALSCircle(View view) {
		// Keys match the item labels by index: which selects the key at the same position, so the
		// first item stores "4022". Both arrays hold twelve entries and must stay aligned.
		final String[] alsCirclesKeys = new String[]{"4022","1781","341","322","4012","1212","311","3952","1041","2962","4002",""};
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setTitle("")
				.setItems(new String[]{"Amicus (4022)", "Ac Branch (1781)", "Srx Victory (341)", "GTA United (322)",
						"Home Explorer (4012)", "KGD (1212)", "I-prime (311)", "LEGACY (3952)", "MTD (1041)", "POC (2962)",
						"Powerful (4002)", " Cancel Als Login"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UserDao.setAlsCircleId(SwitchServersActivity.this, alsCirclesKeys[which]);
						Toast.makeText(SwitchServersActivity.this, "Changed Successfully", Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		Dialog alertDialog = builder.create();
		// The no-title feature is requested after create and before show.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}
	@Override
	protected boolean hasQuickMenu() {
		return false;
	}
}
