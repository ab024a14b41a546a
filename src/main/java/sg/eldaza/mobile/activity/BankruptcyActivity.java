/*
 * Lets the user ask the server for a title search on a property and, once the server answers,
 * opens the mortgage financing screen. getParametersFromIntent copies the incoming extras into
 * fields. setViews wires the submit button to one of two request paths: by application id when the
 * ApplicationPO carries an address, or by portfolio item id when property details exist and the
 * common-request flag is set. Both paths send an action name and an id to the same
 * mortgage.cobroke endpoint through SimpleRequestResponseTask. The callback updates the shared
 * ApplicationPO where it applies, then forwards the portfolio, item, application and consents to
 * Mortgage_Financing_Activity.
 */
package sg.eldaza.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.MortgageProgress;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class BankruptcyActivity extends BaseActivity {

    Button btnSubmit;
    ApplicationPO applicationPO;
    ClientPortfolioPO clientPortfolioPO;
    ClientPortfolioItemPO portfolioItemPO;
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * Stays true unless the launching intent supplies an isResidential extra; it is forwarded only
     * on the common-request path.
     */
    private boolean isResidential = true;
    /**
     * Decides two things: whether the submit button may take the portfolio-item path, and whether
     * requestTitleDeedCommon reads the response or reuses the incoming flags.
     */
    private boolean isRequestTitleDeedCommon = false;
    /**
     * Must be true, together with isRequestTitleDeedCommon, for the portfolio-item path to be
     * offered.
     */
    private boolean hasPropertyDetails = false;
    /**
     * Used only as the address shown in the confirmation dialog of the portfolio-item path; empty
     * by default.
     */
    private String currentAddress = "";
    private String clientPortfolioItemId = "";
    /**
     * Defaults to false when no isNewLoan extra arrives.
     */
    private boolean isNewLoan;

    @Override
    int getRootLayout() {
        return R.layout.bankruptcy_check_layout;
    }

    @Override
    void getParametersFromIntent() {
        // Null when the extra is absent; the button handler checks this before reading the
        // address.
        applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
        // Each optional extra is read only when present, so the field initialisers act as defaults
        // for a missing key.
        if(getIntent().hasExtra("portfolioItems")){
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
        if(getIntent().hasExtra("isResidential")){
            // hasExtra returning true implies getExtras() is non-null here.
            isResidential = getIntent().getExtras().getBoolean("isResidential");
        }
        if(getIntent().hasExtra("portfolioConsentsList")){
            // The list travels as a Serializable extra, so it comes back untyped and is cast to
            // the element type.
            portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        }
        if(getIntent().hasExtra("isRequestTitleDeedCommon")){
            isRequestTitleDeedCommon = getIntent().getExtras().getBoolean("isRequestTitleDeedCommon");
        }
        if(getIntent().hasExtra("hasPropertyDetails")){
            hasPropertyDetails = getIntent().getExtras().getBoolean("hasPropertyDetails");
        }
        if(getIntent().hasExtra("currentAddress")){
            currentAddress = getIntent().getExtras().getString("currentAddress");
        }
        if(getIntent().hasExtra("clientPortfolioItemId")){
            clientPortfolioItemId = getIntent().getExtras().getString("clientPortfolioItemId");
        }
        if(getIntent().hasExtra("isNewLoan")){
            isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
        }
    }

    @Override
    void setViews() {

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application address takes priority. For example, with an address "X" set and
                // hasPropertyDetails true, the request still goes by application id.
                if (applicationPO != null && !StringUtil.isNullOrEmpty(applicationPO.address)) {
                    UIUtil.getAlertDialogBuilder(BankruptcyActivity.this).setTitle("Agent Connect")
                            .setMessage("You are about to request for\n a title search for " +
                                    applicationPO.address + " .Click \"OK\" to proceed.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // The numeric application id is sent as its decimal string, since the
                            // parameter map holds strings only.
                            requestTitleDeed(String.valueOf(applicationPO.id));
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();


                }else if(hasPropertyDetails && isRequestTitleDeedCommon){
                    UIUtil.getAlertDialogBuilder(BankruptcyActivity.this).setTitle("Agent Connect")
                            .setMessage("You are about to request for\n a title search for " +
                                    currentAddress + " .Click \"OK\" to proceed.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Sends the portfolio item id taken from the intent; it is an empty
                            // string when that extra was missing.
                            requestTitleDeedCommon(String.valueOf(clientPortfolioItemId));
                        }
                    }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }


                else {
                    // Reached when there is no application address and the portfolio-item
                    // conditions do not both hold, so no request is sent.
                    UIUtil.getAlertDialog(BankruptcyActivity.this, "Agent Connect", "Please key in property address first").show();
                }
            }
        });
    }

    /**
     * Asks the server for a title search on one application. On success, it refreshes the title
     * deed fields and progress list of applicationPO in place before passing it on.
     */
    private void requestTitleDeed(String applicationId) {
        Map<String, String> getParams = new HashMap<String, String>();
        getParams.put("action","requestTitleDeed");
        getParams.put("applicationId", applicationId);

        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this)+ "/mobile/cobroke/mortgage.cobroke", getParams, "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // The fields are overwritten only when the key exists and is not JSON
                        // null, so earlier values survive a partial response.
                        if(response.has("titleDeedStatus") && !response.isNull("titleDeedStatus")){
                            applicationPO.titleDeedStatus = response.getInt("titleDeedStatus");
                        }
                        if(response.has("titleDeedId") && !response.isNull("titleDeedId")){
                            applicationPO.titleDeedId = response.getInt("titleDeedId");
                        }

                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds a List of MortgageProgress rather than of raw maps.
                        Type progressListType = new TypeToken<List<MortgageProgress>>(){}.getType();
                        // getString throws a JSONException when progressItems is missing. That
                        // exception leaves handleResponse before the next screen is started.
                        List<MortgageProgress> progressItemsList = new Gson().fromJson(response.getString("progressItems"), progressListType);
                        applicationPO.progressItems = progressItemsList;
                        Intent intent = new Intent(BankruptcyActivity.this,Mortgage_Financing_Activity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APPLICATION_PO",applicationPO);
                        // The cast is needed because putExtra takes a Serializable and a List
                        // variable is not typed as one.
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        // The residential flag is the inverse of commercialInd: a commercial
                        // application opens the next screen as non-residential.
                        if(applicationPO.commercialInd) {
                            intent.putExtra("isResidential",false);
                        } else  {
                            intent.putExtra("isResidential",true);
                        }
                        // Application type 5 opens the next screen with isNewLoan false. Any other
                        // value, for example 3, gives true.
                        if(applicationPO.applicationType == 5) {
                            intent.putExtra("isNewLoan",false);
                        }else {
                            intent.putExtra("isNewLoan",true);
                        }
                        // Request code 11 is the code the result of the financing screen comes
                        // back with.
                        startActivityForResult(intent,11);

                    }
                }).setCheckResponse(true).setCloseWhenError(true).execute();
    }

    /**
     * Asks the server for a title search by portfolio item id and then opens the same financing
     * screen as requestTitleDeed.
     */
    private void requestTitleDeedCommon(String clientPortfolioItemId) {
        Map<String, String> getParams = new HashMap<String, String>();
        getParams.put("action","requestTitleDeedCommon");
        getParams.put("clientPortfolioItemId", clientPortfolioItemId);
        new SimpleRequestResponseTask(this,
                PackageUtil.getBaseUrl(this)+ "/mobile/cobroke/mortgage.cobroke", getParams, "",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // While the flag is clear, the response updates applicationPO exactly as
                        // in requestTitleDeed. While it is set, the response body is not read and
                        // applicationPO is forwarded as it was received.
                        if(!isRequestTitleDeedCommon) {
                            if (response.has("titleDeedStatus") && !response.isNull("titleDeedStatus")) {
                                applicationPO.titleDeedStatus = response.getInt("titleDeedStatus");
                            }
                            if (response.has("titleDeedId") && !response.isNull("titleDeedId")) {
                                applicationPO.titleDeedId = response.getInt("titleDeedId");
                            }

                            Type progressListType = new TypeToken<List<MortgageProgress>>() {
                            }.getType();
                            List<MortgageProgress> progressItemsList = new Gson().fromJson(response.getString("progressItems"), progressListType);
                            applicationPO.progressItems = progressItemsList;
                        }
                        Intent intent = new Intent(BankruptcyActivity.this,Mortgage_Financing_Activity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APPLICATION_PO",applicationPO);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        // The flags follow the same pattern: they are derived from applicationPO
                        // when the flag is clear, and copied from this activity's own intent
                        // values when it is set.
                        if(!isRequestTitleDeedCommon) {
                            if (applicationPO.commercialInd) {
                                intent.putExtra("isResidential", false);
                            } else {
                                intent.putExtra("isResidential", true);
                            }
                            if (applicationPO.applicationType == 5) {
                                intent.putExtra("isNewLoan", false);
                            } else {
                                intent.putExtra("isNewLoan", true);
                            }
                        }
                        else{
                            intent.putExtra("isResidential",isResidential);
                            intent.putExtra("isNewLoan",isNewLoan);
                        }
                        startActivityForResult(intent,11);

                    }
                }).setCheckResponse(true).setCloseWhenError(true).execute();
    }
}
