/*
 * Shows details of one shortlist, identified by the "shortListId" and "encryptedUserId" extras. It
 * posts a getNotesInfo request, then fills in the owner and the created and modified dates, and
 * lists each non-agent friend tagged Shared or Unshared.
 */
package sg.eldaza.mobile.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.FriendsInfoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyClientFriendsInfoActivity extends BaseActivity {
    private String shortListId, encryptedUserId;

    private ListView listView;
    /**
     * Names are only appended, never cleared, so every handled response adds its entries to those
     * already present.
     */
    private ArrayList<String> listFriendNames = new ArrayList<String>();
    private TextView textViewOwner;
    private TextView textViewDateCreated;
    private TextView textViewDateModified;

    @Override
    void getParametersFromIntent() {
        shortListId = getIntent().getStringExtra("shortListId");
        encryptedUserId = getIntent().getStringExtra("encryptedUserId");
    }

    @Override
    void setViews() {
        textViewTitleGlobal.setText("Info");

        textViewOwner = (TextView)findViewById(R.id.labelStartedByName);
        textViewDateCreated = (TextView)findViewById(R.id.labelDatedCreatedDate);
        textViewDateModified = (TextView)findViewById(R.id.labelDateModifiedDate);
        listView = (ListView)findViewById(R.id.listViewFriends);

        // Called after the views are found because the response handler writes into them.
        retrieveFrindInfo();
    }

    private void retrieveFrindInfo(){
        String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("action", "getNotesInfo");
        parameterMap.put("encryptedUserId", encryptedUserId);
        parameterMap.put("shortlistId", shortListId);

        new SimpleRequestResponseTask(this, url, parameterMap, "owner",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject responseObject) throws Exception {
                        // Each getString throws JSONException if its key is absent, which stops
                        // the handler before the views are filled.
                        String owner = responseObject.getString("owner");
                        String dateCreated = responseObject.getString("dateCreated");
                        String dateModified = responseObject.getString("dateModified");

                        Type listType = new TypeToken<List<FriendsInfoPO>>(){}.getType();
                        // "nonAgentFriends" is read as a JSON string and parsed by Gson; the
                        // TypeToken keeps the List<FriendsInfoPO> element type.
                        List<FriendsInfoPO> friendsInfoPOList = new Gson().fromJson(responseObject.getString("nonAgentFriends"), listType);
                        for(int i = 0; i < friendsInfoPOList.size(); i++){
                            // Only the exact string "true" counts as shared; any other value, such
                            // as "false" or "TRUE", gives "(Unshared)". A null value throws
                            // NullPointerException.
                            if(friendsInfoPOList.get(i).getShortlistShared().equals("true")){
                                listFriendNames.add(friendsInfoPOList.get(i).getName() +" "+"(Shared)");
                            } else {
                                listFriendNames.add(friendsInfoPOList.get(i).getName() +" "+"(Unshared)");
                            }
                        }

                        // A new adapter is built over the whole accumulated name list each time.
                        listView.setAdapter(new ArrayAdapter<String>(MyClientFriendsInfoActivity.this, android.R.layout.simple_list_item_1, listFriendNames));
                        textViewOwner.setText(owner);
                        textViewDateCreated.setText(dateCreated);
                        textViewDateModified.setText(dateModified);

                    }
                }).execute(new Void[0]);

    }

    @Override
    int getRootLayout() {
        return R.layout.my_client_friends_info;
    }
}
