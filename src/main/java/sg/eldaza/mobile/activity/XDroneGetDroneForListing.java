/*
 * Lets the signed-in user request a drone view for one listing that arrives through the intent.
 * setViews fills in the address and a two-digit credit display, shows either floor and unit inputs
 * or a fixed unit label, and wires the buttons. Confirm posts an applicability check, and the
 * parsed status chooses the path: 1 opens a credit confirmation that posts an add/update request,
 * 3 opens XDroneWithListing, and 2 or 4 shows a dialog that leads to XDroneSendRequestEmail. The
 * applicability result is kept in a field, so the check has to finish before
 * addOrUpdateDroneViewRequest can send its projectDroneViewId.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.DroneViewCreditDetailsPO;
import sg.eldaza.mobile.domain.DroneViewRequestApplicabilityPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XDroneGetDroneForListing extends BaseActivity{
    public static final int REQUEST_FROM_GET_XDRONE = 1478596;

    private ImageView imageViewBack;
    private TextView textViewAddress;
    private ObjectMapper mapper;
    private TextView textViewCreditBalanceFirstDigit, textViewCreditBalanceSecondDigit;
    private EditText editTextAssignFloor, editTextAssignUnit;
    private Button buttonBack, buttonConfirm;
    private TextView showErrorMessage, textViewShowUnit;
    private RelativeLayout relativeLayoutEdit;

    private ListingPO listingPO = null;
    /**
     * Stays null when the "creditDetailedPO" extra is absent; then the balance digits keep their
     * layout text, the confirmation omits the balance line and the success path opens
     * MainActivity.
     */
    private DroneViewCreditDetailsPO droneCreditDetailedPO = null;
    /**
     * Filled by the applicability response and read again by addOrUpdateDroneViewRequest for
     * projectDroneViewId.
     */
    private DroneViewRequestApplicabilityPO droneViewRequestApplicabilityPO = null;

    private Context context = this;
    /**
     * Overwritten before each request, so it holds the most recent endpoint only.
     */
    private String URL = "";
    private String userId= "";
    private String userName = "";

    /**
     * When true, a successful request ends this screen with RESULT_OK instead of opening another
     * screen.
     */
    private boolean srxPostListing = false;

    @Override
    int getRootLayout() {
        return R.layout.activity_book_xdrone_request_drone;
    }

    @Override
    void getParametersFromIntent() {
        listingPO = (ListingPO) getIntent().getSerializableExtra("listingPO");
        droneCreditDetailedPO = (DroneViewCreditDetailsPO) getIntent().getSerializableExtra("creditDetailedPO");
        // Only a true extra changes the flag, so it stays false when the extra is absent.
        if(getIntent().getBooleanExtra("srxPostListing", false)) {
            srxPostListing = getIntent().getBooleanExtra("srxPostListing", false);
        }
        System.out.println("Check here..");
    }

    @Override
    void setViews() {
        // These values are sent as "userId" and "username" with both requests.
        userId = UserDao.getUserId(this);
        userName = UserDao.getUserEmail(this);

        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewAddress = (TextView) findViewById(R.id.textView_DroneAddress);
        textViewCreditBalanceFirstDigit = (TextView) findViewById(R.id.textViewSal1);
        textViewCreditBalanceSecondDigit = (TextView) findViewById(R.id.textViewKhu2);
        editTextAssignFloor = (EditText) findViewById(R.id.editTextAssignmentFloor);
        editTextAssignUnit = (EditText) findViewById(R.id.editTextAssignmentUnit);
        textViewShowUnit = (TextView) findViewById(R.id.textView_showUnit);
        buttonBack = (Button) findViewById(R.id.button_Back);
        buttonConfirm = (Button) findViewById(R.id.button_Confirm);
        showErrorMessage = (TextView) findViewById(R.id.textView_showErrorMessage);
        relativeLayoutEdit = (RelativeLayout) findViewById(R.id.relativeLayout_EditUnit);

        // The balance is split into two one-character views: 25 gives "2" and "5", 123 gives "1"
        // and "3", and 7 gives "0" and "7".
        if(droneCreditDetailedPO != null) {
            String check = String.valueOf(droneCreditDetailedPO.getBalance());
            if(!StringUtil.isNullOrEmpty(droneCreditDetailedPO.getBalance().toString())){
                if (check.length() > 1) {
                    textViewCreditBalanceFirstDigit.setText(check.substring(0, 1));
                    textViewCreditBalanceSecondDigit.setText(check.substring(check.length() - 1));
                } else {
                    textViewCreditBalanceFirstDigit.setText("0");
                    textViewCreditBalanceSecondDigit.setText(check);
                }
            }
            else {
                // An empty balance string shows as "0" "0".
                textViewCreditBalanceFirstDigit.setText("0");
                textViewCreditBalanceSecondDigit.setText("0");
            }
        }

        if(listingPO != null) {
            // Parts are joined with single spaces, in the order name, block, address, postal code.
            textViewAddress.setText(listingPO.getName() + " " + listingPO.getBlock() + " " + listingPO.getAddress() + " " + listingPO.getPostalCode());

            // The floor and unit inputs appear when either part is empty on the listing. If
            // both parts are set, a read-only "floor - unit" label is shown instead.
            if(listingPO.getUnitFloor().equals("") || listingPO.getUnitNumber().equals("")){
                showErrorMessage.setVisibility(View.VISIBLE);
                relativeLayoutEdit.setVisibility(View.VISIBLE);
                textViewShowUnit.setVisibility(View.GONE);
            }
            else {
                showErrorMessage.setVisibility(View.GONE);
                relativeLayoutEdit.setVisibility(View.GONE);
                textViewShowUnit.setVisibility(View.VISIBLE);
                textViewShowUnit.setText(listingPO.getUnitFloor() + " - " + listingPO.getUnitNumber());
            }
        }

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm proceeds when the listing already has both floor and unit, or when both
                // inputs are filled; otherwise only the error message is shown.
                if(!listingPO.getUnitFloor().equals("") && !listingPO.getUnitNumber().equals("")){
                    checkRequestApplicability();
                }
                else if (!editTextAssignFloor.getText().toString().equals("") && !editTextAssignUnit.getText().toString().equals(""))
                    checkRequestApplicability();
                else {
                    showErrorMessage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends the listing id, plus floorNo or unitNo taken from the inputs only for the parts the
     * listing lacks. For example, a listing with floor "05" and no unit sends only unitNo. The
     * "result" object is parsed into droneViewRequestApplicabilityPO and passed to
     * checkDroneViewRequestStatus.
     */
    private void checkRequestApplicability() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("username", userName);
        params.put("listingId", String.valueOf(listingPO.getId()));

        if (listingPO.getUnitFloor().toString().equals(""))
            params.put("floorNo", editTextAssignFloor.getText().toString());

        if (listingPO.getUnitNumber().toString().equals(""))
            params.put("unitNo", editTextAssignUnit.getText().toString());

        URL = PackageUtil.getBaseUrl(this) + "/common/droneView?action=checkDroneViewRequestApplicability";
        new SimpleRequestResponseTask(this, URL, params, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        if (response.has("result")) {
                            JSONObject jsonAvailable = response.getJSONObject("result");
                            // The mapper ignores unknown properties, so extra fields in the
                            // response do not stop parsing.
                            droneViewRequestApplicabilityPO = getJacksonObjMapper().readValue(
                                    jsonAvailable.toString(), DroneViewRequestApplicabilityPO.class);
                            checkDroneViewRequestStatus(droneViewRequestApplicabilityPO);
                        }
                    }

                }).execute();
    }

    /**
     * Chooses the next step from the status code. Codes other than 1, 2, 3 and 4 do nothing, so
     * the user stays on this screen.
     */
    private void checkDroneViewRequestStatus(DroneViewRequestApplicabilityPO droneViewRequestApplicabilityPO) {
        if(droneViewRequestApplicabilityPO.getStatus() == 1) {
            showDialogConfirmation();
        }
        else if(droneViewRequestApplicabilityPO.getStatus() == 3) {
            Intent intentXDrone = new Intent(this, XDroneWithListing.class);
            intentXDrone.putExtra("listingPO", listingPO);
            startActivity(intentXDrone);
        }
        else if(droneViewRequestApplicabilityPO.getStatus() == 2 || droneViewRequestApplicabilityPO.getStatus() == 4) {
            // The typed floor and unit are copied into listingPO only when both inputs are filled,
            // so the email screen gets the complete unit.
            if(listingPO.getUnitNumber().equals("") || listingPO.getUnitFloor().equals("")) {
                if (!editTextAssignUnit.getText().toString().equals("") && !editTextAssignFloor.getText().toString().equals("")) {
                    listingPO.setUnitFloor(editTextAssignFloor.getText().toString());
                    listingPO.setUnitNumber(editTextAssignUnit.getText().toString());
                }
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            builder.setTitle("Request for X-Drone");
            // The main text and the tip are separated by three line breaks.
            builder.setMessage(context.getString(R.string.xDrone_request_dialog)+"\n\n\n"+context.getString(R.string.xDrone_request_dialog_tip));
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.create().dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.create().dismiss();
                    // Send mail to X-Drone
                    Intent intentSendEmail = new Intent(XDroneGetDroneForListing.this, XDroneSendRequestEmail.class);
                    intentSendEmail.putExtra("listingPO", listingPO);
                    startActivity(intentSendEmail);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Shows the current credit balance, when known, before a credit is spent. Confirming sends the add/update
     * request.
     */
    private void showDialogConfirmation(){
        String requestDrone = context.getString(R.string.xDrone_credit);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle("Confirmation");
        builder.setMessage(requestDrone+ (droneCreditDetailedPO != null ? "\n\nCredit Balance : "+droneCreditDetailedPO.getBalance()+" credits" : ""));
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog closes itself after a button click, so this only starts the request.
                addOrUpdateDroneViewRequest();
            }
        });
        builder.create().show();
    }

    /**
     * Unlike the applicability check, this request sends floorNo and unitNo whenever the listing
     * is present. Each value comes from the listing, or from the input when the listing's value is
     * empty. For example, a listing with floor "" and the input "12" sends floorNo "12".
     * projectDroneViewId is added only when an applicability result has been stored.
     */
    private void addOrUpdateDroneViewRequest(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("username", userName);

        if (droneViewRequestApplicabilityPO != null)
            params.put("projectDroneViewId", String.valueOf(droneViewRequestApplicabilityPO.getProjectDroneViewId()));

        if (listingPO != null) {
            if(!listingPO.getId().equals(""))
                params.put("listingId", String.valueOf(listingPO.getId()));

            if (listingPO.getUnitFloor().equals(""))
                params.put("floorNo", editTextAssignFloor.getText().toString());
            else
                params.put("floorNo", listingPO.getUnitFloor());

            if (listingPO.getUnitNumber().equals(""))
                params.put("unitNo", editTextAssignUnit.getText().toString());
            else
                params.put("unitNo", listingPO.getUnitNumber());
        }

        URL = PackageUtil.getBaseUrl(this) + "/common/droneView?action=addUpdateDroneViewRequest";
        new SimpleRequestResponseTask(this, URL, params, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        if (response.has("result")) {
                            JSONObject jsonAvailable = response.getJSONObject("result");
                            // Any object under "result" counts as success; the response's contents
                            // are not inspected.
                            if(jsonAvailable != null) {
                                showRequestSuccessDialog();
                            }
                        }
                    }
                }).execute();
    }

    /**
     * On OK, a caller that set srxPostListing gets RESULT_OK and this screen finishes. Otherwise,
     * known credit details open ActiveListingPickerActivity in drone mode, searched by the listing
     * name, and unknown details open MainActivity. In both of these cases this screen stays on the
     * back stack.
     */
    private void showRequestSuccessDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setTitle("Successful");
        builder.setMessage("Successfully requested X-Drone for this listing!");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(srxPostListing) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                else {
                    Intent xDroneView = null;
                    if(droneCreditDetailedPO != null) {
                        xDroneView = new Intent(XDroneGetDroneForListing.this, ActiveListingPickerActivity.class);
                        xDroneView.putExtra("droneCreditDetailedPO", droneCreditDetailedPO);
                        xDroneView.putExtra("isDrone", "yes");
                        xDroneView.putExtra("textKeyword", listingPO.getName());
                    } else {
                        xDroneView = new Intent(XDroneGetDroneForListing.this, MainActivity.class);
                    }
                    startActivity(xDroneView);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling so that the screen is closed in every case.
        super.onBackPressed();
        finish();
    }

    /**
     * Creates the mapper on the first call and then reuses it, turning off failure on unknown JSON
     * properties each time.
     */
    @Override
    public ObjectMapper getJacksonObjMapper() {
        if (this.mapper == null) {
            mapper = new ObjectMapper();
        }
        this.mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return this.mapper;
    }
}
