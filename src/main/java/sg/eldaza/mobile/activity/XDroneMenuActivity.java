/*
 * Menu for drone credits. setViews starts a background load of the credit details and the
 * "purchaseBefore" flag, then wires two tiles. The purchase tile opens the purchase screen for a
 * user who has bought before and the intro screen otherwise. The listings tile opens
 * ActiveListingPickerActivity in drone mode with the credit details. The listeners read the fields
 * when tapped, so a tap before the response arrives uses the defaults: the intro screen and an
 * empty-string credit extra.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.DroneViewCreditDetailsPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XDroneMenuActivity extends BaseActivity {

    protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";
    RelativeLayout viewGroupPurchaseCredits, viewGroupXDroneListings;
    ImageView imageViewBack;
    /**
     * Stays null until the load response contains "result".
     */
    DroneViewCreditDetailsPO droneViewCreditDetailsPO = null;

    private String userId= "";
    private String userEmail = "";
    /**
     * Stays false unless the response's "purchaseBefore" parses as true.
     */
    private boolean isPurchaseBefore = false;

    @Override
    int getRootLayout() {
        return R.layout.activity_xdrone_listing;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        userId = UserDao.getUserId(this);
        userEmail =  UserDao.getUserEmail(this);
        
        viewGroupPurchaseCredits = (RelativeLayout) findViewById(R.id.viewGroup_xDrone_buyCredits);
        viewGroupXDroneListings = (RelativeLayout) findViewById(R.id.viewGroup_xDrone_droneListings);
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);

        // Started before the listeners are attached; its results are only read later, when a tile
        // is tapped.
        retrieveAgentDroneCredits();

        viewGroupPurchaseCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isPurchaseBefore) {
                    Intent purchaseCreditIntent = new Intent(XDroneMenuActivity.this, XDroneBookPurchaseCreditActivity.class);
                    purchaseCreditIntent.putExtra("page", "menu");
                    startActivity(purchaseCreditIntent);
                }
                else {
                    Intent intentIntro = new Intent(XDroneMenuActivity.this, XDroneIntroActivity.class);
                    intentIntro.putExtra("page", "menu");
                    startActivity(intentIntro);
                }
            }
        });

        viewGroupXDroneListings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentXDrone = new Intent(XDroneMenuActivity.this, ActiveListingPickerActivity.class);
                // The same extra key carries either the serializable details or an empty string,
                // so the receiving screen gets one of two value types.
                if(droneViewCreditDetailsPO != null)
                    intentXDrone.putExtra("droneCreditDetailedPO", droneViewCreditDetailsPO);
                else
                    intentXDrone.putExtra("droneCreditDetailedPO", "");

                // The keyword is empty here, whereas XDroneGetDroneForListing passes the listing
                // name.
                intentXDrone.putExtra("isDrone", "yes");
                intentXDrone.putExtra("textKeyword", "");
                startActivity(intentXDrone);
            }
        });

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
    }

    /**
     * Posts the user id and email. A "result" string is parsed with Gson into the credit details.
     * A non-empty "purchaseBefore" goes through Boolean.parseBoolean: "true" in any letter case
     * sets the flag, and any other text clears it. An empty value leaves the flag unchanged.
     */
    private void retrieveAgentDroneCredits() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(userId));
        params.put("username", userEmail);

        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this) + "/common/droneView?action=loadDroneViewCreditDetails",
                params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response.has("result")) {
                    droneViewCreditDetailsPO = new DroneViewCreditDetailsPO();
                    droneViewCreditDetailsPO = new Gson().fromJson(response.getString("result"), DroneViewCreditDetailsPO.class);
                }
                if (response.has("purchaseBefore")) {
                    String result = response.getString("purchaseBefore");
                    if (!result.equals("")) {
                        isPurchaseBefore = Boolean.parseBoolean(result);
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
