/*
 * Shows the info screen for a group chat or blast and lets the user manage it. Conversation data
 * is read from the launching Intent in getParametersFromIntent and then used by setViews to fill
 * the header, member list and shared-media row. setViews also shows or hides the edit, add-member
 * and delete controls based on conversation type, the admin flag and whether a conversationId
 * exists. In new-group mode the user types a title, and Done posts a create request whose returned
 * id goes back to the caller through setResult. Admin edit mode shows list checkboxes, collects
 * picks in selectedAgents, posts a removal request and reloads the list from the returned members.
 * Every server call posts to the same endpoint path through SimpleRequestResponseTask and differs
 * only by its "action" parameter.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SSMMessageChatInfoAgentAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class SSMMessageChatInfoGroupActivity extends BaseActivity {

    private RelativeLayout layoutDelete;
    /**
     * Kept as this instance's Context so anonymous listeners can use it without qualifying the
     * outer class.
     */
    private Context context = this;
    private SSMMessageChatInfoGroupActivity activity = this;
    private ActionsLinearLayout actionBarEdit;
    private EditText editTextChatName;
    private FrameLayout frameLayoutActionBarEdit;
    /**
     * Passed into each new adapter built by setUpListView, so a list rebuilt during edit mode
     * still shows its checkboxes.
     */
    private Boolean showCheckBox = false;
    /**
     * Created in setViews, filled by addSelectedAgent with at most one entry per user id, and read
     * to build the removal request's user id list.
     */
    private List<AgentPO> selectedAgents;
    /**
     * Set by determineCheckAll to true only when no adapter checkbox is unchecked.
     */
    private boolean checkAll = false;
    /**
     * Filled only by the map overload of loadMembers; the list overload leaves it untouched.
     */
    protected List<AgentPO> agentPOList;
    /**
     * Replaced on every setUpListView call; showCheckBox and hideCheckBox dereference it, so a
     * member list must have been loaded before either runs.
     */
    protected SSMMessageChatInfoAgentAdapter agentSSMDataAdapter;

    /**
     * Request code for the add-member screen; onActivityResult reacts only to results carrying
     * this code.
     */
    private static int SSMMESSAGECHATINFOGROUPACTIVITY = 1201;
    private ListView listview;
    /**
     * Static, so it holds the member-count view of whichever instance ran setViews last.
     */
    private static TextView textviewMemberCount;
    private String name;
    private String phone;
    private String lastseen;
    private byte[] byteArray;
    private String conversationId;
    private String conversationType;
    /**
     * Only the values are shown; loadMembers copies them into a list and ignores the keys.
     */
    private HashMap<String, AgentPO> agentsInChatGroup;
    /**
     * Members picked for a group that does not exist yet; their user ids form the userIds
     * parameter of the create request.
     */
    private List<AgentPO> agentsForNewChatGroup;
    private List<PhotoPO> photos;
    /**
     * Gates the Edit button and, for group chats, the Add Member row.
     */
    private boolean admin;
    /**
     * Handed unchanged to each adapter built in setUpListView.
     */
    private String adminId;
    private boolean isNewGroupChat;
    /**
     * Keyed as "name (contactNumber)", the same key refreshList builds when it drops a removed
     * agent.
     */
    private HashMap<String, AgentPO> agentsToAdd;

    /** Action function **/
    protected static final String ACTION_CREATE_SSM_CONVERSATION = "createSsmConversation";
    /**
     * Each ACTION_ value is sent as the "action" parameter; requests here share one endpoint path
     * and differ only by this value.
     */
    protected static final String ACTION_DELETE_AND_LEAVE_SSM = "deleteLeaveSSM";
    protected static final String ACTION_GET_CONVO_INFO = "getSsmConversationInfo";
    protected static final String ACTION_REMOVE_AGENT_FROM_CHAT = "removeAgentsFromConversation";
    protected static final String ACTION_AGENT_CONNECT_FIND_AGENT_BY_NAME = "findAgentsByName";
    protected static final String ACTION_AGENT_CONNECT_BLACKLIST_AGENT = "blackListAgent";

    /** Param function **/
    protected static final String PARAM_USER_ID = "userId";
    protected static final String PARAM_CONVERSATION_ID = "conversationId";
    /**
     * Carries a JSON array even when a single conversation is sent, as in deleteConversation.
     */
    protected static final String PARAM_CONVERSATION_IDS = "conversationIds";
    /**
     * Always sent as a JSON array string of user ids, both when creating a group and when removing
     * members.
     */
    protected static final String PARAM_USER_ID_LIST = "userIds";
    protected static final String PARAM_APP_NAME = "appName";
    protected static final String PARAM_IS_BLAST = "isBlast";
    protected static final String PARAM_CONVERSATION_TITLE = "conversationTitle";
    /**
     * One title-bar button that reads Edit for admins and Done in new-group mode; the Done
     * listener replaces the Edit one.
     */
    private TextView actionEdit;
    protected static final String PARAM_MOBILE = "mobile";
    protected static final String PARAM_NAME = "name";
    protected static final String PARAM_SSM_CAPABLE = "ssmCapable";


    @Override
    int getRootLayout() {
        return R.layout.ssm_message_chat_info_group;
    }

    /**
     * Fills the fields setViews depends on, so it must run before setViews. Photos arrive as JSON
     * text and are decoded by Gson into a List<PhotoPO>.
     */
    @Override
    void getParametersFromIntent() {
        name = getIntent().getStringExtra("name");
        conversationId = getIntent().getStringExtra("conversationId");
        // Unlike the other reads, this goes through getExtras(), so an Intent carrying no extras
        // at all throws here.
        conversationType = getIntent().getExtras().getString("conversationType");
        byteArray = getIntent().getByteArrayExtra("image");
        // Unchecked cast; the field stays null when the extra is absent, and setViews then skips
        // loading it.
        agentsInChatGroup = (HashMap<String, AgentPO>) getIntent().getSerializableExtra("agentsInChatGroup");
        photos = new Gson().fromJson(getIntent().getStringExtra("photos"), new TypeToken<List<PhotoPO>>(){}.getType());
        admin = getIntent().getBooleanExtra("admin", false);
        adminId = getIntent().getStringExtra("adminId");
        isNewGroupChat = getIntent().getBooleanExtra("isNewGroupChat", false);
        agentsForNewChatGroup = (ArrayList<AgentPO>) getIntent().getSerializableExtra("AgentPOList");
    }

    /**
     * Builds the whole screen in one pass, and the order of steps decides which visibility wins.
     * Shared views are bound first, then members are loaded, then new-group mode overrides the
     * title and the action button, and only after that are the action bar, click handlers and
     * media row set up.
     */
    @Override
    void setViews() {

        //Page actionbar
        TextView tv = (TextView) findViewById(R.id.titleTextView);
        tv.setText("Chat Info");
        tv.setTextAppearance(context, R.style.TextSize6a);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

        ImageView imageViewChatAgentPhoto = (ImageView) findViewById(R.id.imageView_ssmChatAgentPhoto);
        TextView textViewLastSeen = (TextView) findViewById(R.id.textView_ssmMessageLastSeen);
        textViewLastSeen.setVisibility(View.GONE);
        ImageView imageViewAgentPhoto = (ImageView) findViewById(R.id.imageView_ssmAgentPhoto);
        imageViewAgentPhoto.setVisibility(View.GONE);
        final TextView textViewMediaGroup = (TextView) findViewById(R.id.textView_ssmMediaNumberGroup);
        ImageView imageViewSharedMediaArrow = (ImageView) findViewById(R.id.imageView_ssmSharedMediaRightArrow);
        LinearLayout linearLayoutDeleteAndExit = (LinearLayout) findViewById(R.id.linearLayout_ssmDeleteAndExit);
        LinearLayout linearLayoutAddMember = (LinearLayout) findViewById(R.id.linearLayout_ssmAddMember);
        CheckBox selectMembersCheckbox = (CheckBox) findViewById(R.id.checkbox_ssmAgent);

        selectedAgents = new ArrayList<AgentPO>();

        actionEdit = (TextView) findViewById(R.id.actionButton);
        // Hidden for non-admins; the block below may still hide it for admins, and new-group mode
        // shows it again as Done.
        actionEdit.setVisibility(admin ? View.VISIBLE : View.GONE);
        if(admin) {
            actionEdit.setText(R.string.ssm_edit);
            actionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckBox(v);
                    frameLayoutActionBarEdit.setVisibility(View.VISIBLE);
                }
            });
        }

        // Blasts, "my circle" and unsaved chats cannot be edited
        if(isSSMBlast() || isMyCircles() || conversationId == null) {
            TextView textViewEdit = (TextView) findViewById(R.id.textView_ssmEditLink);
            textViewEdit.setVisibility(View.GONE);
            actionEdit.setVisibility(View.GONE);

            // Blasts keep Delete and Exit; "my circle" and chats without an id lose it.
            if(! isSSMBlast()) {
                linearLayoutDeleteAndExit.setVisibility(View.GONE);
            }
            linearLayoutAddMember.setVisibility(View.GONE);
        }
        // Runs after the block above, so for any group chat the admin flag alone settles Add
        // Member visibility here.
        if(isSSMBlast()) {
            imageViewChatAgentPhoto.setImageResource(R.drawable.ic_blast);
        } else if(isGroupChat()) {
            imageViewChatAgentPhoto.setImageResource(R.drawable.ic_ssm_group);
            linearLayoutAddMember.setVisibility(admin ? View.VISIBLE : View.GONE);
        }

        final TextView textViewChatAgentName = (TextView) findViewById(R.id.textView_ssmChatAgentName);
        textViewChatAgentName.setText(name);
        listview = (ListView) findViewById(R.id.listview_ssmChatInfoGrpMembers);
        textviewMemberCount = (TextView) findViewById(R.id.textView_ssmXMembers);
        // The existing member map loads first; in new-group mode the picked list loaded next
        // replaces it in the list view and count.
        if(agentsInChatGroup != null) {
            loadMembers(agentsInChatGroup);
        }
        // New-group mode swaps the title label for an editable field with a counter, hides shared
        // media, and turns the action button into Done.
        if(isNewGroupChat && agentsForNewChatGroup != null) {
            loadMembers(agentsForNewChatGroup);
            final LinearLayout linearLayoutSharedMediaGroupMain = (LinearLayout) findViewById(R.id.linearLayout_ssmSharedMediaGroupMain);
            editTextChatName = (EditText) findViewById(R.id.editText_ssmChatAgentName);
            final TextView textviewCounter = (TextView) findViewById(R.id.textView_ssmChatAgentNameCounter);
            linearLayoutSharedMediaGroupMain.setVisibility(View.GONE);
            textViewChatAgentName.setVisibility(View.GONE);
            editTextChatName.setVisibility(View.VISIBLE);
            textviewCounter.setVisibility(View.VISIBLE);
            ScrollView view = (ScrollView) findViewById(R.id.scrollView1);
            // Returning false leaves the touch to the ScrollView, so scrolling still works while
            // the keyboard is dismissed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //Remove keyboard from phone
                    UIUtil.removeKeyboard(context, editTextChatName);
                    return false;
                }
            });
            editTextChatName.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows characters left out of 25; for example, a 10-character title shows 15.
                    int total = 25;
                    textviewCounter.setText(String.valueOf(total - s.length()));
                }
            });
            actionEdit.setText(R.string.done);
            actionEdit.setVisibility(View.VISIBLE);
            actionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The emptiness check runs on the untrimmed text; the title is trimmed only
                    // when it is stored in name.
                    if (!StringUtil.isNullOrEmpty(editTextChatName.getText().toString())) {
                        name = editTextChatName.getText().toString().trim();
                        createNewConvo(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
                    } else {
                        Toast.makeText(context, R.string.ssm_enter_chat_group_warning, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        //ActionBar on top
        frameLayoutActionBarEdit = (FrameLayout) findViewById(R.id.frameLayout_ssmGroupActionbar);
        // Builds the Delete and Cancel items once; the frame holding them is shown by showCheckBox
        // and hidden by hideCheckBox.
        actionBarEdit = (ActionsLinearLayout) findViewById(R.id.actionsLinearLayout_ssmGroupActionbar);
        actionBarEdit.setActionItems(generateActionBarItemsEdit());
        actionBarEdit.drawActionBar();

        TextView textViewAddMember = (TextView) findViewById(R.id.textView_ssmAddMember);
        textViewAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker in add-member mode for this conversation; a RESULT_OK coming
                // back triggers refreshMemberList through onActivityResult.
                Intent intent = new Intent(getApplicationContext(), SSMNewChatActivity.class);
                intent.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_ADD_MEMBER);
                intent.putExtra("chatName", "chatName");
                intent.putExtra("conversationId", conversationId);
                startActivityForResult(intent, SSMMESSAGECHATINFOGROUPACTIVITY);
            }
        });

        // Asks for confirmation first; only Yes runs deleteConversation, and No just closes the
        // dialog.
        layoutDelete = (RelativeLayout) findViewById(R.id.relativeLayout_ssmDeleteAndExit);
        layoutDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.ssm_chat_delete_warning)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        deleteConversation();
                    }
                });
                builder.create().show();
            }
        });


        // The count shows the number of photos; the gallery gets the same list re-encoded as JSON
        // under the same "photos" key.
        if(photos != null && photos.size() > 0) {
            textViewMediaGroup.setText(Integer.toString(photos.size()));
            RelativeLayout relativeLayoutSharedMediaGroup = (RelativeLayout) findViewById(R.id.relativeLayout_ssmSharedMediaGroup);
            relativeLayoutSharedMediaGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SSMMessageChatInfoGroupActivity.this, SSMPhotoGalleryActivity.class);
                    intent.putExtra("photos", new Gson().toJson(photos));
                    startActivity(intent);
                }
            });
        } else {
            textViewMediaGroup.setText("No media");
            imageViewSharedMediaArrow.setVisibility(View.GONE);
        }

    }

    /**
     * Copies the map values into agentPOList in the map's iteration order, which a HashMap does
     * not fix, then delegates to the list overload.
     */
    private void loadMembers(HashMap<String, AgentPO> agentsInGroup) {
        agentPOList = new ArrayList<AgentPO>();
        for(Entry<String, AgentPO> entry : agentsInGroup.entrySet()) {
            agentPOList.add(entry.getValue());
        }
        loadMembers(agentPOList);
    }

    /**
     * Rebuilds the adapter and label from the given list; for example, three agents show "3
     * Members".
     */
    private void loadMembers(List<AgentPO> agents) {
        setUpListView(listview, agents);
        textviewMemberCount.setText(Integer.toString(agents.size()) + " Members");
    }

    /**
     * A null parameter map means no users were picked, and an alert is shown instead of a request.
     * On success the result always reports the group chat type, whatever argument was passed,
     * together with the new id and the trimmed title, and then the screen closes.
     */
    private void createNewConvo(String conversationType) {
        String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        Map<String, String> params = generateNewConvoParameterMap(conversationType);
        if(params != null) {
            new SimpleRequestResponseTask(this, url, params, "Success", true,
                    new SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject response) throws Exception {
                            // The server's "Success" field is read as an int and returned as text;
                            // for example, 345 becomes "345".
                            String newConversationId = Integer.toString(response.getInt("Success"));
                            Intent intent = new Intent();
                            intent.putExtra("conversationType", Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
                            intent.putExtra("conversationId", newConversationId);
                            intent.putExtra("name", name);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }).execute();
        } else {
            UIUtil.getAlertDialog(this, "Agent Connect", "There should be target user to send ssm").show();
        }
    }

    /**
     * Returns null when agentsForNewChatGroup yields no user ids; createNewConvo treats null as
     * nothing to send.
     */
    private Map<String, String> generateNewConvoParameterMap(String conversationType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", ACTION_CREATE_SSM_CONVERSATION);
        params.put(PARAM_USER_ID, UserDao.getUserId(context));
        JSONArray selectedUserIds = new JSONArray(getSelectedUserIdsToAdd());

        if(selectedUserIds.length() > 0) {
            params.put(PARAM_USER_ID_LIST, selectedUserIds.toString());
            params.put(PARAM_IS_BLAST, "No");
            params.put(PARAM_CONVERSATION_TITLE, name);
        } else {
            return null;
        }

        return params;
    }

    /**
     * Reads agentsForNewChatGroup, which is non-null on this path because the Done handler is only
     * installed when that list is present.
     */
    private List<String> getSelectedUserIdsToAdd() {
        List<String> selectedUserIds = new ArrayList<String>();
        for(AgentPO selectedAgent : agentsForNewChatGroup) {
            selectedUserIds.add(selectedAgent.getUserId());
        }
        return selectedUserIds;
    }

    /**
     * Enters edit mode by showing adapter checkboxes and the Delete/Cancel bar, hiding the Edit
     * button, and for group chats hiding Delete and Exit so it cannot be tapped mid-edit.
     */
    public void showCheckBox(View v) {
        showCheckBox = true;
        frameLayoutActionBarEdit.setVisibility(View.VISIBLE);
        agentSSMDataAdapter.setShowCheckBox(true);
        agentSSMDataAdapter.notifyDataSetChanged();
        actionEdit.setVisibility(View.GONE);
        if (isGroupChat()) {
            layoutDelete.setVisibility(View.GONE);
        }
    }

    public void hideCheckBox(View v) {
        hideCheckBox();
    }

    /**
     * Reverses showCheckBox; it is also called after each server reload of members, so the screen
     * leaves edit mode whenever the list is refreshed.
     */
    public void hideCheckBox() {
        showCheckBox = false;
        frameLayoutActionBarEdit.setVisibility(View.GONE);
        agentSSMDataAdapter.setShowCheckBox(false);
        agentSSMDataAdapter.notifyDataSetChanged();
        actionEdit.setVisibility(View.VISIBLE);
        if (isGroupChat()) {
            layoutDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-insensitive match on the type read from the Intent; a missing type makes this throw.
     */
    private boolean isSSMBlast() {
        return conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY);
    }

    /**
     * Decided by title alone: a chat whose name matches the localized "my circle" string, in any
     * letter case, counts as one.
     */
    private boolean isMyCircles() {
        return name.equalsIgnoreCase(getResources().getString(R.string.myCircle));
    }

    private boolean isGroupChat() {
        return conversationType.equalsIgnoreCase(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT);
    }

    /**
     * Delete asks once here and then deleteMembers asks again before any request is sent; Cancel
     * leaves edit mode and clears every adapter checkbox.
     */
    private List<ActionItem> generateActionBarItemsEdit() {
        List<ActionItem> result = new ArrayList<ActionItem>();

        // item 1
        ActionItem item1 = new ActionsLinearLayout.ActionItem(null, "Delete", true,
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.ssm_delete_member)
                        .setMessage(R.string.ssm_confirm_proceed)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                deleteMembers();
                            }
                        });
                    builder.create().show();
                }
        });

        //item 2
        ActionItem item2 = new ActionsLinearLayout.ActionItem(null, "Cancel", true,
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the adapter's checkboxes but not selectedAgents, so earlier picks
                    // stay in that list.
                    hideCheckBox(v);
                    agentSSMDataAdapter.clearAllCheckbox();
                    agentSSMDataAdapter.notifyDataSetChanged();
                    frameLayoutActionBarEdit.setVisibility(View.GONE);
                }
        });
        result.add(item1);
        result.add(item2);

        return result;
    }

    /**
     * Drops each selected agent from agentPOList by equals and from agentsToAdd by its "name
     * (contactNumber)" key, then resets selection, count and edit mode.
     */
    private void refreshList() {
        for(AgentPO agent : selectedAgents) {
            agentPOList.remove(agent);
            agentsToAdd.remove(agent.getName() + " (" + agent.getContactNumber() + ")");
        }
        agentSSMDataAdapter.clearAllCheckbox();
        agentSSMDataAdapter.notifyDataSetChanged();
        selectedAgents.clear();
        textviewMemberCount.setText(Integer.toString(agentPOList.size()) + " Members");
        hideCheckBox();
    }

    /**
     * Local message and conversation rows are deleted before the request is sent, so they are gone
     * even if the server call does not succeed; the screen closes with RESULT_OK only after a
     * successful response.
     */
    private void deleteConversation() {
        deleteFromConversationDB();
        String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", ACTION_DELETE_AND_LEAVE_SSM);
        List<String> conversationIdList = new ArrayList<String>();
        conversationIdList.add(conversationId);
        // A single id such as "12" is sent as ["12"].
        params.put(PARAM_CONVERSATION_IDS, new JSONArray(conversationIdList).toString());
        params.put(PARAM_APP_NAME, "Cobroke");
        new SimpleRequestResponseTask(this, url, params, "Success", true,
                new SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        Toast.makeText(context, R.string.ssm_messageDeletedSuccessfully,
                                Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).execute();
    }

    /**
     * Messages are removed before the conversation row; each DAO is opened, used and closed before
     * the next one starts.
     */
    private void deleteFromConversationDB() {
        SSMMessageDao messageDao = new SSMMessageDao(context);
        messageDao.open();
        messageDao.deleteSsmMessagesByConversationId(conversationId);
        messageDao.close();

        SSMConversationDao conversationDao = new SSMConversationDao(context);
        conversationDao.open();
        conversationDao.deleteSsmConversationById(conversationId);
        conversationDao.close();
    }

    /**
     * Builds a fresh adapter with the current showCheckBox state on every call; a null list
     * returns early and keeps the previous adapter.
     */
    protected void setUpListView(ListView listView, List<AgentPO> agentList) {

        if (agentList == null) {
            return;
        }

        int size = agentList.size();

        agentSSMDataAdapter = new SSMMessageChatInfoAgentAdapter(activity, agentList, showCheckBox, adminId);
        listView.setAdapter(agentSSMDataAdapter);
        agentSSMDataAdapter.notifyDataSetChanged();
    }

    /**
     * An empty selection shows an alert and stops; otherwise a second confirmation guards
     * startDeletingAgents.
     */
    private void deleteMembers() {
        if(selectedAgents == null || selectedAgents.isEmpty()) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noConversationSelected));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.ssm_chat_delete_member_warning)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startDeletingAgents();
                    }
                });
        builder.create().show();
    }

    /**
     * The server answers with the remaining members under "groupMembers"; the list is rebuilt from
     * that reply rather than by editing the local list.
     */
    private void startDeletingAgents() {
        String url = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke";
        new SimpleRequestResponseTask(this, url, generateDeleteAgentParameterMap(), "groupMembers", true,
                new SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // The cast assumes "groupMembers" is an array; Gson then maps each element
                        // to an AgentPO.
                        JSONArray groupMembers = (JSONArray) response.get("groupMembers");
                        Gson gson = new Gson();
                        List<AgentPO> groupMemberPOList = gson.fromJson(groupMembers.toString(),
                                new TypeToken<List<AgentPO>>(){}.getType());
                        loadMembers(groupMemberPOList);
                        hideCheckBox();
                    }
                }).execute();
    }

    private Map<String, String> generateDeleteAgentParameterMap() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", ACTION_REMOVE_AGENT_FROM_CHAT);
        params.put(PARAM_CONVERSATION_ID, conversationId);
        params.put(PARAM_USER_ID, UserDao.getUserId(context));
        // The ids come from selectedAgents; for example, picks with ids 7 and 9 send ["7","9"].
        params.put(PARAM_USER_ID_LIST, new JSONArray(getSelectedUserIdsToDelete()).toString());
        return params;
    }

    private List<String> getSelectedUserIdsToDelete() {
        List<String> selectedAgentIds = new ArrayList<String>();
        for(AgentPO selectedAgent : selectedAgents) {
            selectedAgentIds.add(selectedAgent.getUserId());
        }
        return selectedAgentIds;
    }

    /**
     * Joins ids with a trailing comma; for example, ids 7 and 9 give "7,9,", and an empty
     * selection gives an empty string.
     */
    private String getSelectedAgentsNumberForBlacklist() {
        String selectedAgentsNumber = "";
        for(AgentPO agent : selectedAgents) {
            selectedAgentsNumber += agent.getUserId() + ",";
        }
        return selectedAgentsNumber;
    }

    /**
     * Removing first keeps one entry per user id, so checking the same agent twice adds it once.
     */
    public void addSelectedAgent(AgentPO agent) {
        removeSelectedAgent(agent); //To ensure that the agent is not in the list twice
        selectedAgents.add(agent);
    }

    /**
     * Matches by user id, not by object identity; the break stops the loop right after removing,
     * because continuing to iterate a list changed inside a for-each loop throws
     * ConcurrentModificationException.
     */
    public void removeSelectedAgent(AgentPO agent) {
        for (AgentPO selectedAgent : selectedAgents) {
            if(selectedAgent.getUserId().equals(agent.getUserId())) {
                selectedAgents.remove(selectedAgent);
                break;
            }
        }
    }

    /**
     * An empty checkbox array leaves hasUnchecked false, so checkAll becomes true; one unchecked
     * box makes it false.
     */
    public void determineCheckAll() {
        boolean[] checkBoxState = agentSSMDataAdapter.getCheckBoxState();
        boolean hasUnchecked = false;
        for(int i = 0 ; i < checkBoxState.length ; i++) {
            if(!checkBoxState[i]) {
                hasUnchecked = true;
                break;
            }
        }
        checkAll = !hasUnchecked;
    }

    /**
     * Only a RESULT_OK from the add-member request triggers a reload; other codes and cancelled
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SSMMESSAGECHATINFOGROUPACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                refreshMemberList();
            }
        }
    }

    /**
     * Posts the conversation-info action for this conversation and user, then replaces the list
     * with the returned "groupMembers" and leaves edit mode.
     */
    public void refreshMemberList() {
        String mobileUrl = PackageUtil.getBaseUrl(context);
        String url = mobileUrl + "/mobile/cobroke/postCobrokeListing3.cobroke";
        Map<String, String> params = new HashMap<>();
        params.put("conversationId", conversationId);
        params.put("action", "getSsmConversationInfo");
        params.put("userId", UserDao.getUserId(context));
        new SimpleRequestResponseTask(this, url, params, "groupMembers", false,
                new SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        JSONArray groupMembers = (JSONArray) response.get("groupMembers");
                        Gson gson = new Gson();
                        List<AgentPO> groupMemberPOList = gson.fromJson(groupMembers.toString(),
                                new TypeToken<List<AgentPO>>() {
                                }.getType());
                        loadMembers(groupMemberPOList);
                        hideCheckBox();
                    }
                }).execute();

    }

    private void handleMessageDisplay() {}
}
