package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.domain.ApplicationClosingPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Shows a client's mortgage financing progress. The portfolio items and the MA, IPA and LO
 * applications are loaded from the server, and the paged views read the cached fields below.
 */
public class Mortgage_Financing_Activity extends BaseActivity {

    List<ClientPortfolioConsentPO> portfolioConsentsList;
    private final List<View> pages = new ArrayList<>();
    private CustomViewPager viewPagerPages;
    ClientPortfolioItemPO portfolioItemPO;
    public String clientPortfolioItemId = "";
    private ProgressBar progressBarCompleted;
    private TextView textViewPercentage;
    TextView textViewClientFolderName;
    List<ClientPortfolioItemPO> clientPortfolioItemPOList;
    String dateSubmission;
    private Dialog dialog;

    private Button skipButton;
    /**
     * Set to true when the server lists the subitem as skipped. Codes are 1 for MA, 2 for IPA and
     * 4 for HC.
     */
    boolean isToskipMA = false, isToskipIPA = false, isToskipHC = false;
    /**
     * Latest application of each type, cached so subitems can be rebuilt when one application is
     * reloaded.
     */
    ApplicationPO mortgage_analysis_applicationPO;
    ApplicationPO ipa_applicationPO;
    ApplicationPO lo_applicationPO;

    private Button btnViewReport;
    private Button btnSendToClient;

    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage__financing_;
    }

    private void loadClientPortfolioItem(int itemType) {

        Map<String, String> params = new HashMap<>();
        params.put("action", "loadClientPortfolioItem");
        params.put("portfolioItemId", String.valueOf(portfolioItemPO.id));
        params.put("itemType", "1");

        new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/client.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {

                JSONObject itemObject = (JSONObject) jsonObject.get("result");

                if (itemObject.get("skippedSubitems") != null) {

                    String str = String.valueOf(itemObject.get("skippedSubitems"));
                    // Strips separators so only the subitem codes remain, e.g. "1,4" becomes "14".
                    // Each code is then found as a single character anywhere in the string.
                    str = str.replaceAll("[-+.^:,]", "");
                    if (str.indexOf('1') != -1) {     //1 - (Mortgage Analysis)
                        System.out.println("Skip MA");
                        isToskipMA = true;
                        // A skipped Mortgage Analysis shows as a full yellow bar. When it is not
                        // skipped, the bar is reset to gray at 0.
                        progressBarCompleted.setProgressDrawable(getResources().getDrawable(R.drawable.progress_mortgage_yellow));
                        progressBarCompleted.setProgress(100);
                        // Replaces the percentage with "Not Applicable" and highlights the skip
                        // button. This runs only when code 1 is present.
                        loadSkipSettings();
                    } else {
                        progressBarCompleted.setProgressDrawable(getResources().getDrawable(R.color.gray));
                        progressBarCompleted.setProgress(0);
                    }
                    if (str.indexOf('2') != -1)     //2 - (IPA Application)
                    {
                        System.out.println("Skip IPA");
                        isToskipIPA = true;
                    }
                    if (str.indexOf('4') != -1)     //4 - (Home Closing)
                    {
                        System.out.println("Skip HC");
                        isToskipHC = true;
                    }
                }
            }
        }).execute();
    }

    /**
     * Shows a full-screen confirmation after an application or title deed request. The dialog is
     * kept in a field so the Next button can dismiss it.
     */
    private void showSuccessDialog(final ApplicationPO applicationPO, final boolean isTitleDeed) {
        dialog = new Dialog(Mortgage_Financing_Activity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_application_submitted);

        ImageView backButton = (ImageView) dialog.findViewById(R.id.imageView_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button viewReportButton = (Button) dialog.findViewById(R.id.btnViewReport);
        viewReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View Report passes no application and false. Send to Client below passes the
                // application and true.
                MortageReportUtil.downloadProgressReport(applicationPO.id, Mortgage_Financing_Activity.this, null, false);
            }
        });

        Button sendToClientButton = (Button) dialog.findViewById(R.id.btnSendToClient);
        sendToClientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, Mortgage_Financing_Activity.this, applicationPO, true);
            }
        });

        TextView textViewClientFolderName = (TextView) dialog.findViewById(R.id.textViewClientFolderName);
        TextView textViewSubmissionTitle = (TextView) dialog.findViewById(R.id.textViewSubmissionTitle);
        TextView textViewStatusDetail = (TextView) dialog.findViewById(R.id.textViewStatusDetail);

        // The title deed branch reads applicationPO.titleDeed, so it needs a non-null titleDeed.
        if (isTitleDeed) {
            textViewSubmissionTitle.setText(getString(R.string.title_deed_success_message));
            textViewStatusDetail.setText(getString(R.string.title_deed_success_desp));

            textViewClientFolderName.setText(getString(R.string.title_search_and_bankruptcy_check));
            TextView textViewSubmittedTime = (TextView) dialog.findViewById(R.id.textViewSubmittedTime);
            textViewSubmittedTime.setText(applicationPO.titleDeed.dateRequested);

        } else {
            // Type 2 is LO, 1 is IPA and 5 is refinancing. Any other type leaves the title, folder
            // name and Next text as set by the layout.
            if (applicationPO.applicationType == 2) {
                textViewSubmissionTitle.setText(getString(R.string.lo_application_submitted));
                textViewClientFolderName.setText("LO Application Submitted");
            } else if (applicationPO.applicationType == 1) {
                textViewSubmissionTitle.setText(getString(R.string.ipa_application_submitted));
                textViewClientFolderName.setText("IPA Application Submitted");
            } else if (applicationPO.applicationType == 5) {
                textViewSubmissionTitle.setText(getString(R.string.refinancing_application_submitted));
                textViewClientFolderName.setText("Refinancing Application Submitted");
            }
            textViewStatusDetail.setText(getString(R.string.ipa_submitted_notice));

            TextView textViewSubmittedTime = (TextView) dialog.findViewById(R.id.textViewSubmittedTime);
            textViewSubmittedTime.setText(applicationPO.dateSubmission);
        }
        if (applicationPO.applicationType == 2) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Financing > Loan Application");
        } else if (applicationPO.applicationType == 1) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Financing > IPA");
        } else if (applicationPO.applicationType == 5) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Refinancing");
        }

        dialog.findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Mortgage_Financing_Activity.this, ArchiveActivity.class);
                // Prefers the current portfolio item id and falls back to the application's own
                // clientPortfolioItemId.
                if (portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else if (applicationPO != null) {
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }
                intent.putExtra("APPLICATION_PO", applicationPO);

                startActivity(intent);
            }
        });

        dialog.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only closes the dialog and does not navigate, despite the "Go to" label.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void loadMortgageApplication(String applicationPOId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadMortgageApplication");
        params.put("id", applicationPOId);

        new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {

                ApplicationPO applicationPO = new Gson().fromJson(jsonObject.getString("result"), ApplicationPO.class);

                if (applicationPO != null) {

                    // Type 3 is Mortgage Analysis, 2 is LO and 1 is IPA. Other types, such as 5,
                    // are not cached and do not appear in subitems.
                    if (applicationPO.applicationType == 3)
                        mortgage_analysis_applicationPO = applicationPO;
                    else if (applicationPO.applicationType == 2)
                        lo_applicationPO = applicationPO;
                    else if (applicationPO.applicationType == 1)
                        ipa_applicationPO = applicationPO;

                    // Rebuilds subitems from the three cached applications in fixed order MA, LO,
                    // IPA. Types loaded earlier stay in the list alongside this response. Needs
                    // portfolioItemPO to be set already.
                    portfolioItemPO.subitems = new ArrayList<ApplicationPO>();

                    if (mortgage_analysis_applicationPO != null)
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);

                    if (lo_applicationPO != null)
                        portfolioItemPO.subitems.add(lo_applicationPO);

                    if (ipa_applicationPO != null)
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                }
                // The current page is refreshed even when the response parsed to null.
                Mortgage_Financing_Activity.this.getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * The server response is ignored. No local flag, progress bar or page is updated by this call.
     */
    private void skipUnskipPortfolioSubitem(int portfolioItemId, int itemType, String subitemIdentifier, boolean isToSkip) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "skipUnskipPortfolioSubitem");
        params.put("portfolioItemId", String.valueOf(portfolioItemId));
        params.put("itemType", String.valueOf(itemType));
        params.put("subitemIdentifier", String.valueOf(subitemIdentifier));
        params.put("isToSkip", String.valueOf(isToSkip));

        new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/client.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    private void loadMortgageApplicationClosing(String applicationPOId) {
        System.out.println("loadMortgageApplicationClosing");
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadMortgageApplicationClosing");
        params.put("id", applicationPOId);

        new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {

                ApplicationClosingPO applicationClosingPO = new Gson().fromJson(jsonObject.getString("result"), ApplicationClosingPO.class);
                Mortgage_Financing_Activity.this.getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Sums two comma-formatted integers, treating null or empty as 0. Example: "1,200" and "300"
     * give 1500. Non-integer text throws NumberFormatException.
     */
    public int computeTotal(String v1, String v2) {
        int total = 0;
        if (!StringUtil.isNullOrEmpty(v1)) {
            total = Integer.parseInt(v1.replace(",", ""));
        }
        if (!StringUtil.isNullOrEmpty(v2)) {
            total += Integer.parseInt(v2.replace(",", ""));
        }
        return total;
    }

    // sv4..sv7 hold the sign ("+" adds, anything else subtracts) applied to v4..v7
    public int computeHomeClosing(String v1, String v2, String v3, String v4, String v5, String v6, String v7, String sv4
            , String sv5, String sv6, String sv7, String v8, String v9, String v10, String v11) {
        int total = 0;
        int base = 0;
        if (!StringUtil.isNullOrEmpty(v1)) {
            base = Integer.parseInt(v1.replace(",", ""));
        }
        if (!StringUtil.isNullOrEmpty(v2)) {
            total = base - Integer.parseInt(v2.replace(",", ""));
        }
        if (!StringUtil.isNullOrEmpty(v3)) {
            int fixedValue = Integer.parseInt(v3.replace(",", ""));
            if (total != 0)
                total = total - fixedValue;
            else
                total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v4)) {
            int fixedValue = Integer.parseInt(v4.replace(",", ""));
            if (sv4 == "+")
                total = total + fixedValue;
            else
                total = total - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v5)) {
            int fixedValue = Integer.parseInt(v5.replace(",", ""));
            // Carries the running total into base so that a later 0 total falls back to this
            // step's result, not to v1.
            if (total != 0)
                base = total;
            if (sv5 == "+")
                total = base + fixedValue;
            else
                total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v6)) {
            int fixedValue = Integer.parseInt(v6.replace(",", ""));
            if (total != 0)
                base = total;
            if (sv6 == "+")
                total = base + fixedValue;
            else
                total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v7)) {
            int fixedValue = Integer.parseInt(v7.replace(",", ""));
            if (total != 0)
                base = total;
            if (sv7 == "+")
                total = base + fixedValue;
            else
                total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v8)) {
            int fixedValue = Integer.parseInt(v8.replace(",", ""));
            if (total != 0)
                base = total;
            total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v9)) {
            int fixedValue = Integer.parseInt(v9.replace(",", ""));
            if (total != 0)
                base = total;
            total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v10)) {
            int fixedValue = Integer.parseInt(v10.replace(",", ""));
            if (total != 0)
                base = total;
            total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v11)) {
            int fixedValue = Integer.parseInt(v11.replace(",", ""));
            // Same fallback as the steps above, written inline, but base is not updated because
            // nothing follows.
            total = (total != 0 ? total : base) - fixedValue;
        }
        System.out.println(total);
        return total;
    }

    private void loadSkipSettings() {
        textViewPercentage.setText("Not Applicable");
        textViewPercentage.setTextColor(Color.RED);
        textViewPercentage.setTypeface(null, Typeface.ITALIC);

        skipButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_rounded_button));
        skipButton.setTextColor(Color.WHITE);
    }

    /**
     * The portfolio id comes from clientPortfolioPO when it has a non-zero id. Otherwise it comes
     * from the first cached consent. If neither gives a non-zero id, no request is sent.
     */
    private void loadClientPortfolioItems(final ClientPortfolioPO clientPortfolioPO) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadClientPortfolioItemsAndConsents");

        if (clientPortfolioPO == null || clientPortfolioPO.id == 0) {
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                if (clientPortfolioConsentPO.clientPortfolioId == 0)
                    return;

                params.put("portfolioId", String.valueOf(clientPortfolioConsentPO.clientPortfolioId));
            } else
                return;

        } else {
            params.put("portfolioId", String.valueOf(clientPortfolioPO.id));
        }

        new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/client.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject object) throws Exception {
                Type objectType = new TypeToken<List<ClientPortfolioConsentPO>>() {
                }.getType();
                portfolioConsentsList = new ArrayList<>();
                // Replaces the consent list with the server's, so a later call without
                // clientPortfolioPO uses these consents.
                portfolioConsentsList = new Gson().fromJson(object.getString("portfolioConsents"), objectType);

                if (object.has("portfolioItems") && !object.isNull("portfolioItems")) {
                    JSONObject jsonObjectItem = object.getJSONObject("portfolioItems");

                    Type itemListType = new TypeToken<List<ClientPortfolioItemPO>>() {
                    }.getType();

                    // Only items under key "1" are read, the same item type that
                    // loadClientPortfolioItem sends as itemType.
                    if (jsonObjectItem != null && jsonObjectItem.has("1")) {
                        clientPortfolioItemPOList = new Gson().fromJson(jsonObjectItem.getString("1"), itemListType);
                        System.out.println(clientPortfolioItemPOList.get(0));
                        // Only the first item is used. An empty list throws
                        // IndexOutOfBoundsException here.
                        portfolioItemPO = clientPortfolioItemPOList.get(0);
                        // If several subitems share a type, the last one seen is kept.
                        for (ApplicationPO applicationPO : portfolioItemPO.subitems) {
                            if (applicationPO.applicationType == 3)
                                mortgage_analysis_applicationPO = applicationPO;
                            else if (applicationPO.applicationType == 1)
                                ipa_applicationPO = applicationPO;
                            else if (applicationPO.applicationType == 2)
                                lo_applicationPO = applicationPO;
                        }
                    }

                    // A page is appended on every response that has portfolioItems, so repeated
                    // loads add more pages.
                    pages.add(initializeFinance());
                }
            }

        }).setCheckResponse(false).execute();
    }

    /**
     * Maps server status codes 1 to 12 to display labels. Unknown codes give an empty string.
     */
    private String loadApplicationStatus(int status) {
        String applicationStatus = "";
        switch (status) {
            case 1:
                applicationStatus = "Submitted";
                break;
            case 2:
                applicationStatus = "Pending Docs";
                break;
            case 3:
                applicationStatus = "Loan Approved";
                break;
            case 4:
                applicationStatus = "Loan Not Approved";
                break;
            case 5:
                applicationStatus = "Client Accepted";
                break;
            case 6:
                applicationStatus = "Client Rejected";
                break;
            case 7:
                applicationStatus = "Aborted";
                break;
            case 8:
                applicationStatus = "Under Processing";
                break;
            case 9:
                applicationStatus = "Escalate to Loan Application";
                break;
            case 10:
                applicationStatus = "IPA Approved";
                break;
            case 11:
                applicationStatus = "IPA Not Approved";
                break;

            case 12:
                applicationStatus = "Pending Credit Check";
                break;

            default:
                applicationStatus = "";
        }
        return applicationStatus;
    }

    private class FinancingFolderInfo {
        public String name;
        public String detail;
        public String progress;
        public boolean locked;
        public int appType;

        public FinancingFolderInfo(String name, String detail, String progress, boolean locked, int appType) {
            this.name = name;
            this.detail = detail;
            this.progress = progress;
            this.locked = locked;
            this.appType = appType;
        }
    }
}
