package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class Mortgage_Find_Mortgage_Activity extends BaseActivity {

    private Spinner spinnerBank;

    private Button btnNext;

    private final List<View> pages = new ArrayList<>();
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();
    private List<BankPO> activeBanks = new ArrayList<>();
    private ClientPortfolioPO clientPortfolioPO;
    private ClientPortfolioItemPO portfolioItemPO;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;

    /**
     * This is set once a residential application comes back as submitted, and it then feeds
     * isSubmission on later saves.
     */
    boolean isSubmitted = false;

    /**
     * Codes used in this class are 1 for IPA, 2 for LO and 5 for refinancing.
     */
    private int CURRENT_APPLICATION_TYPE = 0;
    private boolean isResidential = true;
    private boolean isExpress = true;

    /**
     * Each entry pairs one key and one value read by index from two parallel string arrays.
     */
    private class PropertyType {
        private String propertySubType; // key
        private String name; // value
    }

    /**
     * get all bankers
     */
    private void getAllBankers() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "getAllActiveBanks");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + Constants.MORTGAGE_RATE_2, map, "banks",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        Type type = new TypeToken<List<BankPO>>() {
                        }.getType();
                        List<BankPO> activeBanks = new Gson().fromJson(response.getString("banks"), type);
                        // A fresh list replaces the field so that a repeated fetch does not stack
                        // a second placeholder on the old list.
                        Mortgage_Find_Mortgage_Activity.this.activeBanks = new ArrayList<>();
                        Mortgage_Find_Mortgage_Activity.this.activeBanks.addAll(activeBanks);
                        // banks
                        List<String> bankNames = new ArrayList<>();
                        // The "Select" placeholder and the "SELECT ALL" label are only added when
                        // there are two or more banks. A single bank is listed alone.
                        if (Mortgage_Find_Mortgage_Activity.this.activeBanks.size() > 1) {
                            Mortgage_Find_Mortgage_Activity.this.activeBanks.add(0, new BankPO("Select"));
                            bankNames.add("SELECT ALL");
                        }
                        for (BankPO bankPO : Mortgage_Find_Mortgage_Activity.this.activeBanks) {
                            bankNames.add(bankPO.shortName);
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(Mortgage_Find_Mortgage_Activity.this, android.R.layout.simple_spinner_item, bankNames);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBank.setAdapter(dataAdapter);
                    }
                }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * open the dialer with the given number
     *
     * @param mobile phone number
     */
    private void callFunction(String mobile) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so it needs no call permission.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mobile));
        startActivity(callIntent);
    }

    /**
     * get page data view handler
     *
     * @param index page index
     * @return PageDataViewHandler
     */
    private PageDataViewHandler getPageDataViewHandler(int index) {
        // The page handler is stored as a view tag under R.id.viewPager_pages. The cast fails if a
        // different type was stored under that key.
        return (PageDataViewHandler) pages.get(index).getTag(R.id.viewPager_pages);
    }

    /**
     * initial property types
     */
    private void initialPropertyTypes() {
        propertyTypesAll.clear();
        String[] propertyTypeKeys = getResources().getStringArray(R.array.mortgagePropertyTypeKey);
        String[] propertyTypeValues = getResources().getStringArray(R.array.mortgagePropertyTypeValue);
        // Keys and values are paired by index, so the value array must be at least as long as the
        // key array or this throws.
        for (int i = 0; i < propertyTypeKeys.length; i++) {
            PropertyType propertyType = new PropertyType();
            propertyType.propertySubType = propertyTypeKeys[i];
            propertyType.name = propertyTypeValues[i];
            propertyTypesAll.add(propertyType);
        }
        // The current list is reset to the full set every time the types are rebuilt.
        propertyTypesCurrent.clear();
        propertyTypesCurrent.addAll(propertyTypesAll);
    }

    /**
     * submit the mortgage application to the server.
     */
    private void addUpdateMortgageApplication(final boolean exist, ApplicationPO applicationPO, final boolean isBanker) {
        // express applications of type 2 or 5 set the MAS 632 option
        if ((CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) && isExpress) {
            applicationPO.mas632Ind = true;
            applicationPO.mas632Option = 2;
        }
        // isSubmitted is never reset in this class, so once a residential submission is seen,
        // every later call sends true for residential.
        if (applicationPO != null && applicationPO.submitted && isResidential) {
            isSubmitted = true;
        }
        // A commercial express application is marked as submitted before it is serialized, so the
        // server receives submitted=true in the JSON as well as in isSubmission.
        if (!isResidential && isExpress) {
            applicationPO.submitted = true;
        }

        Map<String, String> map = new HashMap<>();
        map.put("action", "addUpdateMortgageApplication");
        // This must run before the toJson call below. Express is sent as mode 2 and all others as
        // mode 1.
        if (isExpress){
            applicationPO.applicationMode = 2;
        }else {
            applicationPO.applicationMode = 1;
        }
        map.put("application", new Gson().toJson(applicationPO));
        // The isSubmission flag resolves as follows: residential sends isSubmitted whether or not
        // the application is express, and commercial sends true when express and false otherwise.
        if (isResidential || !isExpress) {
            if (!isResidential && !isExpress) {
                map.put("isSubmission", String.valueOf(false));
            } else {
                map.put("isSubmission", String.valueOf(isSubmitted));
            }
        } else {
            if (!isResidential && isExpress) {
                map.put("isSubmission", String.valueOf(true));
            } else {
                map.put("isSubmission", String.valueOf(isSubmitted));
            }
        }
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", map, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject response) throws Exception {
                        // If the response has no "result" key, no screen or dialog is shown.
                        if (response.has("result")) {
                            Type type = new TypeToken<ApplicationPO>() {
                            }.getType();
                            ApplicationPO applicationResponse = new Gson().fromJson(response.getString("result"), type); //updated application po
                            // An existing express application shows the success dialog, and an
                            // existing non-express one opens the IPA form with request code 7. A
                            // new application goes to the financing screen with request code 11.
                            if (exist) {
                                if (isExpress) {
                                    showSuccessDialog(applicationResponse, false);
                                } else {
                                    Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    // APP_TYPE passes types 1 and 5 through unchanged, and every
                                    // other type, including unset, becomes 2.
                                    if (applicationPO.applicationType == 1) {
                                        intent.putExtra("APP_TYPE", 1);
                                    } else if (applicationPO.applicationType == 5) {
                                        intent.putExtra("APP_TYPE", 5);
                                    } else {
                                        intent.putExtra("APP_TYPE", 2);
                                    }
                                    // The isResidential extra is only added for commercial
                                    // applications, so it is absent for residential ones.
                                    if (!isResidential) {
                                        intent.putExtra("isResidential", false);
                                    }
                                    // This branch depends on CURRENT_APPLICATION_TYPE, not on the
                                    // type of the returned application.
                                    if (CURRENT_APPLICATION_TYPE == 2) {
                                        applicationPO.applicationMode = 2;
                                        intent.putExtra("isExpress", true);
                                        intent.putExtra("APPLICATION_PO", applicationResponse);
                                    } else {
                                        applicationResponse.applicationMode = 1;
                                        intent.putExtra("isExpress", false);
                                        intent.putExtra("APPLICATION_PO", applicationResponse);
                                    }
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("isBanker", isBanker);
                                    startActivityForResult(intent, 7);
                                }
                            } else {
                                Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Financing_Activity.class);
                                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intent.putExtra("isResidential", isResidential);
                                // Refinancing (type 5) opens as an existing loan, and every other
                                // type opens as a new loan.
                                if (applicationPO.applicationType == 5) {
                                    intent.putExtra("isNewLoan", false); //ref
                                } else {
                                    intent.putExtra("isNewLoan", true); //default is new
                                }
                                startActivityForResult(intent, 11);
                            }
                        }
                    }
                }).execute();
    }

    private Dialog dialog;

    private void showSuccessDialog(final ApplicationPO applicationPO, boolean isTitleDeed) {
        // The dialog is kept in a field so that the next button can check it is still showing.
        dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.fragment_application_submitted);
        ((ImageView) dialog.findViewById(R.id.imageView_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Financing_Activity.class);
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                intent.putExtra("portfolioItems", portfolioItemPO);
                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                intent.putExtra("APPLICATION_PO", applicationPO);
                // commercialInd decides isResidential here, rather than the activity's own
                // isResidential field.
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
                startActivityForResult(intent, 11);
            }
        });
        ((Button) dialog.findViewById(R.id.btnViewReport)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the report only. The send button below passes the application and
                // true instead.
                MortageReportUtil.downloadProgressReport(applicationPO.id, Mortgage_Find_Mortgage_Activity.this, null, false);
            }
        });
        ((Button) dialog.findViewById(R.id.btnSendToClient)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortageReportUtil.downloadProgressReport(applicationPO.id, Mortgage_Find_Mortgage_Activity.this, applicationPO, true);
            }
        });
        TextView textViewClientFolderName = (TextView) dialog.findViewById(R.id.textViewClientFolderName);
        TextView textViewSubmissionTitle = (TextView) dialog.findViewById(R.id.textViewSubmissionTitle);
        TextView textViewStatusDetail = (TextView) dialog.findViewById(R.id.textViewStatusDetail);
        // The title-deed view shows titleDeed.dateRequested, and the other views show
        // dateSubmission.
        if (isTitleDeed) {
            textViewSubmissionTitle.setText(getString(R.string.title_deed_success_message));
            textViewStatusDetail.setText(getString(R.string.title_deed_success_desp));
            textViewClientFolderName.setText(getString(R.string.title_search_and_bankruptcy_check));
            ((TextView) dialog.findViewById(R.id.textViewSubmittedTime)).setText(applicationPO.titleDeed.dateRequested);
        } else {
            // Types other than 1, 2 and 5 keep the title texts from the layout.
            if (applicationPO.applicationType == 2) { //lo
                textViewSubmissionTitle.setText(getString(R.string.lo_application_submitted));
                textViewClientFolderName.setText("LO Application Submitted");
            } else if (applicationPO.applicationType == 1) { //ipa
                textViewSubmissionTitle.setText(getString(R.string.ipa_application_submitted));
                textViewClientFolderName.setText("IPA Application Submitted");
            } else if (applicationPO.applicationType == 5) {//ref
                textViewSubmissionTitle.setText(getString(R.string.refinancing_application_submitted));
                textViewClientFolderName.setText("Refinancing Application Submitted");
            }
            textViewStatusDetail.setText(getString(R.string.ipa_submitted_notice));
            ((TextView) dialog.findViewById(R.id.textViewSubmittedTime)).setText(applicationPO.dateSubmission);
        }
        // Types 1, 2 and 5 all get the same label, and other types keep the layout's button text.
        if (applicationPO.applicationType == 2) { //lo
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Folder");
        } else if (applicationPO.applicationType == 1) { //ipa
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Folder");
        } else if (applicationPO.applicationType == 5) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Folder");
        }
        // click view documents
        dialog.findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, ArchiveActivity.class);
                // The archive uses the portfolio item id when a portfolio item is present, and
                // otherwise the application's clientPortfolioItemId.
                if (portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else if (applicationPO != null) {
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });
        // click next button, go to client portfolio
        dialog.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation only happens while the dialog is showing, so a click after dismissal
                // does nothing.
                if (dialog != null && dialog.isShowing()) {
                    final Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Financing_Activity.class);
                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                    intent.putExtra("APPLICATION_PO", applicationPO);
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
                    startActivityForResult(intent, 11);
                }
            }
        });
        dialog.show();
    }
}
