/*
 * Lists the agent's client folders in a two-section list. The "folders" section is backed by
 * FolderListAdapter, and a one-row "loadMore" section advances folderListLayout.startIndex by 10
 * and loads again. setViews also makes sure an encrypted user id is cached, requesting one in the
 * background when UserDao has none. Delete mode toggles the folder adapter and the bottom buttons,
 * and deleteFolder posts a removal, resets paging and reloads. Tapping an enabled folder stores
 * its tag id and shared status in default preferences and opens MyClientProjectListingsActivity.
 * enterClientCode validates a typed code with the server before adding that client.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyClientActivity extends BaseActivity implements FolderListInterface {

    protected static String ACTION_AGENT_CONNECT_REMOVE_TAG = "removeTag";

    protected static final String PARAM_CLIENT_NAME = "clientName";

    private ImageView imageView_back;
    private TextView textView_title;

    private Button addButton;
    private Button deleteButton;
    private Button cancelButton;
    private RelativeLayout bottomMenuLayout;

    /**
     * Holds the folders section followed by the load-more section, in the order they are added in
     * setViews.
     */
    public MultiSectionsAdapter2 multiAdapter;


    private FolderListLayout folderListLayout;
    private FolderListAdapter folderAdapter;
    private LoadMoreListener loadMoreListener;

    /**
     * Incremented once per setViews call on this instance.
     */
    public int times = 0;

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        times++;

        imageView_back = findViewById(R.id.imageView_back);
        textView_title = findViewById(R.id.textView_title);

		folderListLayout = findViewById(R.id.folder_list);
        bottomMenuLayout = findViewById(R.id.linearlayout_bottomMenu);

        addButton = findViewById(R.id.button_add);
        deleteButton = findViewById(R.id.button_delete);
        cancelButton = findViewById(R.id.button_cancel);

        folderListLayout.loadFolders(true);
		bottomMenuLayout.setVisibility(View.VISIBLE);

        // The encrypted id is cached through UserDao. It is fetched here only when empty.
        final String encryptedString = UserDao.getEncryptedUserId(this);
        final String userId = UserDao.getUserId(this);
        if(StringUtil.isNullOrEmpty(encryptedString)){
            String url = PackageUtil.getBaseUrl(this) + "/mobile/android/login.mobile3";
            // The request runs without a response check, without closing on error, without a
            // progress bar and with exceptions suppressed, on the priority executor. If it fails,
            // the cache stays empty and the next setViews asks again.
            new SimpleRequestResponseTask(this, url, new HashMapStringChain().fill("action", "doCommonEncryption").fill("toBeEncrypted", userId), "encrypted",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                        @Override
                        public void handleResponse(JSONObject responseObject) throws Exception {
                            // A null response or one missing "encrypted" leaves the cached value
                            // untouched.
                            if(responseObject != null && responseObject.has("encrypted")){
                                String encryptedString = responseObject.getString("encrypted");
                                UserDao.setEncryptedUserId(MyClientActivity.this, encryptedString);
                            }
                        }
                    }).setCheckResponse(false).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true).executeOnExecutor(SimpleRequestResponseTask.getPriorityExecutor(), new Void[0]);
        }


        // Sections keep insertion order, so the load-more row always comes after the folder rows.
        multiAdapter = new MultiSectionsAdapter2(this);

        // The adapter is built from the layout's folder list, its next-image flag and its
        // badge-count map.
        folderAdapter = new FolderListAdapter(this, folderListLayout.folderList, folderListLayout.isShowNextImage, folderListLayout.listingIdMapBadgeNum);

        multiAdapter.updateOrAddSection("folders", null, Boolean.FALSE, folderAdapter);

        // Each tap moves startIndex by 10 (0, then 10, then 20) and loads from the new start.
        loadMoreListener = new LoadMoreListener(){
            @Override
            public void loadMore(){
                folderListLayout.startIndex += 10;
                folderListLayout.loadFolders(true);
            }
        };

        multiAdapter.updateOrAddSection("loadMore", null, Boolean.FALSE, new LoadMoreAdapter(this, loadMoreListener));

        // The same adapter is given both to the layout and to its ListView.
        folderListLayout.setAdapter(multiAdapter);
        folderListLayout.getListView().setAdapter(multiAdapter);

        imageView_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        textView_title.setText("My Clients");

	}

    @Override
    public void onBackPressed() {




        // Only delegates; no state is saved or cleared on leaving.
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void addNewFolder(View v){
        // Delegates folder creation to the layout with the same true flag used for loading.
        folderListLayout.addNewFolder(true);
    }

    @Override
    public void showFolderListView(){

    }

    @Override
    public void hideFolderListView(View v2) {

	}

    /**
     * The folder rows are drawn through multiAdapter, so that is the adapter notified after the
     * delete flag changes. Only Cancel stays visible while delete mode is on.
     */
    public void showDelete(View v) {

        folderAdapter.setShowDelete(true);
        multiAdapter.notifyDataSetChanged();
        addButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showDelete and restores the same button state that deleteFolder leaves on success.
     */
    public void cancelDelete(View v) {

        folderAdapter.setShowDelete(false);
        multiAdapter.notifyDataSetChanged();
        addButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View listItem, int position, long id) {

        // The click position is used directly as an index into the layout's folder list.
        AgentFolders folder = folderListLayout.getFolderList().get(position);
        // Disabled folders ignore taps.
        if(!folder.isDisabledInd()){
            String folderId = folder.getId();
            String folderAgentUserId = folder.getUserId();
            String folderName = folder.getClientName();
            String folderAgentCode = folder.getUserCode();
            String sharedStatus = folder.getSharedStatus();
            String email = folder.getClientEmail();
            String mobile = folder.getClientMobile();

            // The tag id and shared status go to default shared preferences rather than into the
            // intent. apply writes in the background, but the new values are readable in memory at
            // once.
            SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("sharedStatus", sharedStatus);
            editor.putString("tagId", folderId);
            editor.apply();

            // The remaining client details travel as extras; "position" is the tapped index.
            Intent folderProjectListingsViewIntent = new Intent(this, MyClientProjectListingsActivity.class);

            folderProjectListingsViewIntent.putExtra("clientName", folderName);
            folderProjectListingsViewIntent.putExtra("agentCode", folderAgentCode);
            folderProjectListingsViewIntent.putExtra("position", position);
            folderProjectListingsViewIntent.putExtra("userId", folderAgentUserId);
            folderProjectListingsViewIntent.putExtra("clientEmail", email);
            folderProjectListingsViewIntent.putExtra("clientMobile", mobile);

            this.startActivity(folderProjectListingsViewIntent);
        }
    }

    @Override
    public void deleteFolder(final String folderId){

        // Sends a removeTagWithUserCode request for one folder id. On success, the list reloads
        // from the start.
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("action", "removeTagWithUserCode");
        parameterMap.put("agentConnectTagId", folderId);

        new SimpleRequestResponseTask(this, url, parameterMap, "successMessage",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject responseObject) throws Exception {

                        // getString throws JSONException if "successMessage" is absent, which
                        // skips every step below.
                        String successMessage = responseObject.getString("successMessage");
                        // Paging is reset to 0 and the list is emptied before reloading, so the
                        // list restarts at the first page with no leftover rows.
                        folderListLayout.startIndex=0;
                        folderListLayout.folderList.clear();
                        folderListLayout.loadFolders(true);
                        folderAdapter.setShowDelete(false);
                        // Replaces the load-more section under the same key with a fresh adapter.
                        multiAdapter.updateOrAddSection("loadMore", null, Boolean.FALSE, new LoadMoreAdapter(MyClientActivity.this, loadMoreListener));
                        multiAdapter.notifyDataSetChanged();
                        // Leaves delete mode with the same button state as cancelDelete.
                        addButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        showAlertDialog(getString(R.string.app_name), successMessage);

                    }
                }).setLoadingTitleMessage(getString(R.string.pleaseWait), getString(R.string.removing)).execute(
                new Void[0]);
    }

    /**
     * The button labelled confirm is set as the negative button and starts validation. The button
     * labelled cancel is the positive one and does nothing.
     */
    public void enterClientCode(View view){
        // Set up the input
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("Please Enter Client Code")
                .setView(input)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is read when the button is tapped, not when the dialog is
                        // built.
                        final String clientCode = input.getText().toString();
                        String url = PackageUtil.getBaseUrl(MyClientActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
                        Map<String, String> parameterMap = new HashMap<String, String>();
                        parameterMap.put("action", "validateClientCode");
                        parameterMap.put("userCode", clientCode);

                        new SimpleRequestResponseTask(MyClientActivity.this, url, parameterMap, "successMessage",
                                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                    @Override
                                    public void handleResponse(JSONObject responseObject) throws Exception {
                                        String alert = "";
                                        // A non-empty "successMessage" means the code is valid and
                                        // the client is added; an empty one shows an error dialog.
                                        // get throws JSONException if the key is missing.
                                        if(!StringUtil.isNullOrEmpty(responseObject.get("successMessage").toString())){
                                            addClientToFolder(clientCode);
                                            // This reload starts as soon as the add request is
                                            // launched, before it completes. addClientToFolder
                                            // reloads again when its own response arrives.
                                            folderListLayout.loadFolders(true);
                                        } else {
                                            alert = "Please check your client code!";
                                            UIUtil.getAlertDialog(MyClientActivity.this, "Error",alert);
                                        }

                                    }
                                }).execute(new Void[0]);
                    }
                }).show();
    }

    /**
     * Posts an addClientWithUserCode request and reloads the folders once the response is handled.
     */
    private void addClientToFolder(String clientCode){
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("action", "addClientWithUserCode");
        parameterMap.put("userCode", clientCode);

        new SimpleRequestResponseTask(this, url, parameterMap, "successMessage",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject responsObject) throws Exception {
                        folderListLayout.loadFolders(true);
                    }
                }).execute(new Void[0]);
    }

    @Override
	int getRootLayout() {
		return R.layout.my_client;
	}

    /**
     * Callback from the load-more row back to the activity's paging logic.
     */
    private interface LoadMoreListener{
        void loadMore();
    }

    /**
     * Adapter for a single "load more" row used as the last section of multiAdapter.
     */
    private class LoadMoreAdapter extends SimpleBaseAdapter{

        private Context context;
        private LoadMoreListener listener;

        public LoadMoreAdapter(Context context, LoadMoreListener listener){
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Always one row, so the load-more control is shown even after the last page.
            return 1;
        }

        @Override
        public View getView(int paramInt, View covertView, ViewGroup paramViewGroup) {

            // Reuses the recycled row when one is given and inflates the row layout only
            // otherwise.
            if(covertView == null)
                covertView = View.inflate(context, R.layout.valuation_requests_row_load_more, null);


            TextView loadMore = (TextView)covertView.findViewById(R.id.textView_loadMore);
            // The click listener is set again on every getView call, so a recycled row always
            // calls the current listener. The null check covers a layout without that TextView.
            if(loadMore != null){
                loadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.loadMore();
                    }
                });
            }

            return covertView;
        }
    }
}
