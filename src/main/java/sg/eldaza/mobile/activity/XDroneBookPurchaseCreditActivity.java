/*
 * Lists the drone-view packages offered to the signed-in user and opens the purchase screen for a
 * tapped package. setViews reads the user id and email, fires one request for the package list,
 * and wires the info, back and list click handlers. The response arrives later and installs a new
 * list adapter. The "page" extra from the caller is passed on unchanged to both the intro screen
 * and the purchase screen.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.PackagesAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Screen for list of drone pacakge
 */
public class XDroneBookPurchaseCreditActivity extends BaseActivity  {

    private List<DroneViewPackagePO> droneViewPackagePOList;
    private ImageView imageViewInfoIcon,btnBack;
    /**
     * URL holds the last request address; checkString holds the caller's "page" extra and is
     * forwarded to the screens opened from here.
     */
    private String userId = "", userEmail = "", URL = "",checkString = "";
    private ListView listViewDronePackages;
    private PackagesAdapter packagesAdapter;


    @Override
    int getRootLayout() {
        return R.layout.activity_book_xdrone_purchase_credits;
    }

    @Override
    void getParametersFromIntent(){
        checkString = getIntent().getStringExtra("page");
    }

    @Override
    void setViews() {
        // Both values come from stored user data; if either is empty no request is made and the
        // list stays blank.
        userId = UserDao.getUserId(this);
        userEmail = UserDao.getUserEmail(this);
        imageViewInfoIcon = (ImageView) findViewById(R.id.imageViewInfoIcon);
        listViewDronePackages = (ListView) findViewById(R.id.listViewDronePackages);
        btnBack = (ImageView) findViewById(R.id.imageView_back);

        // The request runs asynchronously, so the listeners below are in place before the response
        // fills the list.
        retrieveXDronePurchaseCredits();

        imageViewInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XDroneBookPurchaseCreditActivity.this,
                        XDroneIntroActivity.class);
                intent.putExtra("page", checkString);
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        listViewDronePackages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Taps before the list arrives, or on an empty list, do nothing; the position
                // indexes droneViewPackagePOList directly because the adapter was built on that
                // same list.
                if (droneViewPackagePOList != null && droneViewPackagePOList instanceof List && droneViewPackagePOList.size() > 0) {
                    DroneViewPackagePO droneViewPackagePO = droneViewPackagePOList.get(position);
                    if(droneViewPackagePO!=null){
                        Intent intent = new Intent(XDroneBookPurchaseCreditActivity.this,
                                XDronePurchaseEachPackageActivity.class);
                        // The whole package object goes into the intent, so DroneViewPackagePO
                        // must be Serializable or Parcelable for this putExtra call to compile.
                        intent.putExtra("droneViewPackagePO", droneViewPackagePO);
                        intent.putExtra("page", checkString);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void retrieveXDronePurchaseCredits() {

        if (!StringUtil.isNullOrEmpty(String.valueOf(userId)) && !StringUtil.isNullOrEmpty(userEmail)) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", String.valueOf(userId));
            params.put("username", userEmail);

            URL = PackageUtil.getBaseUrl(XDroneBookPurchaseCreditActivity.this)
                    + "/common/droneView?action=loadDroneViewPackages";
            // The fourth argument names the key the task expects in the response; handleResponse
            // checks the same key again before parsing.
            new SimpleRequestResponseTask(this, URL, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject result) throws Exception {

                    if (result != null  && result.has("result")) {
                        Gson gson = new Gson();
                        // Gson parses the JSON array text under "result" into the package list;
                        // the anonymous TypeToken carries the generic List type.
                        droneViewPackagePOList = gson.fromJson(result.getString("result"), new TypeToken<List<DroneViewPackagePO>>() {
                        }.getType());
                        // A new adapter is built for each response, with the parsed list passed in
                        // directly.
                        packagesAdapter = new PackagesAdapter(XDroneBookPurchaseCreditActivity.this, droneViewPackagePOList, true);
                        listViewDronePackages.setAdapter(packagesAdapter);
                        packagesAdapter.notifyDataSetChanged();
                    }

                }


            }).setCloseWhenError(false).setShowProgressBar(true).execute();

        }
    }

    /**
     * Only delegates to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
