package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.IndicativeIpaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Holds one ApplicationPO per application type (3 mortgage analysis, 2 loan, 1 IPA) and keeps
 * portfolioItemPO.subitems in step with those three slots whenever a child screen returns an
 * application.
 */
public class Mortgage_Financing_Activity extends BaseActivity {
    /**
     * IPA and LOAN_APPLICATION are pager page indexes passed to setCurrentItem, not
     * applicationType codes; IPA is page 2 here while an IPA application has applicationType 1.
     */
    private static int IPA = 2;
    private static int LOAN_APPLICATION = 3;
    private static int REQUEST_IPA = 7;
    private static int REQUEST_LOAN_APPLICATION = 8;
    private static int REQUEST_CONSENT_FORM = 9;
    private static int MORTGAGE_ANALYSIS_REQUEST=1212;
    private static int EDIT_PROPERTY_ADDRESS = 10;
    private static int REQUEST_APPLICATION_PROCESS_IPA = 10121;
    private static int REQUEST_APPLICATION_PROCESS_LO = 5;
    private static int REQUEST_VALUATION_IPA=13;
    private static int REQUEST_VALUATION_LO=14;
    List<FinancingFolderInfo> financingFolderInfoList;
    ApplicationPO mortgage_analysis_applicationPO;
    ApplicationPO lo_applicationPO;
    ApplicationPO ipa_applicationPO;
    FinancingAdapter financlingFolderAdapter;
    ClientPortfolioItemPO portfolioItemPO;
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    private final List<View> pages = new ArrayList<>();
    Button btnSignContestForm;
    View error_layout;
    /**
     * DecimalFormat rounds half-even and drops the fraction, so 850000.0 shows as "$850,000",
     * 1234.5 as "$1,234" and 1235.5 as "$1,236".
     */
    DecimalFormat formatter = new DecimalFormat("$#,###");
    private TextView mortgageAnalysisStatus;


    private boolean isNewLoan;
    /**
     * Starts true, so checkContestForm takes the signed branch unless this is set to false first.
     */
    private boolean isRefinancingSigned = true;

    private CustomViewPager viewPagerPages;

    TextView textViewErrorMessage;

    /**
     * One row of the financing folder list; locked is cleared for every row once the consent form
     * counts as signed.
     */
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
    /**
     * Fetches the indicative IPA for the given application and shows its maximum loan in green; if
     * the response has no "result", the status text is left unchanged.
     */
    private void loadIndicativeIpa(ApplicationPO po) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadIndicativeIpa");
        params.put("id", String.valueOf(po.id));

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response.has("result")) {
                    Type type = new TypeToken<IndicativeIpaPO>() {
                    }.getType();
                    IndicativeIpaPO indicativePO = new Gson().fromJson(response.getString("result"), type);
                    mortgageAnalysisStatus.setTextColor(Color.parseColor("#00A651"));
                    // maximumLoanAmount must be a numeric string: "850000" becomes "Max Loan:
                    // $850,000", while null or non-numeric text throws out of handleResponse and
                    // the text is not updated.
                    mortgageAnalysisStatus.setText("Max Loan: " + formatter.format(Double.parseDouble(indicativePO.maximumLoanAmount)));
                }
            }
        }).execute();
    }

    /**
     * The page handler is stored as a view tag under R.id.viewPager_pages; index must lie within
     * pages, and a page without that tag gives null here.
     */
    private PageDataViewHandler getPageDataViewHandler(int index) {
        return (PageDataViewHandler) pages.get(index).getTag(R.id.viewPager_pages);
    }

    /**
     * Every branch that accepts an application stores it in the slot for its applicationType and
     * then rebuilds subitems from all three slots.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_APPLICATION_PROCESS_IPA) {
            if (resultCode == RESULT_OK) {
              // The pager moves to the IPA page before the final refresh below, so that refresh
              // redraws the IPA page.
              viewPagerPages.setCurrentItem(IPA,false);
                if (data != null) {
                    if (data.hasExtra("APPLICATION_PO")) {
                        ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                        // An applicationType other than 1, 2 or 3 changes no slot, but subitems is
                        // still rebuilt from the existing slots.
                        if (applicationPO.applicationType == 3) {
                            this.mortgage_analysis_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 2) {
                            this.lo_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 1) {
                            this.ipa_applicationPO = applicationPO;
                        }

                        // A new list replaces the old one rather than appending, so repeated
                        // results never duplicate entries; the order is always analysis, loan,
                        // IPA, with empty slots skipped.
                        portfolioItemPO.subitems = new ArrayList<>();
                        if (mortgage_analysis_applicationPO != null) {
                            portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                        }
                        if (lo_applicationPO != null) {
                            portfolioItemPO.subitems.add(lo_applicationPO);
                        }
                        if (ipa_applicationPO != null) {
                            portfolioItemPO.subitems.add(ipa_applicationPO);
                        }
                    }
                }
            }
        }else if (requestCode == REQUEST_APPLICATION_PROCESS_LO) {
            if (resultCode == RESULT_OK) {
                // Moves to the loan application page so the final refresh below redraws it.
                viewPagerPages.setCurrentItem(LOAN_APPLICATION,false);
                if (data != null) {
                    if (data.hasExtra("APPLICATION_PO")) {
                        ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                        if (applicationPO.applicationType == 3) {
                            this.mortgage_analysis_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 2) {
                            this.lo_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 1) {
                            this.ipa_applicationPO = applicationPO;
                        }

                        portfolioItemPO.subitems = new ArrayList<>();
                        if (mortgage_analysis_applicationPO != null) {
                            portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                        }
                        if (lo_applicationPO != null) {
                            portfolioItemPO.subitems.add(lo_applicationPO);
                        }
                        if (ipa_applicationPO != null) {
                            portfolioItemPO.subitems.add(ipa_applicationPO);
                        }
                    }
                }
            }
        }else if (requestCode == REQUEST_IPA) {
            // Unlike the other branches, this one and REQUEST_LOAN_APPLICATION apply returned data
            // whatever the resultCode is.
            if (data != null) {
                if (data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                    if (applicationPO.applicationType == 3) {
                        this.mortgage_analysis_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 2) {
                        this.lo_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 1) {
                        this.ipa_applicationPO = applicationPO;
                    }

                    portfolioItemPO.subitems = new ArrayList<>();
                    if (mortgage_analysis_applicationPO != null) {
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if (lo_applicationPO != null) {
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if (ipa_applicationPO != null) {
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }
        } else if (requestCode == REQUEST_LOAN_APPLICATION) {
            if (data != null) {
                if (data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                    // This is the only branch that tolerates a null application in the extra; the
                    // other branches read applicationType directly.
                    if (applicationPO != null) {
                        if (applicationPO.applicationType == 3) {
                            this.mortgage_analysis_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 2) {
                            this.lo_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 1) {
                            this.ipa_applicationPO = applicationPO;
                        }
                    }

                    portfolioItemPO.subitems = new ArrayList<>();
                    if (mortgage_analysis_applicationPO != null) {
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if (lo_applicationPO != null) {
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if (ipa_applicationPO != null) {
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }
        } else if (requestCode == REQUEST_CONSENT_FORM) {


            if (data != null) {
                if (data.hasExtra("ConsentForm")) {
                    ClientPortfolioConsentPO clientPortfolioConsentPO = (ClientPortfolioConsentPO) data.getSerializableExtra("ConsentForm");
                    // portfolioConsentsList must already hold at least one entry, because set(0)
                    // throws IndexOutOfBoundsException on an empty list; only the first consent is
                    // replaced.
                    this.portfolioConsentsList.set(0, clientPortfolioConsentPO);
                    checkContestForm(clientPortfolioConsentPO);
                }
            }


        } else if (requestCode == EDIT_PROPERTY_ADDRESS && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                    if (applicationPO.applicationType == 3) {
                        this.mortgage_analysis_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 2) {
                        this.lo_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 1) {
                        this.ipa_applicationPO = applicationPO;
                    }

                    portfolioItemPO.subitems = new ArrayList<>();
                    if (mortgage_analysis_applicationPO != null) {
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if (lo_applicationPO != null) {
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if (ipa_applicationPO != null) {
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }

        } else if (requestCode == MORTGAGE_ANALYSIS_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                    if (applicationPO.applicationType == 3) {
                        this.mortgage_analysis_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 2) {
                        this.lo_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 1) {
                        this.ipa_applicationPO = applicationPO;
                    }

                    portfolioItemPO.subitems = new ArrayList<>();
                    if (mortgage_analysis_applicationPO != null) {
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if (lo_applicationPO != null) {
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if (ipa_applicationPO != null) {
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }

        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                    if (applicationPO.applicationType == 3) {
                        this.mortgage_analysis_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 2) {
                        this.lo_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 1) {
                        this.ipa_applicationPO = applicationPO;
                    }

                    portfolioItemPO.subitems = new ArrayList<>();
                    if (mortgage_analysis_applicationPO != null) {
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if (lo_applicationPO != null) {
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if (ipa_applicationPO != null) {
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }
            getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("APPLICATION_PO")) {
                    ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                    if (applicationPO.applicationType == 3) {
                        this.mortgage_analysis_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 2) {
                        this.lo_applicationPO = applicationPO;
                    } else if (applicationPO.applicationType == 1) {
                        this.ipa_applicationPO = applicationPO;
                    }

                    portfolioItemPO.subitems = new ArrayList<>();
                    if (mortgage_analysis_applicationPO != null) {
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);
                    }
                    if (lo_applicationPO != null) {
                        portfolioItemPO.subitems.add(lo_applicationPO);
                    }
                    if (ipa_applicationPO != null) {
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                    }
                }
            }
            getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        }
        // This runs for every request code, including unmatched codes and cancelled results, so
        // the current page is always redrawn on return.
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when the consent is null, has no signatureUrl, or the loan is new. Otherwise it
     * expands the banner with either a sign prompt or a signed notice.
     */
    private void checkContestForm(ClientPortfolioConsentPO clientPortfolioConsentPO) {
        if (clientPortfolioConsentPO != null) {
            if (!StringUtil.isNullOrEmpty(clientPortfolioConsentPO.signatureUrl) && !isNewLoan) {
                if (!isRefinancingSigned) {
                    textViewErrorMessage.setText("Consent form not signed");
                    btnSignContestForm.setVisibility(View.VISIBLE);
                    error_layout.setBackgroundColor(getResources().getColor(R.color.errorText));
                    UIUtil.expand(error_layout);
                } else {
                    textViewErrorMessage.setText("Consent form signed");
                    btnSignContestForm.setVisibility(View.GONE);
                    error_layout.setBackgroundColor(getResources().getColor(R.color.passwordStrengthText));
                    UIUtil.expand(error_layout);
                    // Both the folder list and its adapter may not exist yet; in that case the
                    // banner still updates and no folder is unlocked.
                    if (financingFolderInfoList != null && financlingFolderAdapter != null) {
                        // a signed consent form unlocks every folder
                        Iterator<FinancingFolderInfo> iterator = financingFolderInfoList.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().locked = false;
                        }
                        financlingFolderAdapter.notifyDataSetChanged();
                    }
                }
            }

        }

    }

    /**
     * Loads a copy of an application by id and opens the application process for it. appType 1
     * fills the IPA slot and appType 2 fills the loan slot; any other value stores nothing and
     * opens nothing.
     */
    private void loadMortgageApplicationCopy(int id, int appType) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadMortgageApplicationCopy");
        params.put("id", String.valueOf(id));

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject response) throws Exception {
                Type type = new TypeToken<ApplicationPO>() {
                }.getType();
                // The server result replaces the stored slot even when it deserialises to null;
                // the screen is still opened with that null application.
                ApplicationPO applicationPO = new Gson().fromJson(response.getString("result"), type);
                if (appType == 1) {
                    ipa_applicationPO = applicationPO;
                    if (ipa_applicationPO != null) {
                        // A copy with no applicants gets one main applicant built from the first
                        // consent entry. If there are no consents, applicants stays null.
                        if (ipa_applicationPO.applicants == null) {
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);

                                ApplicantPO applicantPO = new ApplicantPO();
                                applicantPO.nric = clientPortfolioConsentPO.nric;
                                applicantPO.givenName = clientPortfolioConsentPO.name;
                                applicantPO.email = clientPortfolioConsentPO.email;
                                applicantPO.mainApplicantInd = true;
                                applicantPO.phoneNum = clientPortfolioConsentPO.phoneNum;
                                ipa_applicationPO.applicants = new ArrayList<>();
                                ipa_applicationPO.applicants.add(applicantPO);
                            }
                        } else {
                            // An empty applicant list is treated the same as a missing one, so an
                            // existing list with entries is never overwritten.
                            if (ipa_applicationPO.applicants.size() <= 0) {
                                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                    ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);

                                    ApplicantPO applicantPO = new ApplicantPO();
                                    applicantPO.nric = clientPortfolioConsentPO.nric;
                                    applicantPO.givenName = clientPortfolioConsentPO.name;
                                    applicantPO.email = clientPortfolioConsentPO.email;
                                    applicantPO.mainApplicantInd = true;
                                    applicantPO.phoneNum = clientPortfolioConsentPO.phoneNum;
                                    ipa_applicationPO.applicants = new ArrayList<>();
                                    ipa_applicationPO.applicants.add(applicantPO);
                                }
                            }
                        }
                    }

                    // Both types open the same screen; APP_TYPE tells it which kind of application
                    // it has, and the request code decides which pager page is shown on return.
                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                    // putExtra needs a Serializable value, so this cast fails at run time if the
                    // list's class does not implement Serializable.
                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    intent.putExtra("APP_TYPE", 1);
                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                    // The result comes back to the REQUEST_APPLICATION_PROCESS_IPA branch, which
                    // applies it only on RESULT_OK.
                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);
                } else if (appType == 2) {
                    lo_applicationPO = applicationPO;
                    if (lo_applicationPO != null) {
                        if (lo_applicationPO.applicants == null) {
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);

                                ApplicantPO applicantPO = new ApplicantPO();
                                applicantPO.nric = clientPortfolioConsentPO.nric;
                                applicantPO.givenName = clientPortfolioConsentPO.name;
                                applicantPO.email = clientPortfolioConsentPO.email;
                                applicantPO.mainApplicantInd = true;
                                applicantPO.phoneNum = clientPortfolioConsentPO.phoneNum;
                                lo_applicationPO.applicants = new ArrayList<>();
                                lo_applicationPO.applicants.add(applicantPO);
                            }
                        } else {
                            if (lo_applicationPO.applicants.size() <= 0) {
                                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                    ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);

                                    ApplicantPO applicantPO = new ApplicantPO();
                                    applicantPO.nric = clientPortfolioConsentPO.nric;
                                    applicantPO.givenName = clientPortfolioConsentPO.name;
                                    applicantPO.email = clientPortfolioConsentPO.email;
                                    applicantPO.mainApplicantInd = true;
                                    applicantPO.phoneNum = clientPortfolioConsentPO.phoneNum;
                                    lo_applicationPO.applicants = new ArrayList<>();
                                    lo_applicationPO.applicants.add(applicantPO);
                                }
                            }
                        }
                    }

                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    intent.putExtra("APP_TYPE", 2);
                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                    // The result comes back to the REQUEST_APPLICATION_PROCESS_LO branch, which
                    // moves the pager to the loan application page only on RESULT_OK.
                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                }

            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }
}
