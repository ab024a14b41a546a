package sg.eldaza.mobile.activity;


import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.MortgageRateCalculator;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankPackagePO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.FeaturePO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.RatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;

public class Mortgage_Find_Mortgage_Activity extends BaseActivity {
    private CurrencyEditText editTextPurchaseAmount,editTextMonthlyAmount;

    private Spinner spinnerTenureYear;
    private TextView textViewBuildType,textViewRateType,textViewRateValue;
    private TableLayout yearlyRateTable;

    private TextView textViewSubHeader;
    private TextView textViewTitle;
    private TextView textViewFeatureTitle, textViewFeaturesList;
    private TextView textViewPropertyTypeRateDetail;
    private MortgageRatePo selectedMortgageRate;
    private View viewRateAndPayment;
    private Button btnSelectBanker;
    private SubmitApplicationForm ApplicationForm;
    private LinearLayout bgSelectMortgage, subheaderPreApproval;
    private Button btnMRNo, btnMRYes;
    private ApplicationPO applicationPO;
    private LinearLayout ipa_loan_step_layout, bank_loan_step_layout, commercial_step_layout;
    private RelativeLayout layoutStep1LO, layoutStep2LO, layoutStep3LO, layoutStep4LO, layoutStep5LO, layoutStep6LO;
    private TextView textViewStep1LO, textViewStep2LO, textViewStep3LO, textViewStep4LO, textViewStep5LO, textViewStep6LO, textViewLockInPeriod, textViewAverageRateText;
    private TextView Step1BL, Step2BL, Step3BL, Step4BL, Step5BL, Step6BL, Step7BL, Step8BL, Step9BL;
    /**
     * Decides between the commercial and the residential step strips when the page is built.
     */
    private boolean isResidential = true;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ClientPortfolioItemPO portfolioItemPO;
    private ClientPortfolioPO clientPortfolioPO;
    boolean viewRateOnly = false;
    /**
     * Read both when the page is built and inside click handlers at tap time. It must be set
     * before initializeRateDetailPage runs.
     */
    private int CURRENT_APPLICATION_TYPE = 0;

    ImageView btnConvertExpress, crossFull;
    Button fullYes, fullNo;
    LinearLayout fullToExpress;
    private RelativeLayout layout_select_banker;

    /**
     * Orders yearly rates as blank years first, then numbered years ascending, then year 0
     * ("thereafter") last.
     */
    public class YearComparator implements Comparator<YearlyRatePO> {
        @Override
        public int compare(YearlyRatePO lhs, YearlyRatePO rhs) {

            // A null or empty year sorts before every numbered year. Two blank years compare as
            // equal.
            if (StringUtil.isNullOrEmpty(lhs.year)) {
                if (StringUtil.isNullOrEmpty(rhs.year))
                    return 0;
                else
                    return -1;
            }

            if (StringUtil.isNullOrEmpty(rhs.year))
                return 1;

            // Non-blank years must be integer strings; otherwise parseInt throws
            // NumberFormatException out of the sort.
            Integer last = Integer.parseInt(lhs.year);
            Integer next = Integer.parseInt(rhs.year);

            // Year "0" (thereafter) always sorts last
            if (last == 0)
                return 1;
            else if (next == 0)
                return -1;
            else
                return last.compareTo(next);
        }
    }

    /**
     * Amounts are kept as numeric strings. tenureYear defaults to "30", the same fallback
     * calculateByYear uses when it is blank.
     */
    private class SubmitApplicationForm {
        public String requestorUserId, name, size, pesSize, landTypeString;
        public String amount = "0";
        public String contact, email, purchasePrice;
        public String postalCode, crunchStreetId, buildingNum, unitFloor, unitNo;
        public String landType, tenure, lastConstructed, builtArea, applicationType, cdResearchSubtype;
        public boolean includePes = false;
        public String bankPackageId, bankerId;
        public String tenureYear = "30";
    }

    /**
     * Builds the rate detail page. isResidential, CURRENT_APPLICATION_TYPE and viewRateOnly are
     * read here once, so changing them later does not re-lay out the page. The click handlers read
     * the type when they are tapped.
     */
    private View initializeRateDetailPage() {
        View mortgageRateDetailPage = View.inflate(this, R.layout.mortgage_rate_detial_page, null);
        btnSelectBanker = (Button) mortgageRateDetailPage.findViewById(R.id.buttonSelectBanker);
        textViewFeatureTitle = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewFeatureTitle);
        textViewFeaturesList = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewFeatureLists);

        textViewBuildType = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewBuiltType);
        textViewRateType = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewRateType);
        textViewLockInPeriod = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewLockInPeriod);

        textViewRateValue = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewRate);
        textViewAverageRateText = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewAgerageRateDesp);

        editTextMonthlyAmount = (CurrencyEditText) mortgageRateDetailPage.findViewById(R.id.textViewMonthlyLoanAmount);
        editTextPurchaseAmount = (CurrencyEditText) mortgageRateDetailPage.findViewById(R.id.editTextPurchaseAmount);
        textViewPropertyTypeRateDetail = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewPropertyType);
        textViewSubHeader = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewPackageName);

        spinnerTenureYear = (Spinner) mortgageRateDetailPage.findViewById(R.id.spinner_tenure);
        yearlyRateTable = (TableLayout) mortgageRateDetailPage.findViewById(R.id.tableLayout);
        viewRateAndPayment = mortgageRateDetailPage.findViewById(R.id.layout_rate_and_payment);

        bgSelectMortgage = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.bgSelectMortgage);
        btnMRYes = (Button) mortgageRateDetailPage.findViewById(R.id.btnMRYes);
        btnMRNo = (Button) mortgageRateDetailPage.findViewById(R.id.btnMRNo);

        ipa_loan_step_layout = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.ipa_loan_step_layout);
        bank_loan_step_layout = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.bank_loan_step_layout);
        subheaderPreApproval = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.subheaderPreApproval);
        layout_select_banker = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layout_select_banker);

        commercial_step_layout = (LinearLayout) mortgageRateDetailPage.findViewById(R.id.commercial_step_layout);

        textViewStep1LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep1LO);
        textViewStep2LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep2LO);
        textViewStep3LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep3LO);
        textViewStep4LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep4LO);
        textViewStep5LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep5LO);
        textViewStep6LO = (TextView) mortgageRateDetailPage.findViewById(R.id.textViewStep6LO);

        layoutStep1LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep1LO);
        layoutStep2LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep2LO);
        layoutStep3LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep3LO);
        layoutStep4LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep4LO);
        layoutStep5LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep5LO);
        layoutStep6LO = (RelativeLayout) mortgageRateDetailPage.findViewById(R.id.layoutStep6LO);

        Step1BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step1BL);
        Step2BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step2BL);
        Step3BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step3BL);
        Step4BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step4BL);
        Step5BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step5BL);
        Step6BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step6BL);
        Step7BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step7BL);
        Step8BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step8BL);
        Step9BL = (TextView) mortgageRateDetailPage.findViewById(R.id.Step9BL);

        // Non-residential pages show only the commercial steps and never expose the
        // convert-to-express button.
        if (!isResidential) {
            ipa_loan_step_layout.setVisibility(View.GONE);
            bank_loan_step_layout.setVisibility(View.GONE);
            commercial_step_layout.setVisibility(View.VISIBLE);

        } else {
            // btnConvertExpress, fullToExpress, fullYes, fullNo and crossFull must already be
            // bound before a residential page is built, since they are used without null checks.
            btnConvertExpress.setVisibility(View.VISIBLE);

            commercial_step_layout.setVisibility(View.GONE);

            // Types 2 and 5 share the bank-loan step strip and type 1 uses the IPA strip. Any
            // other type leaves both strips as the layout defines them.
            if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {
                ipa_loan_step_layout.setVisibility(View.GONE);
                bank_loan_step_layout.setVisibility(View.VISIBLE);

                Step1BL.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));

            } else if (CURRENT_APPLICATION_TYPE == 1) {
                bank_loan_step_layout.setVisibility(View.GONE);
                ipa_loan_step_layout.setVisibility(View.VISIBLE);

                textViewStep1LO.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_blue));
            }

            btnConvertExpress.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Both flags are written as soon as the button is tapped, before the user
                    // confirms. Closing the prompt with No or the cross leaves them set.
                    StorageUtil.setIsExpress(Mortgage_Find_Mortgage_Activity.this, true);
                    StorageUtil.setConvertToEx(Mortgage_Find_Mortgage_Activity.this, true);

                    if (CURRENT_APPLICATION_TYPE == 1) {
                        fullToExpress.setVisibility(View.VISIBLE);
                        // Every tap replaces the previous listeners on the shared prompt buttons,
                        // so the current application type decides what Yes does.
                        fullNo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        crossFull.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });
                        fullYes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                System.out.println("Convert to Express - IPA");
                                Intent i = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                // This cast requires the list's runtime class to implement
                                // Serializable; otherwise it throws ClassCastException.
                                i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                i.putExtra("portfolioItems", portfolioItemPO);
                                i.putExtra("APP_TYPE", 1);
                                i.putExtra("APPLICATION_PO", applicationPO);
                                i.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                i.putExtra("isExpress", true);
                                i.putExtra("isBanker", false);

                                // Request code 7 is used by both the IPA and the loan conversion
                                // paths.
                                startActivityForResult(i, 7);

                            }
                        });

                    } else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5) {

                        System.out.println("Convert to Express - LO");
                        fullToExpress.setVisibility(View.VISIBLE);
                        fullNo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });

                        crossFull.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                fullToExpress.setVisibility(View.GONE);
                            }
                        });
                        fullYes.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                Intent i = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
                                i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                i.putExtra("portfolioItems", portfolioItemPO);
                                // Types 2 and 5 are forwarded unchanged, so the form opens with
                                // the same type it came from.
                                if (CURRENT_APPLICATION_TYPE == 2)
                                    i.putExtra("APP_TYPE", 2);
                                else
                                    i.putExtra("APP_TYPE", 5);
                                i.putExtra("APPLICATION_PO", applicationPO);
                                i.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                i.putExtra("isExpress", true);
                                i.putExtra("isBanker", false);
                                startActivityForResult(i, 7);

                            }
                        });
                    }

                }
            });

        }

        // Rate-only viewing hides the pre-approval header and banker selection, but the rate
        // details are still filled in.
        if (viewRateOnly) {
            subheaderPreApproval.setVisibility(View.GONE);
            layout_select_banker.setVisibility(View.GONE);
        }

        mortgageRateDetailPage.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public void overrideTitle() {
                // The title follows viewRateOnly first and then the application type. Types other
                // than 1, 2 and 5 leave the title unchanged.
                if (viewRateOnly)
                    textViewTitle.setText(getString(R.string.mortgage_find));
                else {

                    if (CURRENT_APPLICATION_TYPE == 1)
                        textViewTitle.setText("Pre-Approval Loan \n Application Form");
                    else if (CURRENT_APPLICATION_TYPE == 2 || CURRENT_APPLICATION_TYPE == 5)
                        textViewTitle.setText("Loan Application Form");
                }
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public void loadPage() {

                stepsNavigationLO();

                btnMRNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bgSelectMortgage.setVisibility(View.GONE);
                    }
                });
                btnMRYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An id of 0 means the application has not been saved yet, so a new one is
                        // built. The portfolio links are filled only when consents exist, and then
                        // portfolioItemPO must be non-null.
                        if (applicationPO == null || applicationPO.id == 0) {
                            applicationPO = new ApplicationPO();
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO temp = portfolioConsentsList.get(0);

                                applicationPO.clientPortfolioConsentId = temp.id;
                                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                            }

                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            applicationPO.applicationMode = 1;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                            addUpdateMortgageApplication(true, applicationPO, false);
                        } else {
                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            addUpdateMortgageApplication(true, applicationPO, false);
                        }

                    }
                });
                btnSelectBanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        BankPackagePO bankPackagePo = new BankPackagePO();
                        // selectedMortgageRate.id must be an integer string, or parseInt throws
                        // before anything is stored.
                        bankPackagePo.id = Integer.parseInt(selectedMortgageRate.id);
                        StorageUtil.setMortgageRate(Mortgage_Find_Mortgage_Activity.this, selectedMortgageRate);

                        // Both buttons save the application in the same way. This one also stores
                        // the selected rate first.
                        if (applicationPO == null || applicationPO.id == 0) {
                            applicationPO = new ApplicationPO();
                            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                                ClientPortfolioConsentPO temp = portfolioConsentsList.get(0);

                                applicationPO.clientPortfolioConsentId = temp.id;
                                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
                            }

                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            applicationPO.applicationMode = 1;
                            applicationPO.applicationType = CURRENT_APPLICATION_TYPE;

                            addUpdateMortgageApplication(true, applicationPO, false);
                        } else {
                            applicationPO.mortgageRateBankPackage = selectedMortgageRate;
                            addUpdateMortgageApplication(true, applicationPO, false);
                        }

                    }
                });

                if (selectedMortgageRate != null) {
                    if (selectedMortgageRate.builtTypesAsList != null
                            && selectedMortgageRate.builtTypesAsList.size() > 0) {
                        String buildType = selectedMortgageRate.builtTypesAsList.get(0);

                        // Only the first built type is considered. "1" (BUC) hides the
                        // rate-and-payment section and "2" shows it. Any other value leaves its
                        // visibility as it was.
                        if ("1".equalsIgnoreCase(buildType)) {
                            textViewBuildType.setText("BUC");
                            viewRateAndPayment.setVisibility(View.GONE);
                        } else if ("2".equalsIgnoreCase(buildType)) {
                            textViewBuildType.setText("Completed");
                            viewRateAndPayment.setVisibility(View.VISIBLE);
                        }

                    }
                    if (!StringUtil.isNullOrEmpty(selectedMortgageRate.packageName)) {
                        textViewSubHeader.setText(selectedMortgageRate.packageName);
                    } else {
                        textViewSubHeader.setText("");
                    }
                    if (!StringUtil.isNullOrEmpty(selectedMortgageRate.rateType)) {
                        if ("1".equalsIgnoreCase(selectedMortgageRate.rateType))
                            textViewRateType.setText("Fixed");
                        else if ("2".equalsIgnoreCase(selectedMortgageRate.rateType))
                            textViewRateType.setText("Floating");
                        else
                            textViewRateType.setText("-");
                    } else
                        textViewRateType.setText("-");

                    if (!StringUtil.isNullOrEmpty(selectedMortgageRate.lockInPeriod))
                        textViewLockInPeriod.setText(selectedMortgageRate.lockInPeriod + " Yrs");
                    else
                        textViewLockInPeriod.setText("-");

                    if (selectedMortgageRate.propertyTypesAsList != null
                            && selectedMortgageRate.propertyTypesAsList.size() > 0) {
                        // Only the first property type is shown. Unknown or blank codes show empty
                        // text.
                        String mType = selectedMortgageRate.propertyTypesAsList.get(0);
                        if (!StringUtil.isNullOrEmpty(mType)) {
                            if ("1".equalsIgnoreCase(mType))
                                textViewPropertyTypeRateDetail.setText("HDB");
                            else if ("2".equalsIgnoreCase(mType))
                                textViewPropertyTypeRateDetail.setText("Private");
                            else if ("3".equalsIgnoreCase(mType))
                                textViewPropertyTypeRateDetail.setText("Commercial");
                            else
                                textViewPropertyTypeRateDetail.setText("");

                        } else {
                            textViewPropertyTypeRateDetail.setText("");
                        }
                    } else {
                        textViewPropertyTypeRateDetail.setText("");
                    }
                    String featuresListString = "";
                    // features must be non-null, since it is iterated without a check. Each
                    // non-empty feature becomes an HTML bullet line.
                    for (FeaturePO fPO : selectedMortgageRate.features) {
                        if (!StringUtil.isNullOrEmpty(fPO.feature)) {
                            featuresListString += "<big> \u2022 </big>" + fPO.feature + " <br><br>";
                        }
                    }
                    // When no feature has text, the title is hidden and the list is cleared.
                    if (!StringUtil.isNullOrEmpty(featuresListString)) {
                        textViewFeaturesList.setText(Html.fromHtml(featuresListString));
                        textViewFeatureTitle.setVisibility(View.VISIBLE);
                    } else {
                        textViewFeatureTitle.setVisibility(View.GONE);
                        textViewFeaturesList.setText("");
                    }

                    // Rebuild the yearly rate rows, keeping the first (header) row
                    while (yearlyRateTable.getChildCount() > 1)
                        yearlyRateTable.removeView(yearlyRateTable.getChildAt(yearlyRateTable.getChildCount() - 1));

                    List<YearlyRatePO> yearlyRates = selectedMortgageRate.yearlyRates;

                    if (yearlyRates != null) {

                        // This sorts the package's list in place, so blank years come first and
                        // the year 0 "thereafter" row comes after all numbered years.
                        Collections.sort(yearlyRates, new YearComparator());

                        Double lockInPeriod = 0.0;
                        for (YearlyRatePO yRate : yearlyRates) {

                            String tabDesp = "";
                            if (!StringUtil.isNullOrEmpty(yRate.description))
                                tabDesp = yRate.description;

                            if (!StringUtil.isNullOrEmpty(yRate.rate))
                                tabDesp += " = " + yRate.rate + " %";

                            TableRow yearlyRateRow = (TableRow) getLayoutInflater().inflate(R.layout.yearly_rate_row, null);
                            TextView textViewYear = (TextView) yearlyRateRow.findViewById(R.id.textViewYear);
                            TextView textViewYearRate = (TextView) yearlyRateRow.findViewById(R.id.textViewYearRate);
                            TextView textViewYearOnePayment = (TextView) yearlyRateRow.findViewById(R.id.textViewYearOnePayment);
                            // The tag must equal the year string, because calculateByYear finds
                            // this row's payment cell with findViewWithTag(yRate.year).
                            textViewYearOnePayment.setTag(yRate.year);
                            textViewYear.setText("Year " + yRate.year);

                            // Year "0" is shown as "Thereafter" and highlighted, and it is the
                            // last row after sorting.
                            if ("0".equalsIgnoreCase(yRate.year))
                                textViewYear.setText("Thereafter ");

                            if ("0".equalsIgnoreCase(yRate.year))
                                yearlyRateRow.setBackgroundColor(getResources().getColor(R.color.blue));

                            textViewYearRate.setText(tabDesp);

                            yearlyRateTable.addView(yearlyRateRow);
                        }
                        if (yearlyRates != null) {
                            RatePo avgRate = MortgageRateCalculator.calculateAverageRate(selectedMortgageRate);
                            // When no year is counted, the rate label keeps whatever text it had
                            // before.
                            if (avgRate.numberOfYears > 0) {
                                textViewRateValue.setText(avgRate.totalRate + " %");
                            }
                            if (avgRate.numberOfYears == 1) {
                                textViewAverageRateText.setText("Interest Rate \n (1st year)");
                            } else
                                textViewAverageRateText.setText("Interest Rate \n (1st year)");
                        }
                    }
                }

                editTextPurchaseAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String purchaseAmt = editTextPurchaseAmount.getNumberString();
                        ApplicationForm.purchasePrice = purchaseAmt;
                        if (!StringUtil.isNullOrEmpty(purchaseAmt)) {
                            Double pAmt = Double.parseDouble(purchaseAmt);
                            if (pAmt > 0) {
                                // The loan amount defaults to 75% of the purchase price,
                                // truncated. For example, 1000000 gives 750000 and 333333 gives
                                // 249999. A zero or negative price leaves the loan field
                                // unchanged.
                                Double ratio75 = pAmt * 0.75;
                                Integer iRatio75 = ratio75.intValue();

                                // Setting this text fires the loan-amount watcher below, which
                                // recalculates every row's monthly payment.
                                editTextMonthlyAmount.setText(String.valueOf(iRatio75));
                            }
                        }
                    }
                });
                editTextMonthlyAmount.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s != null) {

                            // The form is created here when missing, because this watcher can fire
                            // before anything else has built it. One case is the "0" written at
                            // the end of loadPage.
                            if (ApplicationForm == null)
                                ApplicationForm = new SubmitApplicationForm();

                            ApplicationForm.amount = editTextMonthlyAmount.getNumberString();

                            if (!StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                                Double pAmt = Double.parseDouble(ApplicationForm.amount);
                                calculateMonthlyPayment(pAmt);
                            } else {
                                // A blank loan amount is treated as 0, which rewrites every row's
                                // payment as zero.
                                Double pAmt = 0.0;
                                calculateMonthlyPayment(pAmt);
                            }

                        }
                    }
                });

                spinnerTenureYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Spinner positions line up with the entries of mortgage_tenure_key. The
                        // form stores the key, not the displayed label.
                        List<String> keyArray = Arrays.asList(getResources().getStringArray(R.array.mortgage_tenure_key));

                        ApplicationForm.tenureYear = keyArray.get(position);

                        if (!StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                            Double pAmt = Double.parseDouble(ApplicationForm.amount);
                            calculateMonthlyPayment(pAmt);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                if (ApplicationForm != null && !StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                    calculateMonthlyPayment(Double.parseDouble(ApplicationForm.amount));
                }

                if (ApplicationForm != null && !StringUtil.isNullOrEmpty(ApplicationForm.tenureYear)) {
                    List<String> keyArray = Arrays.asList(getResources().getStringArray(R.array.mortgage_tenure_key));
                    // A stored key that is absent (-1) or at index 0 leaves the spinner's current
                    // selection untouched.
                    if (keyArray.indexOf(ApplicationForm.tenureYear) > 0) {
                        int position = keyArray.indexOf(ApplicationForm.tenureYear);
                        spinnerTenureYear.setSelection(position);
                    }
                }

                // This makes sure the loan field is never blank. Setting "0" runs the loan
                // watcher, which fills the payment cells and creates the form if it is missing.
                if (StringUtil.isNullOrEmpty(editTextMonthlyAmount.getNumberString()))
                    editTextMonthlyAmount.setText("0");
            }

            // Shows the monthly payment for one rate period and returns the balance left after its first 12 months
            private long calculateByYear(YearlyRatePO yRate, long previousBalance, int preYear) {
                // Routed through a String, so a long balance becomes the equivalent double.
                double balance = Double.parseDouble(String.valueOf(previousBalance));
                int tenureYear = !StringUtil.isNullOrEmpty(ApplicationForm.tenureYear) ? Integer.parseInt(ApplicationForm.tenureYear) : 30;
                // Months left at this rate period: (tenure - (preYear - 1)) * 12. A 30-year tenure
                // gives 360 months for preYear 1 and 336 for preYear 3.
                double periodMonthPerYear = Double.parseDouble(String.valueOf(tenureYear - (preYear - 1))) * 12;
                // Converts an annual percent to a monthly fraction, so 2.4 becomes 0.002.
                // yRate.rate must be a numeric string; otherwise parseDouble throws.
                double rate = Double.parseDouble(yRate.rate) / 12 / 100;

                // Written as !(rate > 0) so that zero, negative and NaN rates all take the
                // interest-free path, where the balance is simply split evenly over the remaining
                // months.
                if (!(rate > 0)) {
                    double avgMonthPayAmt = balance / periodMonthPerYear;
                    BigDecimal monthPay = new BigDecimal(avgMonthPayAmt);
                    monthPay.setScale(5, BigDecimal.ROUND_DOWN);
                    ((TextView) yearlyRateTable.findViewWithTag(yRate.year)).setText(CommonUtil.formatToCurrency((int) monthPay.intValue()) + "/mth");
                    // The remaining balance after 12 equal payments is truncated to a whole long
                    // before it is passed to the next period.
                    long bal = (long) (balance - (avgMonthPayAmt * 12));
                    return bal;
                } else {
                    // Standard annuity payment r * P * (1+r)^n / ((1+r)^n - 1). For P = 100000,
                    // 2.4% a year (r = 0.002) and n = 360, (1+r)^n is about 2.053, giving about
                    // 389/mth.
                    double rateStep1 = Math.pow(1 + rate, periodMonthPerYear);
                    double avgMonthPayAmt = rate * balance * rateStep1 / (rateStep1 - 1);
                    BigDecimal monthPay = new BigDecimal(avgMonthPayAmt);
                    monthPay.setScale(5, BigDecimal.ROUND_DOWN);
                    ((TextView) yearlyRateTable.findViewWithTag(yRate.year)).setText(CommonUtil.formatToCurrency((int) monthPay.intValue()) + "/mth");

                    long bal = 0;
                    // The loop overwrites bal each month and stops after i == 11, so it returns
                    // the balance left after 12 payments: P * (1 - ((1+r)^12 - 1) / ((1+r)^n -
                    // 1)). With P = 100000, r = 0.002 and n = 360 that is about 97695. If n is
                    // under 12, it returns the balance after the last month instead.
                    for (int i = 0; i < periodMonthPerYear; i++) {
                        bal = (long) ((1 - (Math.pow(1 + rate, i + 1) - 1) / (Math.pow(1 + rate, periodMonthPerYear) - 1)) * balance);
                        if (i == 11) {
                            break;
                        }
                    }
                    return bal;
                }

            }

            private void calculateMonthlyPayment(Double pAmt) {
                // The loan amount is rounded to a whole number. pAmt must not be null, because
                // Math.round unboxes it.
                long previousBalance = Math.round(pAmt);

                List<YearlyRatePO> yearlyRates = selectedMortgageRate.yearlyRates;
                // This sorts the rate package's own list in place, in the same order as the table
                // rows built in loadPage.
                Collections.sort(yearlyRates, new YearComparator());

                int preYear = 0;
                for (int i = 0; i < yearlyRates.size(); i++) {

                    YearlyRatePO yRate = yearlyRates.get(i);
                    // This sets the year to "0" on the shared rate object itself. The sort above
                    // has already placed blank years first, so such an entry ends up with preYear
                    // 1.
                    if (StringUtil.isNullOrEmpty(yRate.year))
                        yRate.year = "0";

                    int year = Integer.parseInt(yRate.year);

                    // A numbered year moves preYear to that year. Year 0 ("thereafter") is one
                    // past the previous period, so years 1, 2, 3, 0 give preYear 1, 2, 3, 4. A
                    // duplicate or lower non-zero year leaves preYear unchanged.
                    if (year > preYear)
                        preYear = year;
                    else if (year == 0)
                        preYear++;

                    // Balances chain from one period to the next: each period starts from the
                    // amount the previous period left after its first 12 months.
                    previousBalance = calculateByYear(yRate, previousBalance, preYear);

                }
            }

            @Override
            public String validateData() {
                // The amount must be an integer string within int range, or parseInt throws. The
                // method returns null only when the loan amount is positive; otherwise it returns
                // the error text.
                int purAmount = 0;
                if (!StringUtil.isNullOrEmpty(ApplicationForm.amount)) {
                    purAmount = Integer.parseInt(ApplicationForm.amount);
                }

                if (purAmount <= 0)
                    return "Please provide loan amount";

                return null;
            }

            @Override
            public void setTopRightAction(TextView tvTopRight) {
            }

        });
        return mortgageRateDetailPage;
    }
}
