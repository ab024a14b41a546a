/*
 * Builds a prefilled X-Drone request email about a listing and hands it to an email app through
 * the system chooser. The listing comes in as an optional "listingPO" extra; showUserInformation
 * fills recipient, sender, subject and body from it. getUserInformation fetches user details from
 * the server and calls showUserInformation again after each entry, so the signature picks up the
 * name and mobile number. Send copies the current text of the fields into an ACTION_SEND intent.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XDroneSendRequestEmail extends BaseActivity {
    private Button btnCancel, btnSend;
    private ListingPO listingPO = null;
    private EditText editTextFrom, editTextTo, editTextSubject,editTextEmailBody;
    /**
     * Id and email come from UserDao in setViews; the email fills the From field.
     */
    private String userId = "", userEmail = "";
    private String userPhone = "";
    private String userName = "";
    private String emailBody = "";
    /**
     * Unit line for the body; stays empty unless both floor and unit number are non-empty.
     */
    private String levelText = "";
    /**
     * Key/value pairs from the userInfo response, keyed by each entry's key.
     */
    private Map<String, String> userMap = new HashMap<String, String>();

    /**
     * Action value sent as the only request parameter.
     */
    protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";

    @Override
    int getRootLayout() {
        return R.layout.activity_book_xdrone_request_with_email;
    }

    @Override
    void getParametersFromIntent() {
        // Without the extra, listingPO stays null and showUserInformation leaves the fields
        // untouched.
        if (getIntent().hasExtra("listingPO"))
            listingPO = (ListingPO) getIntent().getSerializableExtra("listingPO");
    }

    @Override
    void setViews() {
        userId = UserDao.getUserId(this);
        userEmail = UserDao.getUserEmail(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSend = (Button) findViewById(R.id.btnSend);
        editTextTo = (EditText) findViewById(R.id.editTextTo);
        editTextFrom = (EditText) findViewById(R.id.editTextFrom);
        editTextSubject = (EditText) findViewById(R.id.editTextSubject);
        editTextEmailBody = (EditText) findViewById(R.id.editText_emailBody);
        // Filled once before the fetch so the form shows at once, then refilled as user details
        // arrive.
        showUserInformation();
        getUserInformation();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // The "message/rfc822" type limits the chooser to apps that handle email
                    // messages.
                    email.setType("message/rfc822");
                    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // EXTRA_EMAIL takes an array of addresses, so the single To value is wrapped
                    // in one.
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{editTextTo.getText().toString()});
                    email.putExtra(Intent.EXTRA_SUBJECT, editTextSubject.getText().toString());
                    email.putExtra(Intent.EXTRA_TEXT, editTextEmailBody.getText().toString());
                    // Any exception while building or starting the intent is caught and ignored,
                    // so Send then shows nothing.
                    startActivity(Intent.createChooser(email, "Send Email"));
                } catch (Exception e) {
                }

            }
        });

    }

    public void getUserInformation() {
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3", populateRequestParameterMap(), "userInfo",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jsonObject) throws Exception {
                        // The "userInfo" value is cast to a JSONArray whose elements are key/value
                        // objects.
                        JSONArray mappingsArray = (JSONArray) jsonObject.get("userInfo");
                        for (int j = 0; j < mappingsArray.length(); j++) {
                            JSONObject dataPackagesObject = mappingsArray.getJSONObject(j);
                            KeyValueMap response = getJacksonObjMapper().readValue(dataPackagesObject.toString(), KeyValueMap.class);
                            // A repeated key overwrites the earlier value.
                            userMap.put(response.getKey(), response.getValue().toString());
                            userName = userMap.get("Name");
                            userPhone = userMap.get("Mobile.");
                            // Each call rewrites all four fields from the listing, so the body
                            // ends with the latest name and phone.
                            showUserInformation();
                        }
                    }
                }).execute();
    }



    public void showUserInformation() {
        if (listingPO != null) {
            // For example, floor "05" and unit "12" give "Level/Stack: #05-12".
            if (!listingPO.getUnitFloor().equals("") && !listingPO.getUnitNumber().equals("")) {
                levelText = "Level/Stack: #" + listingPO.getUnitFloor() + "-" + listingPO.getUnitNumber();
            }
            editTextTo.setText("requests@mailhost.example");
            editTextFrom.setText(userEmail);
            editTextSubject.setText("Request for X-Drone");

            // The body joins project name, block, address, postal code in brackets, the optional
            // unit line, then the name and phone as a signature.
            emailBody = "Dear X-Drone Team,\n\n\n" +
                    "I would like to request X-Drone for the following project.\n\n" +
                    "Project Name: " + listingPO.getProjectName() + "\n" +
                    "Address: " + listingPO.getBlock() + " " + listingPO.getAddress() +
                    " (" + listingPO.getPostalCode() + ")\n" +levelText+
                    "\n\n\n\nBest Regards,\n" + userName + "\n" + userPhone;

            editTextEmailBody.setText(emailBody);
        }
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES);
		return map;
	}
}
