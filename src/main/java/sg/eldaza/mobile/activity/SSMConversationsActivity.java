/*
 * Shows the conversation list for one source, co-broke or customer leads. It first reads the list
 * from the local conversation table, then asks the server in pages of 50 and merges each page into
 * that table before reading it again. A pull-to-refresh list, a debounced search filter and an
 * edit mode with check boxes all work on one shared selection list. The delete and blacklist
 * actions send that selection to the server, then delete the local rows and reload. The field task
 * holds the latest load so that search, edit and row taps can cancel it, and an ordered broadcast
 * receiver reloads the list while the screen is in the foreground.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SSMConversationsAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.dao.SSMMessageDao;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SSMConversationsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    /**
     * Action names below go into the "action" request parameter of the server posts; the PARAM_
     * names are the other keys used by the blacklist and delete requests.
     */
    protected static final String ACTION_DELETE_AND_LEAVE_SSM = "deleteLeaveSSM";
    protected static final String ACTION_AGENT_CONNECT_BLACKLIST_AGENT = "blackListAgent";
    protected static final String PARAM_APP_NAME = "appName";
    protected static final String PARAM_MOBILE = "mobile";
    protected static final String PARAM_CONVERSATION_IDS = "conversationIds";
    
    protected static final String ACTION_LOAD_SSM_CONVERSATIONS_REVAMP = "loadSsmConversations";
    
    /**
     * context and activity both point at this instance and are used inside anonymous listeners,
     * where a bare "this" would mean the listener instead.
     */
    private Context context = this;
    private final SSMConversationsActivity activity = this;
    private LinearLayout originalTitle, linearLayoutTitlebar, linearLayoutSearchBar;
    private RelativeLayout displayProgress;
    private FrameLayout layoutNoConversations, frameLayoutActionBarEdit, frameLayoutActionBarMain;
    private TextView title, textviewCancel, textviewLoadingTitle;
    private EditText editTextSearch;
    private PullToRefreshListView listView;
    private ActionsLinearLayout actionBar, actionBarEdit;
    private SSMConversationDao conversationdb;
    private SSMMessageDao messagedb;
    private SharedPreferences pref;
    private List<SsmConversationPO> ssmConversationList;
    /**
     * Conversations ticked in edit mode; addSelectedConversation keeps at most one entry per
     * conversation id, and the delete and blacklist flows read it to build their requests.
     */
    private List<SsmConversationPO> selectedConversations = new ArrayList<SsmConversationPO>();
    /**
     * Snapshot of the list last shown, compared with the freshly loaded list so the adapter is
     * only rebuilt when the contents differ; it can refer to the same list object as
     * ssmConversationList after an assignment.
     */
    private List<SsmConversationPO> convoListTemp;
    /**
     * Passed to each newly built adapter so that a rebuild during edit mode keeps the check boxes
     * visible.
     */
    private boolean showCheckBox = false;
    private SSMConversationsAdapter adapter;
    /**
     * Debounce timer for the search box; every text change cancels the previous one before
     * scheduling a new filter run.
     */
    private Timer timer;
    protected static MemoryCache memoryCache = new MemoryCache();
    /**
     * Offset of the next server page; pull-to-refresh adds 50 to it and reloadSsmConversations
     * resets it to 0.
     */
    private int startIndex = 0;
    private AutoChangeBackgroundButton btnCompose;
    /**
     * Most recent conversation load; showSearchBar, onItemClick and the Edit action read its
     * status, so it must be set (by getConversations in setViews) before they run.
     */
    private SimpleRequestResponseTask task;
    /**
     * Selects which conversations are read from the local table and which type parameters are sent
     * to the server; stays empty when the intent has no "source" extra.
     */
    private String source = "";
    
    // receiver to handle new/updated conversation/message broadcasts
    private BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadSsmConversations();
            
            // cancel the pending notification if there is one
            NotificationManager notificationManager = (NotificationManager)SSMConversationsActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("sg.eldaza.mobile.activityAgentToAgentAlert", 1);
            
            // Works because the receiver is registered for an ordered broadcast, with priority 2,
            // in onResume.
            abortBroadcast();
        }
    };
    
    @Override
    int getRootLayout() {
        return R.layout.ssm_conversations_list;
    }
    
    @Override
    void getParametersFromIntent() {
        // Reads the optional extras. A conversation id or a full conversation object in the intent
        // jumps straight to the message screen, and source decides how the list is filtered and
        // labelled in setViews.
        if(getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        }
        
        if(getIntent().hasExtra("conversationId")) {
            final String conversationId = getIntent().getStringExtra("conversationId");
            if(!StringUtil.isEmpty(conversationId)) {
                directToChatScreen(conversationId, null);
            }
        }
        
        if(getIntent().hasExtra("conversationPO")) {
            final SsmConversationPO conversationPO = (SsmConversationPO) getIntent().getSerializableExtra("conversationPO");
            if(conversationPO!=null) {
                directToChatScreen(null, conversationPO);
            }
        }
    }
    
    /**
     * Builds the message-screen intent from either an id or an object, and the id wins when both
     * are given. For an id it looks the conversation up locally; if no row is found, only the id
     * is passed on. Any exception is printed and swallowed, so the list screen stays open.
     */
    private void directToChatScreen(String convoId, SsmConversationPO conversationPO) {
        try {
            Intent intent = new Intent(this.getApplicationContext(), SSMMessageActivity.class);
            if(!StringUtil.isEmpty(convoId)) {
                // The DAO may not exist yet, because this can run before setViews creates it.
                if (conversationdb == null) {
                    conversationdb = new SSMConversationDao(SSMConversationsActivity.this);
                }
                conversationdb.open();
                SsmConversationPO ssmConPO = conversationdb.getSsmConversationById(convoId);
                conversationdb.close();
                if(ssmConPO != null) {
                    if(ssmConPO != null){
                        intent.putExtra("conversationId", ssmConPO.getConversationId());
                        intent.putExtra("conversationType", ssmConPO.getType());
                        // The display name depends on type: the other user's name for one-to-one,
                        // the title or "Group Chat" for group chats, and "SSM Blast" for
                        // one-to-many; any other type gets no name extra.
                        if(ssmConPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)){
                            intent.putExtra("name", ssmConPO.getOtherUserName());
                        } else if(ssmConPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)){
                            intent.putExtra("name", !StringUtil.isNullOrEmpty(ssmConPO.getTitle()) ? ssmConPO.getTitle() : "Group Chat");
                        } else if(ssmConPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)){
                            intent.putExtra("name", "SSM Blast");
                        }
                        intent.putExtra("dateLastLoad", ssmConPO.getMessageDateLastLoad());
                        intent.putExtra("otherUser", ssmConPO.getOtherUser());
                        intent.putExtra("otherUserNumber", ssmConPO.getOtherUserNumber());
                        startActivity(intent);
                    }
                } else {
                    intent.putExtra("conversationId", convoId);
                    startActivity(intent);
                }
            } else if (conversationPO != null){
                if(conversationPO != null){
                    intent.putExtra("conversationId", conversationPO.getConversationId());
                    intent.putExtra("conversationType", conversationPO.getType());
                    if(conversationPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)){
                        intent.putExtra("name", conversationPO.getOtherUserName());
                    } else if(conversationPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)){
                        intent.putExtra("name", !StringUtil.isNullOrEmpty(conversationPO.getTitle()) ? conversationPO.getTitle() : "Group Chat");
                    } else if(conversationPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)){
                        intent.putExtra("name", "SSM Blast");
                    }
                    intent.putExtra("dateLastLoad", conversationPO.getMessageDateLastLoad());
                    intent.putExtra("otherUser", conversationPO.getOtherUser());
                    intent.putExtra("otherUserNumber", conversationPO.getOtherUserNumber());
                    startActivity(intent);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    void setViews() {
        linearLayoutTitlebar = (LinearLayout) findViewById(R.id.linearLayout_titleBar);
        originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);
        title = (TextView) findViewById(R.id.titleTextView);
        displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
        // Looked up through the activity context, which is this same activity, so it resolves
        // against this screen's layout.
        textviewLoadingTitle = (TextView) ((Activity) context).findViewById(R.id.textview_loadingTitle);
        linearLayoutSearchBar = (LinearLayout) findViewById(R.id.linearLayout_searchBar);
        editTextSearch = (EditText) findViewById(R.id.edittext_ssmSearch);
        textviewCancel = (TextView) findViewById(R.id.searchCancel);
        layoutNoConversations = (FrameLayout) findViewById(R.id.frameLayout_ssmNoConversations);
        listView = (PullToRefreshListView) findViewById(R.id.listview_conversations);
        
        // Set Action Bar (Main)
        frameLayoutActionBarMain = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarMain);
        // Two action bars are built once; showCheckBox and hideCheckBox switch between them by
        // visibility instead of rebuilding them.
        actionBar = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm);
        actionBar.setActionItems(generateActionBarItemsMain());
        actionBar.drawActionBar();
        
        // Set Action Bar (Edit)
        frameLayoutActionBarEdit = (FrameLayout) findViewById(R.id.frameLayout_ssmActionBarEdit);
        actionBarEdit = (ActionsLinearLayout) findViewById(R.id.viewGroup_actionBar_ssm_edit);
        actionBarEdit.setActionItems(generateActionBarItemsEdit());
        actionBarEdit.drawActionBar();
        
        btnCompose = (AutoChangeBackgroundButton) findViewById(R.id.button_compose);
        
        // The co-broke check is case-sensitive while the customer-leads check ignores case; any
        // other source leaves the default title and button state.
        if(source.equals(Constants.SSM_SSM_COBROKE)) {
            title.setText(R.string.main_ssm_cobroke);
            btnCompose.setVisibility(View.VISIBLE);
        } else if(source.equalsIgnoreCase(Constants.SSM_CUSTOMER_LEADS)){
            title.setText(R.string.main_customer_lead);
            btnCompose.setVisibility(View.GONE);
        }
        
        pref = getPreferences(Context.MODE_MULTI_PROCESS);
        // Both DAOs must exist before firstLoadFromLocalDB and any load response, which open them.
        conversationdb = new SSMConversationDao(SSMConversationsActivity.this);
        messagedb = new SSMMessageDao(SSMConversationsActivity.this);
        
        showHideUIsOnStart();
        
        // Remove loading drawable
        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
        // Only the label is shown while refreshing, since the loading drawable was cleared.
        listView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pleaseWait));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> rfListView) {
                hideSearchBar();
                hideCheckBox();
                hideKeyboard();
                // Pull-to-refresh asks for the next page, e.g. from 0 to 50, so the server returns
                // results 50 to 99; reloads put it back to 0.
                startIndex += 50;
                Log.e("SSM", startIndex + " Start Index");
                getConversations(Constants.SSM_CONVERSATION_PROGRESS);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideKeyboard();
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        
        // Debounces filtering: each edit cancels the pending timer and schedules a filter 300 ms
        // later. Typing "a" and then "ab" within 300 ms runs only one filter, with "ab". With no
        // adapter or filter, the pending timer is cancelled and the list is only redrawn.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (adapter != null && adapter.getFilter() != null) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // timer runs in a background thread, so filter on the UI thread
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The text is read when the timer fires, not when it was
                                    // scheduled, so the latest input is used.
                                    String text = editTextSearch.getText().toString();
                                    adapter.getFilter().filter(text.trim());
                                }
                            });
                            
                        }
                    }, 300L);
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        textviewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchBar();
                // Clearing the text fires the watcher again, which refilters with an empty string
                // and so restores the full list.
                editTextSearch.setText("");
            }
        });
        
        // Local rows are shown at once; the server load that follows updates them in the
        // background.
        firstLoadFromLocalDB();
        
        getConversations(Constants.SSM_CONVERSATION_PROGRESS);
    }
    
    private void showHideUIsOnStart() {
        linearLayoutTitlebar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        linearLayoutSearchBar.setVisibility(View.GONE);
        layoutNoConversations.setVisibility(View.GONE);
        frameLayoutActionBarMain.setVisibility(View.VISIBLE);
        frameLayoutActionBarEdit.setVisibility(View.GONE);
    }
    
    /**
     * Sets convoListTemp to the same list object so that the first server response can be compared
     * with what is on screen. An empty or null result shows the empty layout and creates no
     * adapter, so later code must allow a null adapter.
     */
    private void firstLoadFromLocalDB() {
        ssmConversationList = new ArrayList<SsmConversationPO>();
        conversationdb.open();
        ssmConversationList =  conversationdb.getAllSsmConversationsByTypeAndUserType(source);
        convoListTemp = ssmConversationList;
        conversationdb.close();
        
        if (ListUtil.isNullOrEmpty(ssmConversationList) || ssmConversationList.size() <= 0) {
            showNoConversationLayout();
        } else {
            adapter = new SSMConversationsAdapter(activity, this.ssmConversationList, showCheckBox, source);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            showConversationLayout();
        }
    }
    
    /**
     * Builds the paged load request. For example, with startIndex 50 it sends startIndex "50" and
     * numOfResults "50". Sources other than the two known ones send no type parameters.
     */
    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("action", ACTION_LOAD_SSM_CONVERSATIONS_REVAMP);
        if(source.equalsIgnoreCase(Constants.SSM_SSM_COBROKE)){
            // Cobroke
            params.put("types", Constants.SSM_CONVERSATION_TYPE_COBROKE);
            params.put("oneToOneOtherUserType", Constants.SSM_CONVERSATION_USER_TYPE_COBROKE);
        } else if(source.equalsIgnoreCase(Constants.SSM_CUSTOMER_LEADS)){
            // Customer
            params.put("types", Constants.SSM_CONVERSATION_TYPE_CUSTOMER);
            params.put("oneToOneOtherUserType", Constants.SSM_CONVERSATION_USER_TYPE_CUSTOMER);
        }
        
        params.put("startIndex", String.valueOf(startIndex));
        params.put("numOfResults", "50");
        
        return params;
    }
    
    /**
     * Starts the server load. On success each returned conversation is written to the local table,
     * and the full list for source is read back and compared with the list on screen. On failure
     * only the pull-to-refresh spinner is stopped.
     */
    private void getConversations(String progressType) {
        // Fetch data from server
        
        if(this.ssmConversationList != null && this.ssmConversationList.size() < 1) {
            // always use the conversation progress indicator when the list is empty
            progressType = Constants.SSM_CONVERSATION_PROGRESS;
        }
        
        // Kept in the task field so that other UI actions can cancel this load while it runs.
        task = new SimpleRequestResponseTask(
                SSMConversationsActivity.this,
                PackageUtil.getBaseUrl(context) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                populateRequestParameterMap(),
                "Success", // pass success key
                false,
                progressType,
                "Updating...",
                originalTitle,
                displayProgress,
                textviewLoadingTitle,
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    
                    @Override
                    public void handleResponse(JSONObject jsonObject) throws Exception {
                        if (jsonObject != null) {
                            if (jsonObject.has("Success")) {
                                JSONArray jsonConvoList = (JSONArray) jsonObject.get("Success");
                                
                                // If the page is empty, the local table is not touched and
                                // ssmConversationList keeps its earlier contents for the checks
                                // below.
                                if (jsonConvoList.length() > 0) {
                                    conversationdb.open();
                                    for (int i = 0; i < jsonConvoList.length(); i++) {
                                        SsmConversationPO conversationPojo = getJacksonObjMapper().readValue(
                                                jsonConvoList.getJSONObject(i).toString(), SsmConversationPO.class);
                                        if (conversationPojo != null) {
                                            // Each row goes through the DAO's add, so the table is
                                            // the merged result of all pages fetched so far; the
                                            // list is then read back from the table, not taken
                                            // from this page.
                                            conversationdb.addSsmConversation(conversationPojo);
                                        }
                                    }
                                    ssmConversationList =  conversationdb.getAllSsmConversationsByTypeAndUserType(source);
                                    conversationdb.close();
                                }
                                
                                if (ListUtil.isNullOrEmpty(ssmConversationList) || ssmConversationList.size() < 1) {
                                    showNoConversationLayout();
                                } else {
                                    showConversationLayout();
                                    // Two-way containsAll compares contents using
                                    // SsmConversationPO equality and ignores order, so a new or
                                    // removed conversation triggers a rebuild while a pure reorder
                                    // does not.
                                    if (!ssmConversationList.containsAll(convoListTemp) || !convoListTemp.containsAll(ssmConversationList)) { // only
                                        // replace if there is a new data
                                        if (ssmConversationList.size() > 0) {
                                            
                                            // Saves the scroll position before the adapter is
                                            // replaced. If the first visible row is 5 and its top
                                            // is 120 px with 20 px padding, top becomes 100 and
                                            // setSelectionFromTop(5, 100) puts the view back in
                                            // place.
                                            int index = listView.getRefreshableView().getFirstVisiblePosition();
                                            View v = listView.getRefreshableView().getChildAt(0);
                                            int top = (v == null) ? 0
                                                    : v.getTop() - listView.getRefreshableView().getPaddingTop();
                                            
                                            adapter = new SSMConversationsAdapter(activity, ssmConversationList, showCheckBox, source);
                                            listView.setAdapter(adapter);
                                            listView.getRefreshableView().setSelectionFromTop(index, top);
                                            convoListTemp = ssmConversationList;
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                
                                // Runs only when the response has the "Success" key;
                                // actionOnFailure handles the failure path.
                                listView.onRefreshComplete();
                            }
                        }
                    }
                    
                }) {
            @Override
            protected void actionOnFailure() {
                super.actionOnFailure();
                listView.onRefreshComplete();
            }
        };
        
        task.execute();
    }
    
    public void showConversationLayout() {
        layoutNoConversations.setVisibility(View.GONE);
        frameLayoutActionBarMain.setVisibility(View.VISIBLE);
        frameLayoutActionBarEdit.setVisibility(View.GONE);
    }
    
    public void showNoConversationLayout() {
        layoutNoConversations.setVisibility(View.VISIBLE);
        frameLayoutActionBarMain.setVisibility(View.GONE);
        frameLayoutActionBarEdit.setVisibility(View.GONE);
    }
    
    /**
     * Enters edit mode: the edit bar replaces the main bar and the adapter redraws its rows with
     * check boxes.
     */
    public void showCheckBox() {
        showCheckBox = true;
        frameLayoutActionBarMain.setVisibility(View.GONE);
        frameLayoutActionBarEdit.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setShowCheckBox(true);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The main bar stays hidden when the list is empty, matching showNoConversationLayout.
     */
    public void hideCheckBox() {
        showCheckBox = false;
        if (ssmConversationList == null || ssmConversationList.size() == 0) {
            frameLayoutActionBarMain.setVisibility(View.GONE);
        } else {
            frameLayoutActionBarMain.setVisibility(View.VISIBLE);
        }
        frameLayoutActionBarEdit.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setShowCheckBox(false);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Cancels a running load first so its response cannot rebuild the list while the user filters
     * it, then opens the search bar and shows the keyboard.
     */
    public void showSearchBar(View v) {
        if(task.getStatus() == AsyncTask.Status.RUNNING) {
            resetTitle();
            task.cancel(true);
            UIUtil.showToast(context, context.getString(R.string.loading_cancelled));
            listView.onRefreshComplete(); // complete PullToRefreshListView
        }
        
        linearLayoutSearchBar.setVisibility(View.VISIBLE);
        linearLayoutTitlebar.setVisibility(View.GONE);
        editTextSearch.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(0, 1);
    }
    
    public void hideSearchBar() {
        linearLayoutSearchBar.setVisibility(View.GONE);
        linearLayoutTitlebar.setVisibility(View.VISIBLE);
        hideKeyboard();
    }
    
    public void hideKeyboard() {
        UIUtil.removeKeyboard(context, editTextSearch);
    }
    
    public void blacklist(View v) {
        blacklistAgent();
    }
    
    /**
     * Removing by id first keeps the selection free of duplicates when the same row is ticked
     * twice.
     */
    public void addSelectedConversation(SsmConversationPO conversationPo) {
        removeSelectedConversation(conversationPo);
        selectedConversations.add(conversationPo);
    }
    
    public void removeSelectedConversation(SsmConversationPO conversationPo) {
        for (SsmConversationPO ssmConversationPO : selectedConversations) {
            if (ssmConversationPO.getConversationId().equals(conversationPo.getConversationId())) {
                // The loop stops right after the removal, because continuing to iterate a list
                // changed during iteration would throw ConcurrentModificationException.
                selectedConversations.remove(ssmConversationPO);
                break;
            }
        }
    }
    
    /**
     * A non-empty joined number string stands for "at least one selected". Group chats and blasts
     * cannot be blacklisted, and only after both checks does the confirmation dialog appear.
     */
    private void blacklistAgent() {
        if (StringUtil.isNullOrEmpty(getSelectedAgentsNumber())) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noConversationSelected));
        } else if (containsNonBlacklistables()) {
            // Invalid conversation found
            showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_blacklist_contains_nonblacklistables));
        } else {
            new AlertDialog.Builder(activity).setMessage(R.string.ssm_blacklist_warning)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startBlacklistingAgent();
                        }
                    }).create().show();
        }
    }
    
    private boolean containsNonBlacklistables() {
        for (SsmConversationPO ssmConversationPO : selectedConversations) {
            if (ssmConversationPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)
                    || ssmConversationPO.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * The post runs on a plain background thread and stores its result in jsonResponse. The UI
     * thread then reads that result. Exceptions are also handed to ExceptionHandler on the UI
     * thread.
     */
    private void startBlacklistingAgent() {
        showProgressDialog(getString(R.string.pleaseWait), getString(R.string.ssm_blacklisting));
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String httpUrl = PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                    
                    Map<String, String> parameters = generateBlacklistParameterMap();
                    
                    jsonResponse = JSONHTTPPoster.doPost(activity, httpUrl, parameters);
                    
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleActionResponse(activity.getString(R.string.ssm_blacklistSuccessMsg), false);
                            hideProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new ExceptionHandler(SSMConversationsActivity.this, e));
                }
            }
        }).start();
    }
    
    /**
     * Shared success/error handling for jsonResponse. An "error" key in any letter case shows the
     * error text and leaves local data alone. Otherwise the message is shown as a toast or dialog,
     * the selected conversations are deleted locally, and the list is reloaded.
     */
    private void handleActionResponse(String message, boolean isToast) {
        try {
            
            if (jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
                String error = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
                UIUtil.getAlertDialog(activity, this.getString(R.string.error), error).show();
            } else {
                
                if (isToast) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    showAlertDialog(this.getString(R.string.app_name), message);
                }
                
                // Must come before the reload, because reloadSsmConversations clears the selection
                // that this method reads.
                deleteFromConversationDB();
                
                // load conversations again
                reloadSsmConversations();
            }
        } catch (Exception e) {
            new ExceptionHandler(activity, e).run();
        }
    }
    
    /**
     * For each selected id, deletes the messages and then the conversation row, opening and
     * closing each DAO per id.
     */
    private void deleteFromConversationDB() {
        List<String> conversationIds = getSelectedConversationId();
        
        for (String conversationId : conversationIds) {
            messagedb.open();
            messagedb.deleteSsmMessagesByConversationId(conversationId);
            messagedb.close();
            
            conversationdb.open();
            conversationdb.deleteSsmConversationById(conversationId);
            conversationdb.close();
        }
    }
    
    /**
     * Refills the list from the local table by changing the existing list object in place. Any
     * other reference to that object, such as convoListTemp after an assignment, sees the new
     * contents too. It then clears the selection and check boxes, and fetches again from the first
     * server page.
     */
    private void reloadSsmConversations() {
        // Display current message in local DB
        ssmConversationList.clear();
        clearSelectedConversation();
        
        conversationdb.open();
        ssmConversationList.addAll(conversationdb.getAllSsmConversationsByTypeAndUserType(source));
        conversationdb.close();
        
        if (adapter != null) {
            adapter.clearAllCheckbox();
            adapter.notifyDataSetChanged();
        }
        
        hideCheckBox();
        
        // Update new message from server
        startIndex = 0;
        // Passing the conversation progress type here, with startIndex 0, reloads from the first
        // page.
        getConversations(Constants.SSM_CONVERSATION_PROGRESS);
    }
    
    private void clearSelectedConversation() {
        selectedConversations.clear();
    }
    
    /**
     * The mobile parameter is the comma-joined other-user numbers of the selected conversations.
     */
    private Map<String, String> generateBlacklistParameterMap() {
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("action", ACTION_AGENT_CONNECT_BLACKLIST_AGENT);
        params.put(PARAM_MOBILE, getSelectedAgentsNumber());
        params.put(PARAM_APP_NAME, "Cobroke");
        
        return params;
    }
    
    /**
     * Joins the numbers with a trailing comma; for example, selections with numbers 111 and 222
     * give "111,222,", and no selection gives an empty string.
     */
    private String getSelectedAgentsNumber() {
        // mobile=governmentAgentsNumber1,governmentAgentsNumber2....
        String governmentAgentsNumber = "";
        
        for (SsmConversationPO ssmConversationPO : selectedConversations) {
            governmentAgentsNumber += ssmConversationPO.getOtherUserNumber() + ",";
        }
        
        return governmentAgentsNumber;
    }
    
    public void delete(View v) {
        deleteConversation();
    }
    
    /**
     * The empty number string is used only to detect that nothing is selected; the request itself
     * sends conversation ids.
     */
    private void deleteConversation() {
        if (StringUtil.isNullOrEmpty(getSelectedAgentsNumber())) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.ssm_noConversationSelected));
        } else {
            new AlertDialog.Builder(activity).setMessage(R.string.ssm_chat_delete_warning)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDeletingConversation();
                        }
                    }).create().show();
        }
    }
    
    /**
     * Sends the selected ids as a JSON array string, e.g. ["c1","c2"]. An empty id list happens
     * when a protected conversation is in the selection, and then only a toast is shown. On any
     * non-null response, local rows are deleted before the reload clears the selection.
     */
    private void startDeletingConversation() {
        List<String> conversationIds = getSelectedConversationId();
        
        if(conversationIds.size() > 0) {
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", ACTION_DELETE_AND_LEAVE_SSM);
            params.put(PARAM_CONVERSATION_IDS, new JSONArray(conversationIds).toString());
            
            new SimpleRequestResponseTask(
                    context,
                    PackageUtil.getBaseUrl(activity) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                    params,
                    "Success", // pass success key
                    true,
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                deleteFromConversationDB();
                                
                                hideSearchBar();
                                reloadSsmConversations();
                                
                                // display success message
                                Toast.makeText(context, R.string.ssm_messageDeletedSuccessfully, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute();
        } else {
            Toast.makeText(context, "SRX Announcement are not allowed to delete", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Collects ids of non-null selections, but if any selected conversation's other-user name
     * equals the fixed label (ignoring case), it returns an immutable empty list and drops ids
     * already collected. Each non-null entry needs a non-null other-user name for this check.
     */
    private List<String> getSelectedConversationId() {
        List<String> conversationIds = new ArrayList<String>();
        
        for (SsmConversationPO ssmConversationPO : selectedConversations) {
            if(ssmConversationPO != null) {
                if(ssmConversationPO.getOtherUserName().equalsIgnoreCase("SRX")) {
                    // With selections [A, labelled, B], A is added first but the result is
                    // replaced by the empty list, so nothing is deleted.
                    conversationIds = Collections.<String> emptyList();
                    break;
                } else {
                    conversationIds.add(ssmConversationPO.getConversationId());
                }
            }
        }
        
        return conversationIds;
    }
    
    /**
     * Puts the normal title back after a cancelled load, since the cancelled task may never hide
     * its own progress title.
     */
    private void resetTitle() {
        originalTitle.setVisibility(View.VISIBLE);
        displayProgress.setVisibility(View.GONE);
    }
    
    /**
     * Cancels any running load so that its response cannot rebuild the adapter under the tap, then
     * opens the message screen for the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(task.getStatus() == AsyncTask.Status.RUNNING) {
            resetTitle();
            task.cancel(true);
            listView.onRefreshComplete(); // complete PullToRefreshListView
        }
        
        Intent intent = new Intent(this.getApplicationContext(), SSMMessageActivity.class);
        // position is offset by one for the pull-to-refresh header
        SsmConversationPO conversationPo = ssmConversationList.get(position - 1);
        
        ImageView imageview = (ImageView) view.findViewById(R.id.imageView_ssmIconStub);
        // The row icon must hold a BitmapDrawable for this cast; it is sent to the message screen
        // as full-quality PNG bytes.
        Bitmap bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        intent.putExtra("image", byteArray);
        
        intent.putExtra("conversationId", conversationPo.getConversationId());
        intent.putExtra("conversationType", conversationPo.getType());
        intent.putExtra("dateLastLoad", conversationPo.getMessageDateLastLoad());
        if(conversationPo.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE)){
            intent.putExtra("name", conversationPo.getOtherUserName());
        } else if(conversationPo.getType().equals(Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT)){
            intent.putExtra("name", !StringUtil.isNullOrEmpty(conversationPo.getTitle()) ? conversationPo.getTitle() : "Group Chat");
        } else if(conversationPo.getType().equals(Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY)){
            intent.putExtra("name", "SSM Blast");
        }
        intent.putExtra("otherUser", conversationPo.getOtherUser());
        intent.putExtra("otherUserNumber", conversationPo.getOtherUserNumber());
        
        // Marks the row read only on the in-memory object; the local table is not updated here.
        conversationPo.setUnreadInd(String.valueOf(false));
        
        startActivity(intent);
    }
    
    /**
     * When returning to the screen, a non-blank search is simply reapplied. Otherwise the search
     * bar is closed and the list reloads, so changes made on the message screen appear.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        String filter = editTextSearch.getText().toString();
        if (filter != null && filter.trim().length() > 0 && adapter != null) {
            adapter.getFilter().filter(filter.trim());
        } else {
            if (editTextSearch.getVisibility() == View.VISIBLE) {
                hideSearchBar();
            }
            reloadSsmConversations();
        }
    }
    
    public void composeMessage(View v) {
        Intent intent = new Intent(this.getApplicationContext(), SSMNewChatActivity.class);
        intent.putExtra("function", Constants.SSM_NEW_CHAT_FUNCTION_NEW_CHAT);
        startActivity(intent);
    }
    
    /**
     * Returns the action items of the main action bar.
     * 
     * @return a list of action items for the main action bar
     */
    private List<ActionsLinearLayout.ActionItem> generateActionBarItemsMain() {
        List<ActionsLinearLayout.ActionItem> list = new ArrayList<ActionsLinearLayout.ActionItem>();
        
        // Edit cancels a running load before showing check boxes, so the list is not rebuilt while
        // rows are being ticked.
        list.add(new ActionsLinearLayout.ActionItem(null, "Edit", true, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(task.getStatus() == AsyncTask.Status.RUNNING) {
                    resetTitle();
                    task.cancel(true);
                    UIUtil.showToast(context, context.getString(R.string.loading_cancelled));
                    listView.onRefreshComplete(); // complete PullToRefreshListView
                }
                
                showCheckBox();
            }
        }));
        
        return list;
        
    }

    private List<ActionsLinearLayout.ActionItem> generateActionBarItemsEdit() {
        List<ActionsLinearLayout.ActionItem> list = new ArrayList<ActionsLinearLayout.ActionItem>();
        
        list.add(new ActionsLinearLayout.ActionItem(null, "Delete", true, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                delete(v);
            }
        }));
        
        list.add(new ActionsLinearLayout.ActionItem(null, "Blacklist", true, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                blacklist(v);
            }
        }));
        
        // Cancel leaves edit mode and unticks the adapter's check boxes.
        list.add(new ActionsLinearLayout.ActionItem(null, "Cancel", true, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideCheckBox();
                if (adapter != null) {
                    adapter.clearAllCheckbox();
                    adapter.notifyDataSetChanged();
                }
            }
        }));
        
        return list;
    }

    /**
     * Static, so the cache is shared by every instance of this screen; onDestroy clears it for all
     * of them.
     */
    public static MemoryCache getMemoryCache() {
        return memoryCache;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // register BroadcastReceiver to handle new/updated conversation/message broadcasts
        final String receiver = "com.streetsine.android.ordered.BROADCAST";
        // Registered only while resumed, and unregistered in onPause, so broadcasts reload the
        // list only while this screen is in the foreground; priority 2 puts it ahead of
        // lower-priority receivers of the same ordered broadcast.
        IntentFilter filter = new IntentFilter(receiver);
        filter.setPriority(2);
        registerReceiver(onNotice, filter);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // unregister BroadcastReceiver
        unregisterReceiver(onNotice);
    }
    
    @Override
    public void onDestroy() {
        // Clears the shared static cache before the usual teardown.
        memoryCache.clear();
        super.onDestroy();
    }
}
