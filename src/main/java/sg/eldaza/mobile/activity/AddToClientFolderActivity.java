/*
 * Lets the user pick a client folder and attach a set of listing ids to it by posting to the
 * cobroke endpoint. setViews wires a FolderListLayout to a sectioned adapter that holds a folder
 * section and a load-more section. Tapping a folder sends the listing ids along with that folder's
 * id, client name and user id. A dialog then either opens the client listings screen or closes
 * this one. deleteFolder posts a remove request, reloads the folders and redraws the action bar.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class AddToClientFolderActivity extends BaseActivity implements FolderListInterface {
    /**
     * The raw string taken from the intent, sent unchanged as listingPropertyId in every shortlist
     * request.
     */
    private  String listingIds;
    private FolderListAdapter folderAdapter;
    private FolderListLayout folderList;
    public MultiSectionsAdapter2 multiAdapter;
    private ActionsLinearLayout actions;
    private TextView textViewTitle;
    private ViewGroup viewGroupNewFolder;
    private ImageView imgBack;

    @Override
    int getRootLayout() {
        return R.layout.add_listings_to_client_folder;
    }

    @Override
    void getParametersFromIntent() {
        Bundle extra = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras is dereferenced without a null
        // check.
        this.listingIds = extra.getString("listingIds");
    }

    @Override
    void setViews(){
        this.folderList = (FolderListLayout) findViewById(R.id.folderlistlayout);
        multiAdapter = new MultiSectionsAdapter2(this);
        this.folderList.loadFolders(true);
        this.actions = (ActionsLinearLayout) findViewById(R.id.add_listings_to_folder_actions);

        this.textViewTitle = (TextView) findViewById(R.id.titleTextView);
        textViewTitle.setText(R.string.label_add_to_client_folder);
        this.imgBack = (ImageView) findViewById(R.id.backButton);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.viewGroupNewFolder = (ViewGroup) findViewById(R.id.layout_new_folder);
        viewGroupNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderList.addNewFolder(false);
            }
        });
        // Built from the layout's folder list, next-image flag and badge map as they stand at this
        // point, so folder rows read the layout's own data.
        this.folderAdapter = new FolderListAdapter(this, folderList.folderList, folderList.isShowNextImage, folderList.listingIdMapBadgeNum);
        multiAdapter.updateOrAddSection("folders", null, false, folderAdapter);
        // The adapter is set on both the layout and its list view. folderList.adapter is then
        // pointed at the folder section so that onItemClick can ask it about delete mode.
        folderList.setAdapter(multiAdapter);
        folderList.getListView().setAdapter(multiAdapter);
        folderList.adapter = folderAdapter;

        ValuationRequestsActivity.LoadMoreAdapter loadMoreAdapter = new ValuationRequestsActivity.LoadMoreAdapter(this,
                new ValuationRequestsActivity.LoadMoreListener() {
            @Override
            public void loadMore() {
                // Paging moves startIndex forward by 10 per request, for example 0 to 10 to 20,
                // and reloads with the same flag as the first load.
                folderList.startIndex += 10;
                folderList.loadFolders(true);
            }
        });
        multiAdapter.updateOrAddSection("loadMore", null, false, loadMoreAdapter);
    }

    @Override
    public void showFolderListView() {
    }

    @Override
    public void hideFolderListView(View view) {
    }

    @Override
    public void addNewFolder(View view) {

    }

    @Override
    public void deleteFolder(String agentConnectTagId) {
        // The same endpoint as addListingsToFolder, told apart only by the action parameter.
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> params = new HashMap();
        params.put("action", "removeTagWithUserCode");
        params.put("agentConnectTagId", agentConnectTagId);
        // The task reads successMessage from the JSON reply and shows the wait and removing texts
        // while the request runs.
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, params, "successMessage",
                getString(R.string.pleaseWait), getString(R.string.removing), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject obj) throws Exception {
                // Reloading here refreshes the list, so the removed folder disappears.
                String message = obj.getString("successMessage");
                folderList.loadFolders(true);
                showAlertDialog(getString(R.string.app_name), message);
                // show every action except the last one (Cancel)
                int i = actions.getActionItems().size();
                // With three items, indices 0 to 2 are shown, then index 2 is hidden again. With
                // no items, both the loop and the guard are skipped and only the redraw runs.
                for (int j = 0; j < i; j++) {
                    actions.getActionItems().get(j).setVisible(true);
                }
                if (i > 0) {
                    actions.getActionItems().get(i - 1).setVisible(false);
                }
                actions.drawActionBar();
            }
        });
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only clicks from the folder list view are handled, and position is used directly as an
        // index into getFolderList.
        if (parent.getId() == R.id.listview_folders) {
            // While delete controls are showing, a tap does nothing, so a tap meant for deletion
            // does not also add listings.
            if (!this.folderList.adapter.isShowDelete()) {
                AgentFolders folder = this.folderList.getFolderList().get(position);
                addListingsToFolder(folder.getId(), folder.getClientName().toString(), folder.getUserId());
            }
        }
    }

    private void configureActions() {
        final ActionsLinearLayout.ActionItem create = new ActionsLinearLayout.ActionItem(null, "Create New Folder", true, null);
        final ActionsLinearLayout.ActionItem cancel = new ActionsLinearLayout.ActionItem(null, "Cancel", false, null);

        // Cancel hides itself, brings back Create, redraws and leaves delete mode, which returns
        // the bar to its resting state.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setVisible(false);
                create.setVisible(true);
                actions.drawActionBar();
                folderList.hideDelete();
            }
        });

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderList.addNewFolder(false);
            }
        });

        // Create is added before Cancel. deleteFolder hides the last action item, which with this
        // order is Cancel.
        actions.addActionItem(create);
        actions.addActionItem(cancel);
        actions.drawActionBar();
    }

    private void addListingsToFolder(final String agentConnectTagId, final String clientName, String clientUserId){
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> params = new HashMap();
        // One request carries every listing id at once in listingPropertyId, together with the
        // folder's id, client name and user id.
        params.put("action", "shortlistItemsToFolder");
        params.put("clientName", clientName);
        params.put("listingPropertyId", this.listingIds);
        params.put("agentConnectTagId", agentConnectTagId);
        params.put("clientUserId", clientUserId);
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, params, "successMessage",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject obj) {
                        AlertDialog.Builder alertBox = new AlertDialog.Builder(AddToClientFolderActivity.this, R.style.AlertDialogTheme);
                        alertBox.setTitle("Shared");
                        alertBox.setMessage(getString(R.string.myclient_listing_added_successfully));
                        // Back and outside taps cannot dismiss the dialog, so the user must pick
                        // one of the two buttons.
                        alertBox.setCancelable(false);
                        alertBox.setNegativeButton(R.string.go_to_myclient, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent(AddToClientFolderActivity.this, MyClientProjectListingsActivity.class);
                                // The folder id travels through the default shared preferences
                                // under tagId, while the client name goes as an intent extra.
                                // apply writes asynchronously but updates the in-memory value at
                                // once.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AddToClientFolderActivity.this).edit();
                                editor.putString("tagId", agentConnectTagId);
                                editor.apply();
                                intent.putExtra("clientName", clientName);
                                startActivity(intent);
                            }
                        });
                        alertBox.setPositiveButton(R.string.continueSearch, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Continuing the search closes this screen and returns to whatever
                                // launched it.
                                finish();
                            }
                        });
                        alertBox.create().show();
                    }
                });
        task.execute();
    }
}
