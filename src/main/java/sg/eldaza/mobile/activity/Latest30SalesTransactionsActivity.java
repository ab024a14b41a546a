/*
 * Loads and shows the latest sales transactions for a project or one of its units, reusing the
 * listing display of its base activity. The unit and project objects come from the intent.
 * populateRequestParameterMap, with generateParamID, turns them into the request parameters for
 * the home report service. getData sends the request. handleDisplay binds the reply's
 * SaleTransactionData object with Jackson into a SaleTransactionHolder, puts its recent
 * transactions in transactionHolder and asks the base class to draw them.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SaleTransactionHolder;
import sg.eldaza.mobile.domain.UnitPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class Latest30SalesTransactionsActivity extends TransactionListingBaseActivity {

    private UnitPO unitPO;
    private ProjectPO projectPO;
    private static final String PARAM_ID = "id";
    private static final String PARAM_BLOCK = "block";
    private static final String PARAM_STREET_KEY = "streetKey";
    private static final String PARAM_UNIT = "unit";
    private static String ACTION_LOAD_SALES_TRANSACTION = "loadHomeReportSaleTransactionRevised";
    private static final String RESPONSE_PARAM_SALES_TRANSACTION_DATA = "SaleTransactionData";
    private String data;

    @Override
    void getParametersFromIntent() {
        // Either extra may be absent and yield null. unitPO is null-checked below, but projectPO
        // is read on every request, so the ProjectPO extra is required.
        unitPO = (UnitPO) getIntent().getSerializableExtra("UnitPO");
        projectPO = (ProjectPO) getIntent().getSerializableExtra("ProjectPO");
    }

    /**
     * Copies the optional ProjectName extra into the inherited projectName; nothing changes when
     * it is absent.
     */
    void getParam() {
        Bundle b = getIntent().getExtras();

        if (b != null && b.containsKey("ProjectName")) {
            projectName = getIntent().getExtras().getString("ProjectName");
        }
    }

    @Override
    void setViews() {
        super.setViews();
        // The export button is shown up front only for projectType "2"; it is also shown once a
        // response has been handled.
        if (getIntent().hasExtra("projectType")) {
            if (getIntent().getStringExtra("projectType").equals("2")) {
                buttonExport.setVisibility(View.VISIBLE);
            }

        }
        getParam();
    }

    @Override
    void getData() {
        String url = PackageUtil.getBaseUrl(this) + "/mobile/android/loadHomeReport.mobile3";
        new SimpleRequestResponseTask(this, url, populateRequestParameterMap(), RESPONSE_PARAM_SALES_TRANSACTION_DATA, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject jObj) throws Exception {
                handleDisplay(jObj);
            }
        }).execute();
    }

    private void handleDisplay(JSONObject jObj) {
        try {
            JSONObject localJObj = (JSONObject) jObj.get(RESPONSE_PARAM_SALES_TRANSACTION_DATA);
            // The nested object is turned back into text so the Jackson mapper can bind it to
            // SaleTransactionHolder.
            SaleTransactionHolder holder = getJacksonObjMapper().readValue(localJObj.toString(), SaleTransactionHolder.class);
            if (holder != null) {
                transactionHolder = holder.getRecentTransactionPO();
                populateDisplay(true, false);
            }

            // Runs even when the mapper yields a null holder, so export appears after any reply
            // that parses.
            buttonExport.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Parsing errors, including a missing SaleTransactionData key, go to ExceptionHandler
            // instead of propagating out of handleResponse.
            new ExceptionHandler(this, e).run();
        }

    }

    /**
     * Chooses the id to query. With no unit it is the project id, and for a last-sold unit it is
     * the unit's own project id. For a landed project whose unit has a street id it is that street
     * id; otherwise it is the project id.
     */
    private String generateParamID() {
        if (unitPO != null) {
            if (unitPO.isLastSold()) {
                return unitPO.getProjectID();
            } else {
                if (CommonUtil.isLanded(projectPO.getCdResearchSubtypeInt()) && unitPO.getCrunchResearchStreetId() != null) {
                    return unitPO.getCrunchResearchStreetId().toString();
                } else {
                    return projectPO.getId();
                }
            }
        } else {
            return projectPO.getId();
        }
    }

    private Map<String, String> populateRequestParameterMap() {
        Map<String, String> rtnMap = new HashMap<String, String>();
        rtnMap.put("action", ACTION_LOAD_SALES_TRANSACTION);

        rtnMap.put(PARAM_ID, generateParamID());

        // Block and unit are sent only for a unit that is not last sold, matching the id choice in
        // generateParamID.
        if (unitPO != null && !unitPO.isLastSold()) {
            rtnMap.put(PARAM_BLOCK, unitPO.getBlock());
            if (CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())) {
                // HDB units are described by a floor range and size: floors 5 and 10 with size 90
                // give " Flr 5 to 10 (90 sqm)", leading space included.
                rtnMap.put(PARAM_UNIT, " Flr " + unitPO.getFloorFr() + " to " + unitPO.getFloorTo() + " (" + unitPO.getSize() + " sqm)");
            } else {
                // Other units send, for example, "#12-34" for floor 12 and unit 34, and no unit
                // parameter when the floor is null.
                if (unitPO.getFloor() != null) {
                    rtnMap.put(PARAM_UNIT, "#" + unitPO.getFloor() + "-" + unitPO.getUnit());
                }
            }
        }
        rtnMap.put(PARAM_STREET_KEY, projectPO.getStreetKey());

        return rtnMap;
    }

}
