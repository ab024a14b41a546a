/*
 * Collects income, monthly commitments, pledged assets and guaranteed debts for up to two
 * borrowers, pre-fills them from a saved ApplicationPO, and posts them to the server as a mortgage
 * application. getParametersFromIntent reads the intent extras that setViews then relies on.
 * setViews binds every view, adds comma-formatting watchers and button listeners, builds the asset
 * and debt selection lists, and calls fillUpFields to copy saved amounts into the fields and mark
 * matching list entries as included. The selection screen returns new lists under request codes 7
 * and 8, and showSelectedFinancialAssets and showSelectedDebt turn those lists into row
 * visibility. Next and Save-and-close validate the form, then addUpdateMortgageApplication builds
 * the payload with createApplicationPO, which changes currentApplicationPO in place, and either
 * returns the server's result or opens the next screen under request code 15.
 */
package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.NumberTextWatcherForThousand;
import sg.eldaza.mobile.domain.ApplicantFinancialInfoPO;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.EligibleFinancialAccessPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The activity is its own View.OnClickListener only for the two birthday fields, which
 * setDateTimeField registers. Every button gets its own anonymous listener in setViews, so onClick
 * here only opens the date pickers.
 */
public class IndicativeIPACalculatorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built in setViews with the pattern dd-MMM-yyyy and no explicit locale, so month
     * abbreviations follow the device default locale. The same formatter writes picker dates into
     * the birthday fields and parses them back in onClick, and that text is sent unchanged as each
     * applicant's dob. Changing the pattern changes the stored format and breaks parsing of dob
     * strings that were saved with the old pattern.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * One picker per borrower, both built in setDateTimeField and limited to birth dates between
     * 65 and 21 years before the day the activity was created.
     */
    DatePickerDialog datePickerB1;
    DatePickerDialog datePickerB2;
    /**
     * Star label of the asset section. Only showSelectedFinancialAssets changes it, and only from
     * the SGD deposit entry's included flag.
     */
    TextView textViewFinancialAssetsStars;

    /**
     * Star label of the debt section. showSelectedDebt hides it first and shows it again if any
     * known debt entry is included.
     */
    TextView textViewEligibleDebtStars;
    TextView borrower1Name;
    TextView borrower2Name;
    /**
     * The text of these views is the dob sent to the server, formatted by dateFormatter, or empty
     * after the picker's cancel button. Borrower 1's value is the only field that
     * checkRequiredFields insists on.
     */
    TextView borrowerOneBirthday;
    TextView borrowerTwoBirthday;
    /**
     * Fields ending in B1 hold borrower 1's values and those ending in B2 hold borrower 2's.
     * createApplicationPO puts the B1 values into the main applicant's financialInfo and the B2
     * values into the co-applicant's, and fillUpFields fills them in the reverse direction by
     * applicant list position.
     */
    EditText editTextFixedMonthlySalaryB1, editTextAnnualIncomeB1;
    EditText EditTextFixedMonthlySalaryB2, editTextAnnualIncomeB2;
    EditText editTextBonusB1;
    EditText editTextBonusB2;
    EditText editTextIncomeFromOtherB1;
    EditText editTextIncomeFromOtherB2;
    EditText editTextCarLoanB1;
    EditText editTextCarLoanB2;
    EditText editTextHousingLoanInstallmentB1;
    EditText editTextHousingLoanInstallmentB2;

    /**
     * Commitment fields that are always sent when non-empty, no matter what the asset and debt
     * lists say: car loan type 6, credit card repayment type 7 and housing installment type 8.
     */
    EditText editTextCreditCardRepayB1;
    EditText editTextCreditCardRepayB2;
    /**
     * Each asset amount field is paired with a checkbox that becomes the record's pledgedInd.
     * createApplicationPO sends a pair only while the matching entry in assetPoList is included.
     */
    EditText editTextSGDDeposit_B1, editTextSGDDeposit_B2;
    /**
     * The checked state is saved as pledgedInd and restored from it in fillUpFields and
     * showSelectedFinancialAssets.
     */
    CheckBox chkSGDDeposit_B1, chkSGDDeposit_B2;
    EditText editTextForeignCurrency_B1, getEditTextForeignCurrency_B2;
    CheckBox chkForeignCurrency_B1, chkForeignCurrency_B2;
    EditText editTextStructuredDeposit_B1, editTextStructuredDeposit_B2;
    CheckBox chkStructureDeposit_B1, chkStructureDeposit_B2;
    EditText editTextCollectiveInvestment_B1, editTextCollectiveInvestment_B2;
    CheckBox chkCollectiveInvest_B1, chkCollectiveInvest_B2;
    EditText editTextBusinessTrust_B1, editTextBusinessTrust_B2;
    CheckBox chkBusinessTrustB1, chkBusinessTrustB2;
    EditText editTextGoldInSGDTerms_B1, getEditTextGoldInSGDTerms_B2;
    CheckBox chkGoldInSGDB1, chkGoldInSGDB2;

    /**
     * Each debt amount field is paired with a checkbox that becomes guarantorInd rather than
     * pledgedInd. The debt type codes run from 9 to 14.
     */
    EditText editTextTermLoan_D_B1, getEditTextTermLoan_D_B2;
    /**
     * The checked state is saved as guarantorInd and restored from it in fillUpFields.
     */
    CheckBox chkTermLoan_D_B1, chkTermLoan_D_B2;
    EditText editTextOverDraft_D_B1, getEditTextOverDraft_D_B2;
    CheckBox chkOverDraft_D_B1, chkOverDraft_D_B2;
    EditText editTextRevoFacilities_D_B1, getEditTextRevoFacilities_D_B2;
    CheckBox chkRevoFac_D_B1, chkRevoFac_D_B2;
    EditText editTextPersonalLoan_B_D1, getEditTextPersonalLoan_B_D2;
    CheckBox chkPersonalLoan_D_B1, chkPersonalLoan_D_B2;
    EditText editTextRenovationLoan_B_B1, getEditTextRenovationLoan_B_B2;
    CheckBox chkRenovationLoan_D_B1, chkRenovationLoan_D_B2;
    EditText editTextEducation_D_B1, editTextEducation_D_B2;
    CheckBox chkEducation_D_B1, chkEducation_D_B2;

    /**
     * Selection state for the asset section. Each entry's included flag decides which asset rows
     * are shown and sent, and B1financialInfoPO and B2financialInfoPO link it to the saved records
     * for each borrower. onActivityResult replaces the whole list with the one returned for
     * request code 7.
     */
    List<EligibleFinancialAccessPO> assetPoList;
    /**
     * The same for debts. It starts with six entries, ids 9 to 14, and is replaced on request code
     * 8.
     */
    List<EligibleFinancialAccessPO> debtPoList;
    private ViewGroup viewGroupFinancialAssets;
    private ViewGroup viewGroupOtherEligibleDebt;
    /**
     * Only passed on unchanged to IndicativeIPAActivity after a successful Next.
     */
    ClientPortfolioPO clientPortfolioPO;
    /**
     * Read from the intent without a null check and compared with "MNA" in setViews, so the extra
     * must be present. "MNA" shows the birthday pickers and hides the name labels, and any other
     * value does the reverse.
     */
    private String selectedTab;
    /**
     * Optional. When it holds at least one entry, createApplicationPO copies the first consent's
     * id into the application, together with portfolioItemPO's id.
     */
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * Null when the intent has no APPLICATION_PO. createApplicationPO then creates one and keeps
     * it in this field, so a second save updates the same object instead of starting again.
     */
    ApplicationPO currentApplicationPO;
    /**
     * The checked segment maps to purchasePropertyType: rdoPrivate is 1 and rdoHDB is 2. Saving
     * with nothing checked also stores 2.
     */
    private SegmentedGroup sgPurchasePropertyType;
    /**
     * Optional. Its subitems decide whether fillUpFields restores values, its id is the preferred
     * archive key, and it must be present whenever portfolioConsentsList has entries, because
     * createApplicationPO then reads its id.
     */
    private ClientPortfolioItemPO portfolioItemPO;
    EditText editTextAssetsShowList;
    EditText getEditTextDebtShowList;

    /**
     * Layout inflated by BaseActivity. Every findViewById in setViews assumes these ids exist in
     * it.
     */
    @Override
    int getRootLayout() {
        return R.layout.indicative_ipa_calculator;
    }

    /**
     * CLIENT_PORTFOLIO and selectedTab are read every time. The other three extras are read only
     * when present, so each of those fields stays null when the caller leaves it out, and later
     * code branches on that null.
     */
    @Override
    void getParametersFromIntent() {
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
        selectedTab = getIntent().getStringExtra("selectedTab");
        if (getIntent().hasExtra("portfolioConsentsList")) {
            // Unchecked cast. The list must have been put into the intent as a Serializable list
            // of ClientPortfolioConsentPO.
            portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        }
        if (getIntent().hasExtra("portfolioItems")) {
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }
        if (getIntent().hasExtra("APPLICATION_PO")) {
            currentApplicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }
    }

    /**
     * In here we will initialize all the xml view object.
     */
    @Override
    void setViews() {

        // Must be assigned before any date is picked or any birthday field is tapped, since both
        // the picker callbacks and onClick use it.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        // Keeps the soft keyboard closed when the screen opens, even though the first focusable
        // view is an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Containers for the asset and debt rows. The show and create methods look up each row
        // inside them by layout id, so every row must be a child of its container.
        viewGroupFinancialAssets = (ViewGroup) findViewById(R.id.layout_other_eligible_financial_asset);
        viewGroupOtherEligibleDebt = (ViewGroup) findViewById(R.id.layout_other_eligible_debt);
        textViewFinancialAssetsStars = (TextView) findViewById(R.id.textViewFinancialAssetStars);
        textViewEligibleDebtStars = (TextView) findViewById(R.id.textViewEligibleDebtStars);
        editTextAnnualIncomeB1 = (EditText) findViewById(R.id.editTextAnnualIncomeB1);
        editTextAnnualIncomeB2 = (EditText) findViewById(R.id.editTextAnnualIncomeB2);

        // The view ids say Age, but these views hold a formatted birth date chosen through the
        // pickers.
        borrowerOneBirthday = (TextView) findViewById(R.id.EditTextBorrower1Age);
        borrowerTwoBirthday = (TextView) findViewById(R.id.EditTextBorrower2Age);
        // Name labels that replace the birthday views when selectedTab is not "MNA".
        borrower1Name = (TextView) findViewById(R.id.borrower1Name);
        borrower2Name = (TextView) findViewById(R.id.borrower2Name);
        editTextFixedMonthlySalaryB1 = (EditText) findViewById(R.id.editTextFixMonthlySalaryB1);
        EditTextFixedMonthlySalaryB2 = (EditText) findViewById(R.id.editTextFixMonthlySalaryB2);
        editTextBonusB1 = (EditText) findViewById(R.id.EditTextBonusB1);
        editTextBonusB2 = (EditText) findViewById(R.id.EditTextBonusB2);
        editTextIncomeFromOtherB1 = (EditText) findViewById(R.id.editTextIncomeFromOtherB1);
        editTextIncomeFromOtherB2 = (EditText) findViewById(R.id.editTextIncomeFromOtherB2);
        editTextCarLoanB1 = (EditText) findViewById(R.id.editTextCarLoanB1);
        editTextCarLoanB2 = (EditText) findViewById(R.id.editTextCarLoanB2);
        editTextHousingLoanInstallmentB1 = (EditText) findViewById(R.id.editTextHouseLoanInB1);
        editTextHousingLoanInstallmentB2 = (EditText) findViewById(R.id.editTextHouseLoanInB2);
        editTextCreditCardRepayB1 = (EditText) findViewById(R.id.editTextCreditCardRepayB1);
        editTextCreditCardRepayB2 = (EditText) findViewById(R.id.editTextCreditCardRepayB2);


        // Every asset and debt field is also looked up again through its row in
        // createApplicationPO. Both lookups must resolve to the same widgets for the checkbox and
        // amount values to agree.
        editTextSGDDeposit_B1 = (EditText) findViewById(R.id.editTextSGDDepositB1);
        editTextSGDDeposit_B2 = (EditText) findViewById(R.id.editTextSGDDepositB2);
        chkSGDDeposit_B1 = (CheckBox) findViewById(R.id.chkPSGDDepositB1);
        chkSGDDeposit_B2 = (CheckBox) findViewById(R.id.chkPSGDDepositB2);

        editTextForeignCurrency_B1 = (EditText) findViewById(R.id.editTextForeignCDepositB1);
        getEditTextForeignCurrency_B2 = (EditText) findViewById(R.id.editForeignCDepositB2);
        chkForeignCurrency_B1 = (CheckBox) findViewById(R.id.chkForeignCDepoistB1);
        chkForeignCurrency_B2 = (CheckBox) findViewById(R.id.chkForeignCDepoistB2);

        editTextStructuredDeposit_B1 = (EditText) findViewById(R.id.editTextStructureDepositB1);
        editTextStructuredDeposit_B2 = (EditText) findViewById(R.id.editTextStructuredDB2);
        chkStructureDeposit_B1 = (CheckBox) findViewById(R.id.chkStructuredDB1);
        chkStructureDeposit_B2 = (CheckBox) findViewById(R.id.chkStructuredDB2);

        editTextCollectiveInvestment_B1 = (EditText) findViewById(R.id.editTextCollectiveInvestmentB1);
        editTextCollectiveInvestment_B2 = (EditText) findViewById(R.id.editTextCollectiveInvestmentB2);
        chkCollectiveInvest_B1 = (CheckBox) findViewById(R.id.chkCollectiveInvestmentB1);
        chkCollectiveInvest_B2 = (CheckBox) findViewById(R.id.chkCollectiveInvestmentB2);
        editTextBusinessTrust_B1 = (EditText) findViewById(R.id.editTextBusinessTrustB1);
        editTextBusinessTrust_B2 = (EditText) findViewById(R.id.editTextBusinessTrustB2);
        chkBusinessTrustB1 = (CheckBox) findViewById(R.id.chkBusinessTrustB1);
        chkBusinessTrustB2 = (CheckBox) findViewById(R.id.chkBusinessTrustB2);
        editTextGoldInSGDTerms_B1 = (EditText) findViewById(R.id.editTextGoldInSGDB1);
        getEditTextGoldInSGDTerms_B2 = (EditText) findViewById(R.id.editTextGoldInSGDB2);
        chkGoldInSGDB1 = (CheckBox) findViewById(R.id.chkGoldInSGDB1);
        chkGoldInSGDB2 = (CheckBox) findViewById(R.id.chkGoldInSGDB2);

        editTextTermLoan_D_B1 = (EditText) findViewById(R.id.editTextTermB1);
        getEditTextTermLoan_D_B2 = (EditText) findViewById(R.id.editTextTermLoanB2);
        chkTermLoan_D_B1 = (CheckBox) findViewById(R.id.chkTermLoanB1);
        chkTermLoan_D_B2 = (CheckBox) findViewById(R.id.chkTermLoanB2);
        editTextOverDraft_D_B1 = (EditText) findViewById(R.id.editTextOverdraftB1);
        getEditTextOverDraft_D_B2 = (EditText) findViewById(R.id.editTextOverDraftB2);
        chkOverDraft_D_B1 = (CheckBox) findViewById(R.id.chkOverDraftGB1);
        chkOverDraft_D_B2 = (CheckBox) findViewById(R.id.chkOverDraftB2);
        editTextRevoFacilities_D_B1 = (EditText) findViewById(R.id.editTextFacilitiesB1);
        getEditTextRevoFacilities_D_B2 = (EditText) findViewById(R.id.editTextFacilitiesB2);
        chkRevoFac_D_B1 = (CheckBox) findViewById(R.id.chkFacilitiesB1);
        chkRevoFac_D_B2 = (CheckBox) findViewById(R.id.chkFacilitiesB2);
        editTextPersonalLoan_B_D1 = (EditText) findViewById(R.id.editTextPersonalLoanB1);
        getEditTextPersonalLoan_B_D2 = (EditText) findViewById(R.id.editTextPersonalLoanB2);
        chkPersonalLoan_D_B1 = (CheckBox) findViewById(R.id.chkPersonalLoanB1);
        chkPersonalLoan_D_B2 = (CheckBox) findViewById(R.id.chkPersonalLoanB2);
        editTextRenovationLoan_B_B1 = (EditText) findViewById(R.id.editTextRenovationLoanB1);
        getEditTextRenovationLoan_B_B2 = (EditText) findViewById(R.id.editTextRenovationLoanB2);
        chkRenovationLoan_D_B1 = (CheckBox) findViewById(R.id.chkRenovationLoanB1);
        chkRenovationLoan_D_B2 = (CheckBox) findViewById(R.id.chkRenovationLoanB2);
        editTextEducation_D_B1 = (EditText) findViewById(R.id.editTextEducationLoanB1);
        editTextEducation_D_B2 = (EditText) findViewById(R.id.editTextEducationLoanB2);
        chkEducation_D_B1 = (CheckBox) findViewById(R.id.chkEducationLoanB1);
        chkEducation_D_B2 = (CheckBox) findViewById(R.id.chkEducationLoanB2);

        // Its checked button is read only when saving and set only when restoring in fillUpFields.
        sgPurchasePropertyType = (SegmentedGroup) findViewById(R.id.sgPurchasePropertyType);

        // Every numeric field gets a thousands-separator watcher, so its text may contain commas.
        // That is why each read elsewhere goes through trimCommaOfString before
        // Double.parseDouble, for example "12,500" becomes "12500" and then 12500.0.
        editTextAnnualIncomeB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextAnnualIncomeB1));
        editTextAnnualIncomeB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextAnnualIncomeB2));
        editTextFixedMonthlySalaryB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextFixedMonthlySalaryB1));
        EditTextFixedMonthlySalaryB2.addTextChangedListener(new NumberTextWatcherForThousand(EditTextFixedMonthlySalaryB2));
        editTextBonusB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextBonusB1));
        editTextBonusB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextBonusB2));
        editTextIncomeFromOtherB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextIncomeFromOtherB1));
        editTextIncomeFromOtherB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextIncomeFromOtherB2));
        editTextCarLoanB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextCarLoanB1));
        editTextCarLoanB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextCarLoanB2));
        editTextHousingLoanInstallmentB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextHousingLoanInstallmentB1));
        editTextHousingLoanInstallmentB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextHousingLoanInstallmentB2));
        editTextCreditCardRepayB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextCreditCardRepayB1));
        editTextCreditCardRepayB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextCreditCardRepayB2));
        editTextSGDDeposit_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextSGDDeposit_B1));
        editTextSGDDeposit_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextSGDDeposit_B2));
        editTextForeignCurrency_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextForeignCurrency_B1));
        getEditTextForeignCurrency_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextForeignCurrency_B2));
        editTextStructuredDeposit_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextStructuredDeposit_B1));
        editTextStructuredDeposit_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextStructuredDeposit_B2));
        editTextCollectiveInvestment_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextCollectiveInvestment_B1));
        editTextCollectiveInvestment_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextCollectiveInvestment_B2));
        editTextBusinessTrust_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextBusinessTrust_B1));
        editTextBusinessTrust_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextBusinessTrust_B2));
        editTextGoldInSGDTerms_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextGoldInSGDTerms_B1));
        getEditTextGoldInSGDTerms_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextGoldInSGDTerms_B2));
        editTextTermLoan_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextTermLoan_D_B1));
        getEditTextTermLoan_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextTermLoan_D_B2));
        editTextOverDraft_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextOverDraft_D_B1));
        getEditTextOverDraft_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextOverDraft_D_B2));
        editTextRevoFacilities_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextRevoFacilities_D_B1));
        getEditTextRevoFacilities_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextRevoFacilities_D_B2));
        editTextPersonalLoan_B_D1.addTextChangedListener(new NumberTextWatcherForThousand(editTextPersonalLoan_B_D1));
        getEditTextPersonalLoan_B_D2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextPersonalLoan_B_D2));
        editTextRenovationLoan_B_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextRenovationLoan_B_B1));
        getEditTextRenovationLoan_B_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextRenovationLoan_B_B2));
        editTextEducation_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextEducation_D_B1));
        editTextEducation_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextEducation_D_B2));

        // Throws if the selectedTab extra was missing, because equals is called on the field
        // directly.
        if (selectedTab.equals("MNA")) {
            borrowerOneBirthday.setVisibility(View.VISIBLE);
            borrowerTwoBirthday.setVisibility(View.VISIBLE);
            borrower1Name.setVisibility(View.GONE);
            borrower2Name.setVisibility(View.GONE);

        } else {
            borrower1Name.setVisibility(View.VISIBLE);
            borrower2Name.setVisibility(View.VISIBLE);
            borrowerOneBirthday.setVisibility(View.GONE);
            borrowerTwoBirthday.setVisibility(View.GONE);
        }


        // Opens the archive for this portfolio item. The id comes from portfolioItemPO when
        // present, otherwise from the application, and if both are null no id extra is added.
        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndicativeIPACalculatorActivity.this, ArchiveActivity.class);
                // portfolioItemPO wins over currentApplicationPO when both exist, so an item
                // passed in the intent decides which archive is shown.
                if (portfolioItemPO != null) {
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else if (currentApplicationPO != null) {
                    intent.putExtra("clientPortfolioItemId", currentApplicationPO.clientPortfolioItemId);
                }
                // Put even when currentApplicationPO is null, so ArchiveActivity receives a null
                // extra in that case.
                intent.putExtra("APPLICATION_PO", currentApplicationPO);
                startActivity(intent);
            }
        });

        // Connects the birthday views to this activity's onClick and builds both pickers.
        // dateFormatter is already assigned at this point.
        setDateTimeField();

        // Back arrow. It goes through onBackPressed so it behaves like the system back key.
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IndicativeIPACalculatorActivity.this.onBackPressed();
            }
        });
        // Opens the asset selection screen with the current list, including included flags and
        // links to saved records. Request code 7 routes the returned list to assetPoList in
        // onActivityResult.
        findViewById(R.id.show_other_eligible_financial_assets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndicativeIPACalculatorActivity.this, OtherEligibleAccessActivity.class);
                intent.putExtra(OtherEligibleAccessActivity.OTHER_ELIGIBLE, OtherEligibleAccessActivity.FINANCIAL_ASSETS);
                // The cast needs the concrete list to be serializable. Both the ArrayList built
                // here and the ones rebuilt in onActivityResult are.
                intent.putExtra("LIST", (Serializable) assetPoList);
                startActivityForResult(intent, 7);
            }
        });
        // Same as the asset chooser but for debts, with request code 8 so onActivityResult
        // replaces debtPoList instead.
        findViewById(R.id.show_other_eligible_financial_commitments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndicativeIPACalculatorActivity.this, OtherEligibleAccessActivity.class);
                intent.putExtra(OtherEligibleAccessActivity.OTHER_ELIGIBLE, OtherEligibleAccessActivity.OTHER_DEBT);
                intent.putExtra("LIST", (Serializable) debtPoList);
                startActivityForResult(intent, 8);

            }
        });
        // Next: validates the form and saves, passing exist=false so that a successful response
        // opens IndicativeIPAActivity instead of closing this screen.
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Commas are stripped before the comparison below because Double.parseDouble
                // rejects grouping separators.
                String fixMonthlyIncomeA = editTextFixedMonthlySalaryB1.getText().toString();
                fixMonthlyIncomeA = NumberTextWatcherForThousand.trimCommaOfString(fixMonthlyIncomeA);
                String annualIncomeA = editTextAnnualIncomeB1.getText().toString();
                annualIncomeA = NumberTextWatcherForThousand.trimCommaOfString(annualIncomeA);
                String fixMonthlyIncomeB1 = EditTextFixedMonthlySalaryB2.getText().toString();
                fixMonthlyIncomeB1 = NumberTextWatcherForThousand.trimCommaOfString(fixMonthlyIncomeB1);
                String annualIncomeB1 = editTextAnnualIncomeB2.getText().toString();
                annualIncomeB1 = NumberTextWatcherForThousand.trimCommaOfString(annualIncomeB1);

                // The income check runs only when both monthly and annual values are entered for a
                // borrower. Annual must be strictly greater: annual 60000 with monthly 5000
                // passes, while annual 5000 with monthly 5000 shows the alert and stops the save.
                if (!StringUtil.isNullOrEmpty(fixMonthlyIncomeA) && !StringUtil.isNullOrEmpty(annualIncomeA)) {
                    if (Double.parseDouble(annualIncomeA) <= Double.parseDouble(fixMonthlyIncomeA)) {
                        UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                                "Agent Connect ", "Annual Income should be higher than monthly income").show();
                        return;
                    }

                }
                // The same rule for borrower 2. Either borrower failing stops the whole save
                // before checkRequiredFields runs.
                if (!StringUtil.isNullOrEmpty(fixMonthlyIncomeB1) && !StringUtil.isNullOrEmpty(annualIncomeB1)) {
                    if (Double.parseDouble(annualIncomeB1) <= Double.parseDouble(fixMonthlyIncomeB1)) {
                        UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                                "Agent Connect ", "Annual Income should be higher than monthly income").show();
                        return;
                    }
                }

                // A null or empty result means every required field is present, and any other
                // string is shown as the alert text.
                String error = checkRequiredFields();
                if (StringUtil.isNullOrEmpty(error)) {
                    // false makes the response handler start IndicativeIPAActivity with request
                    // code 15 instead of finishing.
                    addUpdateMortgageApplication(false);
                } else {
                    UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                            "Agent Connect",
                            error).show();
                }
            }
        });
        // Save-and-close runs the same validation as Next but passes exist=true, so the saved
        // application is returned to the caller and this activity finishes.
        findViewById(R.id.btnSaveAndClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String fixMonthlyIncomeA = editTextFixedMonthlySalaryB1.getText().toString();
                fixMonthlyIncomeA = NumberTextWatcherForThousand.trimCommaOfString(fixMonthlyIncomeA);
                String annualIncomeA = editTextAnnualIncomeB1.getText().toString();
                annualIncomeA = NumberTextWatcherForThousand.trimCommaOfString(annualIncomeA);
                String fixMonthlyIncomeB1 = EditTextFixedMonthlySalaryB2.getText().toString();
                fixMonthlyIncomeB1 = NumberTextWatcherForThousand.trimCommaOfString(fixMonthlyIncomeB1);
                String annualIncomeB1 = editTextAnnualIncomeB2.getText().toString();
                annualIncomeB1 = NumberTextWatcherForThousand.trimCommaOfString(annualIncomeB1);

                if (!StringUtil.isNullOrEmpty(fixMonthlyIncomeA) && !StringUtil.isNullOrEmpty(annualIncomeA)) {
                    if (Double.parseDouble(annualIncomeA) <= Double.parseDouble(fixMonthlyIncomeA)) {
                        UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                                "Agent Connect ", "Annual Income should be higher than monthly income").show();
                        return;
                    }

                }
                if (!StringUtil.isNullOrEmpty(fixMonthlyIncomeB1) && !StringUtil.isNullOrEmpty(annualIncomeB1)) {
                    if (Double.parseDouble(annualIncomeB1) <= Double.parseDouble(fixMonthlyIncomeB1)) {
                        UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                                "Agent Connect ", "Annual Income should be higher than monthly income").show();
                        return;
                    }
                }

                String error = checkRequiredFields();
                if (StringUtil.isNullOrEmpty(error)) {
                    // true makes the response handler put the server's ApplicationPO in the result
                    // intent and call finish.
                    addUpdateMortgageApplication(true);
                } else {
                    UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                            "Agent Connect",
                            error).show();
                }
            }
        });

        // The info icons only show explanatory dialogs and do not change any form state.
        findViewById(R.id.imageInfoCreditCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                        "Credit Card Min Monthly Repayment ",
                        getString(R.string.credit_card_monthly_installment)).show();


            }
        });
        findViewById(R.id.imageInfoExistingHomeLoanAmt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                        "Existing Housing Loan Monthly Installment ",
                        getString(R.string.existing_housing_loan)).show();

            }
        });
        // Both lists must exist before fillUpFields, which looks up entries in them by id and then
        // passes them to the show methods. Calling it earlier would iterate null lists.
        initializeEligibleDebtPoList();
        initializeEligibleFinancialPoList();
        // Runs after all listeners are attached, so text set here passes through the
        // comma-formatting watchers.
        fillUpFields();

        // The gross income dialog text describes server-side use of the annual and monthly
        // figures. Nothing in this activity compares them beyond the greater-than check.
        findViewById(R.id.imageInfoGrossIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                        "Gross Income",
                        "System will take the higher of either the annual or monthly income for TDSR computation.").show();
            }
        });
        findViewById(R.id.imageInfoMonthlyIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                        "Monthly Income",
                        "Year end bonus is not taken into consideration for monthly computation.").show();
            }
        });
        findViewById(R.id.imageInfoAnnualIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this,
                        "Annual Income",
                        "Includes all fixed and variable income. Take reference from employment section of IRAS NOA.").show();
            }
        });
    }

    /**
     * Returns the first missing required value as a message, or null when the form may be saved.
     * At present only borrower 1's birthday is required, and borrower 2 may stay empty.
     */
    private String checkRequiredFields() {
        //check birthday
        if (StringUtil.isNullOrEmpty(borrowerOneBirthday.getText().toString())) {
            return "Please provide Borrower 1 birthday";
        }
        // Null is the "no error" value that both button handlers test with isNullOrEmpty.
        return null;
    }

    /**
     * Restores saved values only when the portfolio item has at least one subitem and the
     * application has a non-null applicant list. Otherwise it skips straight to showing the
     * default lists. Each financialInfo record is routed to a field by its type code, using the
     * same codes createApplicationPO writes, so the two methods must change together.
     */
    private void fillUpFields() {
        // The subitems condition means an application passed without a matching portfolio item
        // shows an empty form, even when it has applicants.
        if (portfolioItemPO != null && portfolioItemPO.subitems != null && portfolioItemPO.subitems.size() > 0
                && currentApplicationPO != null && currentApplicationPO.applicants != null) {
            // 0 leaves the segmented group as the layout sets it. 1 checks private and 2 checks
            // HDB, and any other value is ignored.
            if (currentApplicationPO.purchasePropertyType != 0) {
                if (currentApplicationPO.purchasePropertyType == 1) {
                    sgPurchasePropertyType.check(R.id.rdoPrivate);
                } else if (currentApplicationPO.purchasePropertyType == 2) {
                    sgPurchasePropertyType.check(R.id.rdoHDB);
                }
            }
            // Applicants are mapped by list position, not by mainApplicantInd. Index 0 fills the
            // B1 fields and index 1 fills the B2 fields.
            List<ApplicantPO> applicants = currentApplicationPO.applicants;

            // An empty applicant list leaves every field blank but still reaches the show calls at
            // the end.
            if (applicants.size() > 0) {
                ApplicantPO applicantA = applicants.get(0);
                ApplicantPO applicantB = null;
                // Borrower 2 is restored first, so borrower 1's records, handled after this block,
                // are written last.
                if (applicants.size() > 1) {
                    applicantB = applicants.get(1);
                    // The dob is shown as stored. onClick can only pre-select it in the picker if
                    // it matches the dd-MMM-yyyy pattern.
                    borrowerTwoBirthday.setText(applicantB.dob);
                    List<ApplicantFinancialInfoPO> financialApplicantB = applicantB.financialInfo;
                    List<ApplicantFinancialInfoPO> assetAppcantB = new ArrayList<>();

                    List<ApplicantFinancialInfoPO> debtApplicantB = new ArrayList<>();
                    // Type codes map to fields as follows: 1 is monthly salary, 2 other income, 3
                    // bonus, 19 annual income, 6 car loan, 7 credit card and 8 housing
                    // installment. Asset types 4, 5, 15, 16, 17 and 18 also set the pledged
                    // checkbox, and debt types 9 to 14 set the guarantor checkbox. Unknown types
                    // are skipped.
                    for (ApplicantFinancialInfoPO applicantFinancialInfoPO : financialApplicantB) {
                        // Amounts are written with String.valueOf, so a stored 5000 appears as
                        // "5000.0", which trimCommaOfString and parseDouble read back as 5000.0.
                        if (applicantFinancialInfoPO.type == 1) {
                            EditTextFixedMonthlySalaryB2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        } else if (applicantFinancialInfoPO.type == 2) {
                            editTextIncomeFromOtherB2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        } else if (applicantFinancialInfoPO.type == 3) {
                            editTextBonusB2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        } else if (applicantFinancialInfoPO.type == 6) {
                            editTextCarLoanB2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        } else if (applicantFinancialInfoPO.type == 7) {
                            editTextCreditCardRepayB2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        } else if (applicantFinancialInfoPO.type == 8) {
                            editTextHousingLoanInstallmentB2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        } else if (applicantFinancialInfoPO.type == 19) {
                            editTextAnnualIncomeB2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        } else if (applicantFinancialInfoPO.type == 4) {
                            // For assets, the record is also linked to the list entry with the
                            // same id, and that entry is marked included so the row is shown and
                            // sent on the next save.
                            editTextSGDDeposit_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                            chkSGDDeposit_B2.setChecked(applicantFinancialInfoPO.pledgedInd);
                            // With the list built in initializeEligibleFinancialPoList, only type
                            // 4 finds an entry here. Other asset types fill their fields but link
                            // to nothing.
                            for (EligibleFinancialAccessPO po : assetPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }
                        } else if (applicantFinancialInfoPO.type == 5) {
                            editTextCollectiveInvestment_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));

                            chkCollectiveInvest_B2.setChecked(applicantFinancialInfoPO.pledgedInd);
                            for (EligibleFinancialAccessPO po : assetPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }

                        } else if (applicantFinancialInfoPO.type == 15) {
                            getEditTextForeignCurrency_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));

                            chkForeignCurrency_B2.setChecked(applicantFinancialInfoPO.pledgedInd);
                            for (EligibleFinancialAccessPO po : assetPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }


                        } else if (applicantFinancialInfoPO.type == 16) {
                            editTextStructuredDeposit_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                            chkStructureDeposit_B2.setChecked(applicantFinancialInfoPO.pledgedInd);
                            for (EligibleFinancialAccessPO po : assetPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }
                        } else if (applicantFinancialInfoPO.type == 17) {
                            editTextBusinessTrust_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                            chkBusinessTrustB2.setChecked(applicantFinancialInfoPO.pledgedInd);
                            for (EligibleFinancialAccessPO po : assetPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }

                        } else if (applicantFinancialInfoPO.type == 18) {
                            getEditTextGoldInSGDTerms_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                            chkGoldInSGDB2.setChecked(applicantFinancialInfoPO.pledgedInd);
                            for (EligibleFinancialAccessPO po : assetPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }


                        } else if (applicantFinancialInfoPO.type == 9) {
                            getEditTextTermLoan_D_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                            // Debt rows restore guarantorInd into the checkbox, which is the flag
                            // createApplicationPO writes for types 9 to 14.
                            chkTermLoan_D_B2.setChecked(applicantFinancialInfoPO.guarantorInd);
                            // debtPoList holds exactly one entry for each id from 9 to 14, so each
                            // debt record finds its entry and marks it included.
                            for (EligibleFinancialAccessPO po : debtPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }
                        } else if (applicantFinancialInfoPO.type == 10) {
                            getEditTextOverDraft_D_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                            chkOverDraft_D_B2.setChecked(applicantFinancialInfoPO.guarantorInd);
                            for (EligibleFinancialAccessPO po : debtPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }
                        } else if (applicantFinancialInfoPO.type == 11) {
                            getEditTextRevoFacilities_D_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));
                            chkRevoFac_D_B2.setChecked(applicantFinancialInfoPO.guarantorInd);
                            for (EligibleFinancialAccessPO po : debtPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                }
                            }

                        } else if (applicantFinancialInfoPO.type == 12) {
                            getEditTextPersonalLoan_B_D2.setText(String.valueOf(applicantFinancialInfoPO.amount));

                            chkPersonalLoan_D_B2.setChecked(applicantFinancialInfoPO.guarantorInd);
                            for (EligibleFinancialAccessPO po : debtPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }
                        } else if (applicantFinancialInfoPO.type == 13) {
                            getEditTextRenovationLoan_B_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));

                            chkRenovationLoan_D_B2.setChecked(applicantFinancialInfoPO.guarantorInd);
                            for (EligibleFinancialAccessPO po : debtPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                }
                            }
                        } else if (applicantFinancialInfoPO.type == 14) {
                            editTextEducation_D_B2.setText(String.valueOf(applicantFinancialInfoPO.amount));

                            chkEducation_D_B2.setChecked(applicantFinancialInfoPO.guarantorInd);
                            for (EligibleFinancialAccessPO po : debtPoList) {
                                if (po.id == applicantFinancialInfoPO.type) {
                                    po.included = true;
                                    po.B2financialInfoPO = applicantFinancialInfoPO;
                                    break;
                                }
                            }

                        }
                    }
                }
                // Borrower 1 is index 0 and is always present inside this branch. Its records
                // attach to B1financialInfoPO.
                List<ApplicantFinancialInfoPO> financialApplicantA = applicantA.financialInfo;
                List<ApplicantFinancialInfoPO> assetApplicantA = new ArrayList<>();

                List<ApplicantFinancialInfoPO> debtApplicantA = new ArrayList<>();
                // Set before the loop, independent of the financial records, so a birthday is
                // restored even when financialInfo is empty.
                borrowerOneBirthday.setText(applicantA.dob);
                // Uses the same type mapping as borrower 2. A type that appears twice leaves the
                // field with the last record's amount.
                for (ApplicantFinancialInfoPO applicantFinancialInfoPO : financialApplicantA) {
                    if (applicantFinancialInfoPO.type == 1) {
                        editTextFixedMonthlySalaryB1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                    } else if (applicantFinancialInfoPO.type == 2) {
                        editTextIncomeFromOtherB1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                    } else if (applicantFinancialInfoPO.type == 3) {
                        editTextBonusB1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                    } else if (applicantFinancialInfoPO.type == 6) {
                        editTextCarLoanB1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                    } else if (applicantFinancialInfoPO.type == 7) {
                        editTextCreditCardRepayB1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                    } else if (applicantFinancialInfoPO.type == 8) {
                        editTextHousingLoanInstallmentB1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                    } else if (applicantFinancialInfoPO.type == 19) {
                        editTextAnnualIncomeB1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                    } else if (applicantFinancialInfoPO.type == 4) {
                        editTextSGDDeposit_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkSGDDeposit_B1.setChecked(applicantFinancialInfoPO.pledgedInd);
                        // Unlike the borrower 2 loops, these loops run to the end of the list.
                        // With one entry per id the effect is the same.
                        for (EligibleFinancialAccessPO po : assetPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    } else if (applicantFinancialInfoPO.type == 5) {
                        editTextCollectiveInvestment_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkCollectiveInvest_B1.setChecked(applicantFinancialInfoPO.pledgedInd);
                        for (EligibleFinancialAccessPO po : assetPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }

                    } else if (applicantFinancialInfoPO.type == 15) {
                        editTextForeignCurrency_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkForeignCurrency_B1.setChecked(applicantFinancialInfoPO.pledgedInd);
                        for (EligibleFinancialAccessPO po : assetPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }


                    } else if (applicantFinancialInfoPO.type == 16) {
                        editTextStructuredDeposit_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkStructureDeposit_B1.setChecked(applicantFinancialInfoPO.pledgedInd);
                        for (EligibleFinancialAccessPO po : assetPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    } else if (applicantFinancialInfoPO.type == 17) {
                        editTextBusinessTrust_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkBusinessTrustB1.setChecked(applicantFinancialInfoPO.pledgedInd);
                        for (EligibleFinancialAccessPO po : assetPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }

                    } else if (applicantFinancialInfoPO.type == 18) {
                        editTextGoldInSGDTerms_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkGoldInSGDB1.setChecked(applicantFinancialInfoPO.pledgedInd);
                        for (EligibleFinancialAccessPO po : assetPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }


                    } else if (applicantFinancialInfoPO.type == 9) {
                        // The guarantor checkbox is set only from a saved record, so with no type
                        // 9 record it keeps its layout default.
                        editTextTermLoan_D_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkTermLoan_D_B1.setChecked(applicantFinancialInfoPO.guarantorInd);
                        for (EligibleFinancialAccessPO po : debtPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    } else if (applicantFinancialInfoPO.type == 10) {
                        editTextOverDraft_D_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkOverDraft_D_B1.setChecked(applicantFinancialInfoPO.guarantorInd);
                        for (EligibleFinancialAccessPO po : debtPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    } else if (applicantFinancialInfoPO.type == 11) {
                        editTextRevoFacilities_D_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));
                        chkRevoFac_D_B1.setChecked(applicantFinancialInfoPO.guarantorInd);
                        for (EligibleFinancialAccessPO po : debtPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }

                    } else if (applicantFinancialInfoPO.type == 12) {
                        editTextPersonalLoan_B_D1.setText(String.valueOf(applicantFinancialInfoPO.amount));

                        chkPersonalLoan_D_B1.setChecked(applicantFinancialInfoPO.guarantorInd);
                        for (EligibleFinancialAccessPO po : debtPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    } else if (applicantFinancialInfoPO.type == 13) {
                        editTextRenovationLoan_B_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));

                        chkRenovationLoan_D_B1.setChecked(applicantFinancialInfoPO.guarantorInd);
                        for (EligibleFinancialAccessPO po : debtPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    } else if (applicantFinancialInfoPO.type == 14) {
                        editTextEducation_D_B1.setText(String.valueOf(applicantFinancialInfoPO.amount));

                        chkEducation_D_B1.setChecked(applicantFinancialInfoPO.guarantorInd);
                        for (EligibleFinancialAccessPO po : debtPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }

                    }
                    // Collect assets and debts separately and mark them as included
                    if (applicantFinancialInfoPO.type == 4 || applicantFinancialInfoPO.type == 5
                            || applicantFinancialInfoPO.type == 15 || applicantFinancialInfoPO.type == 16
                            || applicantFinancialInfoPO.type == 17 || applicantFinancialInfoPO.type == 18) {
                        // This second pass repeats the linking done above for the same type codes.
                        // The included flags and B1 links therefore end up as the switch already
                        // left them.
                        assetApplicantA.add(applicantFinancialInfoPO);
                        for (EligibleFinancialAccessPO po : assetPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    } else if (applicantFinancialInfoPO.type == 9 || applicantFinancialInfoPO.type == 10
                            || applicantFinancialInfoPO.type == 11 || applicantFinancialInfoPO.type == 12
                            || applicantFinancialInfoPO.type == 13 || applicantFinancialInfoPO.type == 14) {
                        debtApplicantA.add(applicantFinancialInfoPO);
                        for (EligibleFinancialAccessPO po : debtPoList) {
                            if (po.id == applicantFinancialInfoPO.type) {
                                po.included = true;
                                po.B1financialInfoPO = applicantFinancialInfoPO;
                            }
                        }
                    }
                }
            }
        }

        // Runs whether or not the restore branch ran, so the initial row visibility always comes
        // from the lists' included flags. With defaults only, the SGD row is visible and every
        // debt row is hidden.
        showSelectedFinancialAssets(assetPoList);
        showSelectedDebt(debtPoList);
    }

    /**
     * Starts the asset list with one entry, built with the SGD deposit label, the value true and
     * the id 4. That id is the type code fillUpFields compares with po.id.
     */
    private void initializeEligibleFinancialPoList() {
        // The label must equal the sgd_deposit string, ignoring case, because
        // showSelectedFinancialAssets and createApplicationPO find this entry by its name, not by
        // its id.
        EligibleFinancialAccessPO po = new EligibleFinancialAccessPO(getString(R.string.sgd_deposit), true, 4);

        assetPoList = new ArrayList<EligibleFinancialAccessPO>();
        assetPoList.add(po);
    }


    /**
     * Six debt entries, each built with false and a type code from 9 to 14, so every debt row
     * starts hidden until fillUpFields or the selection screen includes it.
     */
    private void initializeEligibleDebtPoList() {
        EligibleFinancialAccessPO po = new EligibleFinancialAccessPO(getString(R.string.over_draft), false, 10);
        EligibleFinancialAccessPO po1 = new EligibleFinancialAccessPO(getString(R.string.revolving_facilities), false, 11);
        EligibleFinancialAccessPO po2 = new EligibleFinancialAccessPO(getString(R.string.personal_loan), false, 12);
        EligibleFinancialAccessPO po3 = new EligibleFinancialAccessPO(getString(R.string.renovation_loan), false, 13);
        EligibleFinancialAccessPO po4 = new EligibleFinancialAccessPO(getString(R.string.education_loan), false, 14);
        EligibleFinancialAccessPO po5 = new EligibleFinancialAccessPO(getString(R.string.term_loan), false, 9);
        // List order is the order in which createApplicationPO appends debt records, so with this
        // list term loan records (type 9) come last.
        debtPoList = new ArrayList<>();
        debtPoList.add(po);
        debtPoList.add(po1);
        debtPoList.add(po2);
        debtPoList.add(po3);
        debtPoList.add(po4);
        debtPoList.add(po5);
    }

    /**
     * Handles three request codes. 7 and 8 replace the asset or debt selection with the list
     * returned by the selection screen. 15 passes IndicativeIPAActivity's result back to this
     * activity's caller and closes this screen. A cancel or a missing SELECTED_LIST keeps the
     * current list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK without data, or without the SELECTED_LIST extra, leaves assetPoList
        // untouched.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("SELECTED_LIST")) {
                    List<EligibleFinancialAccessPO> selectedLists = (List<EligibleFinancialAccessPO>) data.getSerializableExtra("SELECTED_LIST");
                    // The old list is discarded. Included flags and saved-record links now come
                    // only from the returned entries, so whatever the selection screen drops is no
                    // longer shown or sent.
                    assetPoList = new ArrayList<>();
                    assetPoList.addAll(selectedLists);
                    showSelectedFinancialAssets(assetPoList);

                }
            }
        } else if (requestCode == 8 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("SELECTED_LIST")) {
                    List<EligibleFinancialAccessPO> selectedLists = (List<EligibleFinancialAccessPO>) data.getSerializableExtra("SELECTED_LIST");
                    // Same replacement for debts. The amounts typed into the fields stay, but rows
                    // whose entries are no longer included are hidden and left out of the next
                    // save.
                    debtPoList = new ArrayList<>();
                    debtPoList.addAll(selectedLists);
                    showSelectedDebt(debtPoList);
                }
            }
        } else if (requestCode == 15 && resultCode == RESULT_OK) {
            // Forwards the next screen's result data unchanged, so the caller of this activity
            // receives what IndicativeIPAActivity returned.
            setResult(RESULT_OK, data);
            onBackPressed();
        }
        // Called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies the asset list to the screen. Only the entry whose name matches the SGD deposit
     * label, ignoring case, is examined. It shows or hides the SGD row and the section stars, and
     * refills the fields from any linked records. The container itself is always made visible.
     */
    private void showSelectedFinancialAssets(List<EligibleFinancialAccessPO> selectedLists) {
        for (EligibleFinancialAccessPO po : selectedLists) {
            // Entries with any other label are ignored here, so their rows keep whatever
            // visibility the layout or createApplicationPO last gave them.
            if (po.name.equalsIgnoreCase(getString(R.string.sgd_deposit))) {
                View v = viewGroupFinancialAssets.findViewById(R.id.sgdDepositLayout);
                // The star label follows the SGD entry alone: included shows it and not included
                // hides it.
                if (po.included) {
                    textViewFinancialAssetsStars.setVisibility(View.VISIBLE);
                    v.setVisibility(View.VISIBLE);
                    // Refills from the linked record, so amounts restored by fillUpFields survive
                    // a round trip through the selection screen as long as the returned entry
                    // still carries the link. Without a link, the field keeps its current text.
                    if (po.B1financialInfoPO != null) {
                        editTextSGDDeposit_B1.setText(String.valueOf(po.B1financialInfoPO.amount));
                        chkSGDDeposit_B1.setChecked(po.B1financialInfoPO.pledgedInd);
                    }
                    if (po.B2financialInfoPO != null) {
                        editTextSGDDeposit_B2.setText(String.valueOf(po.B2financialInfoPO.amount));
                        chkSGDDeposit_B2.setChecked(po.B2financialInfoPO.pledgedInd);
                    }
                } else {
                    // Hiding the row also stops createApplicationPO from sending SGD amounts,
                    // because it requires the row to be visible as well as included.
                    v.setVisibility(View.GONE);
                    textViewFinancialAssetsStars.setVisibility(View.GONE);
                }
            }
        }
        // Shown unconditionally, even when no asset entry is included.
        viewGroupFinancialAssets.setVisibility(View.VISIBLE);

    }

    /**
     * Applies the debt list to the rows. Each known label shows its row when included and hides it
     * otherwise, and the stars appear if at least one known entry is included. Field values are
     * not touched here: they come from fillUpFields or from typing.
     */
    private void showSelectedDebt(List<EligibleFinancialAccessPO> selectedLists) {
        if (viewGroupOtherEligibleDebt != null) {
            // Reset first, so the stars stay hidden unless the loop finds an included entry. For
            // example, a list with only personal loan included shows the stars and only that row.
            textViewEligibleDebtStars.setVisibility(View.GONE);
            // Entries are matched by label, ignoring case. A label that matches no branch changes
            // nothing.
            for (EligibleFinancialAccessPO po : selectedLists) {
                if (po.name.equalsIgnoreCase(getString(R.string.term_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.term_loan_layout);
                    // Only a row's visibility changes, so hiding a row keeps its typed amount. The
                    // amount is sent again once the entry is included again.
                    if (po.included) {
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }

                } else if (po.name.equalsIgnoreCase(getString(R.string.over_draft))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.overdraft_layout);
                    if (po.included) {
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.revolving_facilities))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.revolving_facilities_layout);
                    if (po.included) {
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.personal_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.personal_loan_layout);
                    if (po.included) {
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.renovation_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.renovation_loan_layout);
                    if (po.included) {
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.education_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.education_loan_layout);
                    if (po.included) {
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }

            }
        }
        viewGroupOtherEligibleDebt.setVisibility(View.VISIBLE);
    }


    /**
     * Sends the whole form as one addUpdateMortgageApplication request and handles the reply.
     * exist=true returns the server's ApplicationPO to the caller and finishes. exist=false opens
     * IndicativeIPAActivity with that result and request code 15, whose OK result onActivityResult
     * passes back.
     */
    private void addUpdateMortgageApplication(final boolean exist) {
        Map<String, String> params = new HashMap<String, String>();
        // The action name and the three form parameters are what the server endpoint receives, so
        // renaming any key changes the request.
        params.put("action", "addUpdateMortgageApplication");
        // createApplicationPO also updates currentApplicationPO in place, so the local copy holds
        // the edited values even if this request fails.
        ApplicationPO applicationPO = createApplicationPO();
        // Gson serialises the object's fields by their Java names, so renaming a field in
        // ApplicationPO or ApplicantPO changes the JSON the server receives.
        params.put("application", new Gson().toJson(applicationPO));
        // Always false from this screen.
        params.put("isSubmission", String.valueOf(false));
        // The URL is the configured base URL plus a fixed path. The "result" argument matches the
        // key the handler below reads.
        new SimpleRequestResponseTask(IndicativeIPACalculatorActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // A response without a result key does nothing: the screen stays open and no
                // result is set.
                if (response.has("result")) {
                    Type type = new TypeToken<ApplicationPO>() {
                    }.getType();
                    // Deserialised with a TypeToken into a new ApplicationPO. currentApplicationPO
                    // is not replaced by the server's copy.
                    ApplicationPO result = new Gson().fromJson(response.getString("result"), type);
                    System.out.print("%%%%%%%%%" + response.toString());
                    // exist is the flag passed by the button: true for Save-and-close, false for
                    // Next.
                    if (exist) {
                        Intent intent = new Intent();
                        intent.putExtra("APPLICATION_PO", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Passes the portfolio, consents and item on together with the server's
                        // version of the application.
                        Intent intent = new Intent(IndicativeIPACalculatorActivity.this, IndicativeIPAActivity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("APPLICATION_PO", result);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        // Request code 15 lets onActivityResult forward the next screen's OK
                        // result and close this one.
                        startActivityForResult(intent, 15);
                    }
                }
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Turns the form into currentApplicationPO. It picks or creates the main and co-applicant
     * objects, builds one financialInfo list for each from the non-empty fields, then decides
     * which applicants stay in the list. Records are appended in this order: annual, monthly,
     * bonus, other income, car, housing, credit card, then the assets and debts in list order.
     */
    private ApplicationPO createApplicationPO() {
        ApplicantPO meApplicantPO = null;
        ApplicantPO coApplicantPO = null;
        // An existing application keeps its applicant objects, so any fields of those objects that
        // this method does not set go back to the server unchanged.
        if (currentApplicationPO != null) {
            if (currentApplicationPO.applicants != null) {
            // The last applicant flagged main becomes meApplicantPO, and the last unflagged one
            // becomes coApplicantPO.
            for (ApplicantPO po : currentApplicationPO.applicants) {
                if (po.mainApplicantInd) {
                    meApplicantPO = po;
                } else {
                    coApplicantPO = po;
                }
            }
            // When no applicant is flagged main, the first one in the list becomes the main
            // applicant.
            boolean isMainApplicant = false;
            for (ApplicantPO po : currentApplicationPO.applicants) {
                if (po.mainApplicantInd) {
                    isMainApplicant = true;
                }
            }
            // Taking the first element replaces any main applicant chosen in the loop above. That
            // can only happen here because no applicant carries the flag.
            if (!isMainApplicant) {
                for (ApplicantPO po : currentApplicationPO.applicants) {
                    meApplicantPO = po;
                    break;
                }
            }
            }
        } else {
            // First save with no application from the intent. A new application and two new
            // applicants are created, and the application is kept in the field for later saves.
            currentApplicationPO = new ApplicationPO();
            meApplicantPO = new ApplicantPO();
            coApplicantPO = new ApplicantPO();
            meApplicantPO.mainApplicantInd = true;
        }

        // Anything other than the private segment, including no selection, is saved as 2.
        if (sgPurchasePropertyType.getCheckedRadioButtonId() == R.id.rdoPrivate) {
            currentApplicationPO.purchasePropertyType = 1;
        } else {
            currentApplicationPO.purchasePropertyType = 2;
        }
        // List A receives every B1 field and list B every B2 field. The lists later replace each
        // applicant's financialInfo completely, so records for fields left empty are dropped.
        List<ApplicantFinancialInfoPO> applicantAFinancialInfos = new ArrayList<>();
        List<ApplicantFinancialInfoPO> applicantBFinancialInfos = new ArrayList<>();
        // Each field follows the same steps: strip commas, skip it when empty so no zero record is
        // sent, otherwise parse with Double.parseDouble. For example, "85,000" becomes "85000" and
        // then a type 19 record of 85000.0.
        String annualIncome = editTextAnnualIncomeB1.getText().toString();
        annualIncome = NumberTextWatcherForThousand.trimCommaOfString(annualIncome);
        if (!StringUtil.isNullOrEmpty(annualIncome)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 19;
            po.amount = StringUtil.isNullOrEmpty(annualIncome) ? 0 : Double.parseDouble(annualIncome);
            applicantAFinancialInfos.add(po);
        }
        annualIncome = editTextAnnualIncomeB2.getText().toString();
        annualIncome = NumberTextWatcherForThousand.trimCommaOfString(annualIncome);
        if (!StringUtil.isNullOrEmpty(annualIncome)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 19;
            po.amount = StringUtil.isNullOrEmpty(annualIncome) ? 0 : Double.parseDouble(annualIncome);
            applicantBFinancialInfos.add(po);
        }

        // Monthly salary is type 1 for both borrowers. The two lists stay separate, so the same
        // type may appear once in each.
        String fixMonthlyIncomeA = editTextFixedMonthlySalaryB1.getText().toString();
        fixMonthlyIncomeA = NumberTextWatcherForThousand.trimCommaOfString(fixMonthlyIncomeA);
        if (!StringUtil.isNullOrEmpty(fixMonthlyIncomeA)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 1;
            po.amount = StringUtil.isNullOrEmpty(fixMonthlyIncomeA) ? 0 : Double.parseDouble(fixMonthlyIncomeA);
            applicantAFinancialInfos.add(po);
        }
        String fixMonthlyIncomeB1 = EditTextFixedMonthlySalaryB2.getText().toString();
        fixMonthlyIncomeB1 = NumberTextWatcherForThousand.trimCommaOfString(fixMonthlyIncomeB1);
        if (!StringUtil.isNullOrEmpty(fixMonthlyIncomeB1)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 1;
            po.amount = StringUtil.isNullOrEmpty(fixMonthlyIncomeB1) ? 0 : Double.parseDouble(fixMonthlyIncomeB1);
            applicantBFinancialInfos.add(po);
        }
        String bonusB1 = editTextBonusB1.getText().toString();
        bonusB1 = NumberTextWatcherForThousand.trimCommaOfString(bonusB1);
        if (!StringUtil.isNullOrEmpty(bonusB1)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 3;
            po.amount = StringUtil.isNullOrEmpty(bonusB1) ? 0 : Double.parseDouble(bonusB1);
            applicantAFinancialInfos.add(po);
        }
        String bonusB2 = editTextBonusB2.getText().toString();
        bonusB2 = NumberTextWatcherForThousand.trimCommaOfString(bonusB2);
        if (!StringUtil.isNullOrEmpty(bonusB2)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 3;
            po.amount = StringUtil.isNullOrEmpty(bonusB2) ? 0 : Double.parseDouble(bonusB2);
            applicantBFinancialInfos.add(po);
        }

        String otherIncomeB1 = editTextIncomeFromOtherB1.getText().toString();
        otherIncomeB1 = NumberTextWatcherForThousand.trimCommaOfString(otherIncomeB1);
        if (!StringUtil.isNullOrEmpty(otherIncomeB1)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 2;
            po.amount = StringUtil.isNullOrEmpty(otherIncomeB1) ? 0 : Double.parseDouble(otherIncomeB1);
            applicantAFinancialInfos.add(po);
        }
        String otherIncomeB2 = editTextIncomeFromOtherB2.getText().toString();
        otherIncomeB2 = NumberTextWatcherForThousand.trimCommaOfString(otherIncomeB2);
        if (!StringUtil.isNullOrEmpty(otherIncomeB2)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 2;
            po.amount = StringUtil.isNullOrEmpty(otherIncomeB2) ? 0 : Double.parseDouble(otherIncomeB2);
            applicantBFinancialInfos.add(po);
        }

        // Car loan (type 6) explicitly sets pledgedInd false. Housing installment also clears
        // guarantorInd, while the other commitment records keep the ApplicantFinancialInfoPO
        // defaults.
        String carLoan_B1 = editTextCarLoanB1.getText().toString().toString();
        carLoan_B1 = NumberTextWatcherForThousand.trimCommaOfString(carLoan_B1);
        if (!StringUtil.isNullOrEmpty(carLoan_B1)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 6;
            po.amount = StringUtil.isNullOrEmpty(carLoan_B1) ? 0 : Double.parseDouble(carLoan_B1);
            po.pledgedInd = false;
            applicantAFinancialInfos.add(po);
        }
        String carLoan_B2 = editTextCarLoanB2.getText().toString().toString();
        carLoan_B2 = NumberTextWatcherForThousand.trimCommaOfString(carLoan_B2);
        if (!StringUtil.isNullOrEmpty(carLoan_B2)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.amount = StringUtil.isNullOrEmpty(carLoan_B2) ? 0 : Double.parseDouble(carLoan_B2);
            po.pledgedInd = false;
            po.type = 6;
            applicantBFinancialInfos.add(po);
        }

        // Housing installments are type 8, which fillUpFields maps back to the housing fields.
        String housingLoanIns_B1 = editTextHousingLoanInstallmentB1.getText().toString();
        housingLoanIns_B1 = NumberTextWatcherForThousand.trimCommaOfString(housingLoanIns_B1);
        if (!StringUtil.isNullOrEmpty(housingLoanIns_B1)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.amount = StringUtil.isNullOrEmpty(housingLoanIns_B1) ? 0 : Double.parseDouble(housingLoanIns_B1);
            po.type = 8;
            po.pledgedInd = false;
            po.guarantorInd = false;
            applicantAFinancialInfos.add(po);
        }
        String housingLoanIns_B1_ = editTextHousingLoanInstallmentB2.getText().toString();
        housingLoanIns_B1_ = NumberTextWatcherForThousand.trimCommaOfString(housingLoanIns_B1_);
        if (!StringUtil.isNullOrEmpty(housingLoanIns_B1_)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 8;
            po.amount = StringUtil.isNullOrEmpty(housingLoanIns_B1_) ? 0 : Double.parseDouble(housingLoanIns_B1_);
            po.pledgedInd = false;
            po.guarantorInd = false;
            applicantBFinancialInfos.add(po);
        }

        // Credit card minimum repayment is type 7 and sets no flags.
        String creditCardRepay_B1 = editTextCreditCardRepayB1.getText().toString();
        creditCardRepay_B1 = NumberTextWatcherForThousand.trimCommaOfString(creditCardRepay_B1);
        if (!StringUtil.isNullOrEmpty(creditCardRepay_B1)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 7;
            po.amount = StringUtil.isNullOrEmpty(creditCardRepay_B1) ? 0 : Double.parseDouble(creditCardRepay_B1);
            applicantAFinancialInfos.add(po);
        }
        String creditCardRepay_B2 = editTextCreditCardRepayB2.getText().toString();
        creditCardRepay_B2 = NumberTextWatcherForThousand.trimCommaOfString(creditCardRepay_B2);
        if (!StringUtil.isNullOrEmpty(creditCardRepay_B2)) {
            ApplicantFinancialInfoPO po = new ApplicantFinancialInfoPO();
            po.type = 7;
            po.amount = StringUtil.isNullOrEmpty(creditCardRepay_B2) ? 0 : Double.parseDouble(creditCardRepay_B2);
            applicantBFinancialInfos.add(po);
        }




        // Asset records are sent only for entries in assetPoList whose label matches a known row.
        // The SGD row also requires that row to be visible. The other asset rows are hidden when
        // their entry is not included.
        if (viewGroupFinancialAssets != null) {
            for (EligibleFinancialAccessPO po : assetPoList) {
                // Entries are matched by display label, ignoring case, so a list returned by the
                // selection screen must carry labels equal to these string resources.
                if (po.name.equalsIgnoreCase(getString(R.string.sgd_deposit))) {
                    View v = viewGroupFinancialAssets.findViewById(R.id.sgdDepositLayout);
                    // SGD is the only asset that also checks the row's visibility, so an SGD entry
                    // that is included but hidden sends nothing.
                    if (po.included && v.getVisibility() == View.VISIBLE) {
                        // Looked up inside the row, so these resolve to the same widgets as
                        // editTextSGDDeposit_B1 and chkSGDDeposit_B1 bound in setViews.
                        EditText sgd_b1 = (EditText) v.findViewById(R.id.editTextSGDDepositB1);
                        CheckBox chkB1 = (CheckBox) v.findViewById(R.id.chkPSGDDepositB1);
                        String sgdStr = sgd_b1.getText().toString().toString();
                        sgdStr = NumberTextWatcherForThousand.trimCommaOfString(sgdStr);
                        if (!StringUtil.isNullOrEmpty(sgdStr)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 4;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr) ? 0 : Double.parseDouble(sgdStr);
                            financialInfoPO.pledgedInd = chkB1.isChecked();
                            applicantAFinancialInfos.add(financialInfoPO);
                        }

                        EditText sgd_b2 = (EditText) v.findViewById(R.id.editTextSGDDepositB2);
                        CheckBox chkB2 = (CheckBox) v.findViewById(R.id.chkPSGDDepositB2);
                        String sgdStr2 = sgd_b2.getText().toString().toString();
                        sgdStr2 = NumberTextWatcherForThousand.trimCommaOfString(sgdStr2);
                        if (!StringUtil.isNullOrEmpty(sgdStr2)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 4;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr2) ? 0 : Double.parseDouble(sgdStr2);
                            financialInfoPO.pledgedInd = chkB2.isChecked();
                            applicantBFinancialInfos.add(financialInfoPO);
                        }

                    }

                } else if (po.name.equalsIgnoreCase(getString(R.string.foreign_currency_deposits))) {
                    // Foreign currency deposits use type 15. This branch neither hides the row
                    // when the entry is not included nor checks whether the row is visible.
                    View v = viewGroupFinancialAssets.findViewById(R.id.foreign_currency_deposit_layout);
                    // Only the included flag gates this row. The amount is sent even if the row is
                    // currently hidden on screen.
                    if (po.included) {
                        EditText sgd_b1 = (EditText) v.findViewById(R.id.editTextForeignCDepositB1);
                        CheckBox chkB1 = (CheckBox) v.findViewById(R.id.chkForeignCDepoistB1);
                        String sgdStr = sgd_b1.getText().toString();
                        sgdStr = NumberTextWatcherForThousand.trimCommaOfString(sgdStr);
                        if (!StringUtil.isNullOrEmpty(sgdStr)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 15;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr) ? 0 : Double.parseDouble(sgdStr);
                            financialInfoPO.pledgedInd = chkB1.isChecked();
                            applicantAFinancialInfos.add(financialInfoPO);
                        }

                        EditText sgd_b2 = (EditText) v.findViewById(R.id.editForeignCDepositB2);
                        CheckBox chkB2 = (CheckBox) v.findViewById(R.id.chkForeignCDepoistB2);
                        String sgdStr2 = sgd_b2.getText().toString();
                        sgdStr2 = NumberTextWatcherForThousand.trimCommaOfString(sgdStr2);
                        if (!StringUtil.isNullOrEmpty(sgdStr2)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 15;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr2) ? 0 : Double.parseDouble(sgdStr2);
                            financialInfoPO.pledgedInd = chkB2.isChecked();
                            applicantBFinancialInfos.add(financialInfoPO);
                        }

                    }

                }else if (po.name.equalsIgnoreCase(getString(R.string.structured_deposits))) {
                    // Structured deposits use type 16. Collective investment is 5, business trust
                    // 17 and gold 18, and each of those branches is built the same way.
                    View v = viewGroupFinancialAssets.findViewById(R.id.structured_deposit_layout);
                    if (po.included) {
                        EditText sgd_b1 = (EditText) v.findViewById(R.id.editTextStructureDepositB1);
                        CheckBox chkB1 = (CheckBox) v.findViewById(R.id.chkStructuredDB1);


                        String sgdStr = sgd_b1.getText().toString();
                        sgdStr = NumberTextWatcherForThousand.trimCommaOfString(sgdStr);
                        if (!StringUtil.isNullOrEmpty(sgdStr)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 16;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr) ? 0 : Double.parseDouble(sgdStr);
                            financialInfoPO.pledgedInd = chkB1.isChecked();
                            applicantAFinancialInfos.add(financialInfoPO);
                        }

                        EditText sgd_b2 = (EditText) v.findViewById(R.id.editTextStructuredDB2);
                        CheckBox chkB2 = (CheckBox) v.findViewById(R.id.chkStructuredDB2);
                        String sgdStr2 = sgd_b2.getText().toString();
                        sgdStr2 = NumberTextWatcherForThousand.trimCommaOfString(sgdStr2);
                        if (!StringUtil.isNullOrEmpty(sgdStr2)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 16;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr2) ? 0 : Double.parseDouble(sgdStr2);
                            financialInfoPO.pledgedInd = chkB2.isChecked();
                            applicantBFinancialInfos.add(financialInfoPO);
                        }

                    } else {
                        // Not-included assets are hidden here as a side effect of saving, so the
                        // screen matches what was sent.
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.collective_investment))) {
                    View v = viewGroupFinancialAssets.findViewById(R.id.collective_investment_layout);
                    if (po.included) {
                        EditText sgd_b1 = (EditText) v.findViewById(R.id.editTextCollectiveInvestmentB1);
                        CheckBox chkB1 = (CheckBox) v.findViewById(R.id.chkCollectiveInvestmentB1);
                        String sgdStr = sgd_b1.getText().toString();
                        sgdStr = NumberTextWatcherForThousand.trimCommaOfString(sgdStr);
                        if (!StringUtil.isNullOrEmpty(sgdStr)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 5;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr) ? 0 : Double.parseDouble(sgdStr);
                            financialInfoPO.pledgedInd = chkB1.isChecked();
                            applicantAFinancialInfos.add(financialInfoPO);
                        }

                        EditText sgd_b2 = (EditText) v.findViewById(R.id.editTextCollectiveInvestmentB2);
                        CheckBox chkB2 = (CheckBox) v.findViewById(R.id.chkCollectiveInvestmentB2);
                        String sgdStr2 = sgd_b2.getText().toString();
                        sgdStr2 = NumberTextWatcherForThousand.trimCommaOfString(sgdStr2);
                        if (!StringUtil.isNullOrEmpty(sgdStr2)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 5;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr2) ? 0 : Double.parseDouble(sgdStr2);
                            financialInfoPO.pledgedInd = chkB2.isChecked();
                            applicantBFinancialInfos.add(financialInfoPO);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }

                }  else if (po.name.equalsIgnoreCase(getString(R.string.business_trust_and_debenture))) {
                    View v = viewGroupFinancialAssets.findViewById(R.id.bi_trust_and_debenture_layout);
                    if (po.included) {
                        EditText sgd_b1 = (EditText) v.findViewById(R.id.editTextBusinessTrustB1);
                        CheckBox chkB1 = (CheckBox) v.findViewById(R.id.chkBusinessTrustB1);
                        String sgdStr = sgd_b1.getText().toString();
                        sgdStr = NumberTextWatcherForThousand.trimCommaOfString(sgdStr);
                        if (!StringUtil.isNullOrEmpty(sgdStr)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 17;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr) ? 0 : Double.parseDouble(sgdStr);
                            financialInfoPO.pledgedInd = chkB1.isChecked();
                            applicantAFinancialInfos.add(financialInfoPO);
                        }

                        EditText sgd_b2 = (EditText) v.findViewById(R.id.editTextBusinessTrustB2);
                        CheckBox chkB2 = (CheckBox) v.findViewById(R.id.chkBusinessTrustB2);

                        String sgdStr2 = sgd_b2.getText().toString();
                        sgdStr2 = NumberTextWatcherForThousand.trimCommaOfString(sgdStr2);
                        if (!StringUtil.isNullOrEmpty(sgdStr2)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 17;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr2) ? 0 : Double.parseDouble(sgdStr2);
                            financialInfoPO.pledgedInd = chkB2.isChecked();
                            applicantBFinancialInfos.add(financialInfoPO);
                        }

                    }else {
                        v.setVisibility(View.GONE);
                    }

                } else if (po.name.equalsIgnoreCase(getString(R.string.cold_in_sgd_terms))) {
                    View v = viewGroupFinancialAssets.findViewById(R.id.gold_in_sgd_terms_layout);
                    if (po.included) {
                        EditText sgd_b1 = (EditText) v.findViewById(R.id.editTextGoldInSGDB1);
                        CheckBox chkB1 = (CheckBox) v.findViewById(R.id.chkGoldInSGDB1);
                        String sgdStr = sgd_b1.getText().toString();
                        sgdStr = NumberTextWatcherForThousand.trimCommaOfString(sgdStr);
                        if (!StringUtil.isNullOrEmpty(sgdStr)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 18;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr) ? 0 : Double.parseDouble(sgdStr);
                            financialInfoPO.pledgedInd = chkB1.isChecked();
                            applicantAFinancialInfos.add(financialInfoPO);
                        }

                        EditText sgd_b2 = (EditText) v.findViewById(R.id.editTextGoldInSGDB2);
                        CheckBox chkB2 = (CheckBox) v.findViewById(R.id.chkGoldInSGDB2);
                        String sgdStr2 = sgd_b2.getText().toString();
                        sgdStr2 = NumberTextWatcherForThousand.trimCommaOfString(sgdStr2);
                        if (!StringUtil.isNullOrEmpty(sgdStr2)) {
                            ApplicantFinancialInfoPO financialInfoPO = new ApplicantFinancialInfoPO();
                            financialInfoPO.type = 18;
                            financialInfoPO.amount = StringUtil.isNullOrEmpty(sgdStr2) ? 0 : Double.parseDouble(sgdStr2);
                            financialInfoPO.pledgedInd = chkB2.isChecked();
                            applicantBFinancialInfos.add(financialInfoPO);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }

                }

            }
        }
        // Debt rows are sent only for included entries, reading the fields bound in setViews.
        // guarantorInd comes from each row's checkbox, and rows for not-included entries are
        // hidden.
        if (viewGroupOtherEligibleDebt != null) {

            for (EligibleFinancialAccessPO po : debtPoList) {
                // Term loan (type 9) is the only debt branch that does not make its row visible
                // when included.
                if (po.name.equalsIgnoreCase(getString(R.string.term_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.term_loan_layout);
                    // Both borrowers are checked independently inside an included row, so one
                    // borrower can have the debt while the other does not.
                    if (po.included) {
                        String term_b1 = editTextTermLoan_D_B1.getText().toString();
                        term_b1 = NumberTextWatcherForThousand.trimCommaOfString(term_b1);
                        if (!StringUtil.isNullOrEmpty(term_b1)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 9;
                            po1.amount = StringUtil.isNullOrEmpty(term_b1) ? 0 : Double.parseDouble(term_b1);
                            po1.guarantorInd = chkTermLoan_D_B1.isChecked();
                            applicantAFinancialInfos.add(po1);
                        }
                        String term_b2 = getEditTextTermLoan_D_B2.getText().toString();
                        term_b2 = NumberTextWatcherForThousand.trimCommaOfString(term_b2);
                        if (!StringUtil.isNullOrEmpty(term_b2)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 9;
                            po1.amount = StringUtil.isNullOrEmpty(term_b2) ? 0 : Double.parseDouble(term_b2);
                            po1.guarantorInd = chkTermLoan_D_B2.isChecked();
                            applicantBFinancialInfos.add(po1);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }

                } else if (po.name.equalsIgnoreCase(getString(R.string.over_draft))) {
                    // Overdraft is type 10, revolving facilities 11, personal loan 12, renovation
                    // loan 13 and education loan 14. These are the same codes that fillUpFields
                    // maps back to the rows.
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.overdraft_layout);
                    if (po.included) {
                        // Included debt rows are made visible while saving, even if
                        // showSelectedDebt hid them.
                        v.setVisibility(View.VISIBLE);
                        String term_b1 = editTextOverDraft_D_B1.getText().toString();
                        term_b1 = NumberTextWatcherForThousand.trimCommaOfString(term_b1);
                        if (!StringUtil.isNullOrEmpty(term_b1)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 10;
                            po1.amount = StringUtil.isNullOrEmpty(term_b1) ? 0 : Double.parseDouble(term_b1);
                            po1.guarantorInd = chkOverDraft_D_B1.isChecked();
                            applicantAFinancialInfos.add(po1);
                        }
                        String term_b2 = getEditTextOverDraft_D_B2.getText().toString();
                        term_b2 = NumberTextWatcherForThousand.trimCommaOfString(term_b2);
                        if (!StringUtil.isNullOrEmpty(term_b2)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 10;
                            po1.amount = StringUtil.isNullOrEmpty(term_b2) ? 0 : Double.parseDouble(term_b2);
                            po1.guarantorInd = chkOverDraft_D_B2.isChecked();
                            applicantBFinancialInfos.add(po1);
                        }
                    } else {
                        // A row hidden here keeps its typed amount, and that amount is not part of
                        // this save.
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.revolving_facilities))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.revolving_facilities_layout);
                    if (po.included) {
                        v.setVisibility(View.VISIBLE);
                        String term_b1 = editTextRevoFacilities_D_B1.getText().toString();
                        term_b1 = NumberTextWatcherForThousand.trimCommaOfString(term_b1);
                        if (!StringUtil.isNullOrEmpty(term_b1)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 11;
                            po1.amount = StringUtil.isNullOrEmpty(term_b1) ? 0 : Double.parseDouble(term_b1);
                            po1.guarantorInd = chkRevoFac_D_B1.isChecked();
                            applicantAFinancialInfos.add(po1);
                        }
                        String term_b2 = getEditTextRevoFacilities_D_B2.getText().toString();
                        term_b2 = NumberTextWatcherForThousand.trimCommaOfString(term_b2);
                        if (!StringUtil.isNullOrEmpty(term_b2)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 11;
                            po1.amount = StringUtil.isNullOrEmpty(term_b2) ? 0 : Double.parseDouble(term_b2);
                            po1.guarantorInd = chkRevoFac_D_B2.isChecked();
                            applicantBFinancialInfos.add(po1);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.personal_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.personal_loan_layout);
                    if (po.included) {
                        v.setVisibility(View.VISIBLE);
                        String term_b1 = editTextPersonalLoan_B_D1.getText().toString();
                        term_b1 = NumberTextWatcherForThousand.trimCommaOfString(term_b1);
                        if (!StringUtil.isNullOrEmpty(term_b1)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 12;
                            po1.amount = StringUtil.isNullOrEmpty(term_b1) ? 0 : Double.parseDouble(term_b1);
                            po1.guarantorInd = chkPersonalLoan_D_B1.isChecked();
                            applicantAFinancialInfos.add(po1);
                        }
                        String term_b2 = getEditTextPersonalLoan_B_D2.getText().toString();
                        term_b2 = NumberTextWatcherForThousand.trimCommaOfString(term_b2);
                        if (!StringUtil.isNullOrEmpty(term_b2)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 12;
                            po1.amount = StringUtil.isNullOrEmpty(term_b2) ? 0 : Double.parseDouble(term_b2);
                            po1.guarantorInd = chkPersonalLoan_D_B2.isChecked();
                            applicantBFinancialInfos.add(po1);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.renovation_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.renovation_loan_layout);
                    if (po.included) {
                        v.setVisibility(View.VISIBLE);
                        String term_b1 = editTextRenovationLoan_B_B1.getText().toString();
                        term_b1 = NumberTextWatcherForThousand.trimCommaOfString(term_b1);
                        if (!StringUtil.isNullOrEmpty(term_b1)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 13;
                            po1.amount = StringUtil.isNullOrEmpty(term_b1) ? 0 : Double.parseDouble(term_b1);
                            po1.guarantorInd = chkRenovationLoan_D_B1.isChecked();
                            applicantAFinancialInfos.add(po1);
                        }
                        String term_b2 = getEditTextRenovationLoan_B_B2.getText().toString();
                        term_b2 = NumberTextWatcherForThousand.trimCommaOfString(term_b2);
                        if (!StringUtil.isNullOrEmpty(term_b2)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 13;
                            po1.amount = StringUtil.isNullOrEmpty(term_b2) ? 0 : Double.parseDouble(term_b2);
                            po1.guarantorInd = chkRenovationLoan_D_B2.isChecked();
                            applicantBFinancialInfos.add(po1);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }
                } else if (po.name.equalsIgnoreCase(getString(R.string.education_loan))) {
                    View v = viewGroupOtherEligibleDebt.findViewById(R.id.education_loan_layout);
                    if (po.included) {
                        v.setVisibility(View.VISIBLE);
                        String term_b1 = editTextEducation_D_B1.getText().toString();
                        term_b1 = NumberTextWatcherForThousand.trimCommaOfString(term_b1);
                        if (!StringUtil.isNullOrEmpty(term_b1)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 14;
                            po1.amount = StringUtil.isNullOrEmpty(term_b1) ? 0 : Double.parseDouble(term_b1);
                            po1.guarantorInd = chkEducation_D_B1.isChecked();
                            applicantAFinancialInfos.add(po1);
                        }
                        String term_b2 = editTextEducation_D_B2.getText().toString();
                        term_b2 = NumberTextWatcherForThousand.trimCommaOfString(term_b2);
                        if (!StringUtil.isNullOrEmpty(term_b2)) {
                            ApplicantFinancialInfoPO po1 = new ApplicantFinancialInfoPO();
                            po1.type = 14;
                            po1.amount = StringUtil.isNullOrEmpty(term_b2) ? 0 : Double.parseDouble(term_b2);
                            po1.guarantorInd = chkEducation_D_B2.isChecked();
                            applicantBFinancialInfos.add(po1);
                        }
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }
        System.out.println("application finalcial Size" + applicantAFinancialInfos.size() + " " + applicantBFinancialInfos.size());
        // Covers an existing application whose applicant list was null or had no main applicant,
        // so both objects exist before they are filled.
        if (meApplicantPO == null) {
            meApplicantPO = new ApplicantPO();
            meApplicantPO.mainApplicantInd = true;
        }
        if (coApplicantPO == null) {
            coApplicantPO = new ApplicantPO();
        }
        // The birthday text is stored exactly as displayed: a dd-MMM-yyyy date, or an empty string
        // after the picker's cancel button.
        meApplicantPO.dob = borrowerOneBirthday.getText().toString();
        meApplicantPO.financialInfo = applicantAFinancialInfos;
        // Forces the flag, so the applicant chosen as main is flagged when it goes to the server,
        // even if it was picked by position.
        meApplicantPO.mainApplicantInd = true;
        // Borrower 2 data always goes to coApplicantPO. Whether that object ends up in the list is
        // decided below.
        coApplicantPO.dob = borrowerTwoBirthday.getText().toString();
        coApplicantPO.financialInfo = applicantBFinancialInfos;
        // The list is rebuilt when none exists, or when borrower 2 has both a birthday and at
        // least one financial record. Otherwise the existing list stays, and it already contains
        // the objects updated above. For example, a second borrower with a dob but no amounts does
        // not trigger a rebuild.
        if (currentApplicationPO.applicants == null || (!StringUtil.isNullOrEmpty(coApplicantPO.dob) && coApplicantPO.financialInfo.size() > 0)) {
            currentApplicationPO.applicants = new ArrayList<>();
            currentApplicationPO.applicants.add(meApplicantPO);
            if (!StringUtil.isNullOrEmpty(coApplicantPO.dob) && coApplicantPO.financialInfo.size() > 0) {
                currentApplicationPO.applicants.add(coApplicantPO);
            }
        }
        // An existing but empty list is filled the same way as a rebuilt one.
        if (currentApplicationPO.applicants.size() == 0) {
            currentApplicationPO.applicants.add(meApplicantPO);
            if (!StringUtil.isNullOrEmpty(coApplicantPO.dob) && coApplicantPO.financialInfo.size() > 0) {
                currentApplicationPO.applicants.add(coApplicantPO);
            }
        }

        // Removes applicants whose dob is empty, but only while the co-applicant has no financial
        // records. For example, when borrower 2's birthday and every B2 field are cleared on an
        // existing two-applicant application, the co-applicant is removed and borrower 1, whose
        // birthday is required, stays.
        Iterator<ApplicantPO> applicantIterator = currentApplicationPO.applicants.iterator();
        while (applicantIterator.hasNext()) {
            ApplicantPO po = applicantIterator.next();
            // The removal test reads coApplicantPO's record count for every applicant it checks,
            // not each applicant's own count.
            if (StringUtil.isNullOrEmpty(po.dob) && coApplicantPO.financialInfo.size() <= 0) {
                applicantIterator.remove();
            }
        }

        System.out.println("currentApplicationPO.applicants " + currentApplicationPO.applicants.size());

        // Set to 3 on every save, overwriting any value that came with the application.
        currentApplicationPO.applicationType = 3;
        // Only the first consent is used. Its id and portfolioItemPO's id are copied only when the
        // consent list is non-empty, and other saves leave both ids unchanged.
        if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
            ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
            currentApplicationPO.clientPortfolioConsentId = portfolioConsentPO.id;
            // Reads portfolioItemPO without a null check, so callers that pass consents must also
            // pass portfolioItems.
            currentApplicationPO.clientPortfolioItemId = portfolioItemPO.id;
        }

        // Returns the field itself, not a copy, so the caller and later saves all see the same
        // changed object.
        return currentApplicationPO;
    }


    /**
     * Builds one date picker for each borrower, limited to ages 21 to 65 relative to now. Both
     * pickers open on the latest allowed date until onClick moves them to an existing birthday.
     * Cancel clears the borrower's birthday text.
     */
    private void setDateTimeField() {
        // Both views route to this activity's onClick, which compares the clicked view to decide
        // which picker to open.
        borrowerOneBirthday.setOnClickListener(this);
        borrowerTwoBirthday.setOnClickListener(this);

        // Only the year is shifted, so the month, day and time of the bounds are those of the
        // moment this method runs. For a current date of 10 March in year Y, the allowed range is
        // 10 March Y-65 to 10 March Y-21.
        Calendar maxDate = Calendar.getInstance();

        // The latest selectable birth date. Anyone born after it is under 21 and cannot be chosen.
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 21);


        Calendar minDate = Calendar.getInstance();
        // The earliest selectable birth date, which limits borrowers to at most 65.
        minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 65);

        // Opens on the maximum date, the youngest allowed age, when no birthday has been set.
        datePickerB1 = new DatePickerDialog(this, R.style.CustomDatePickerStyle, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based, which matches Calendar.set. The time of day is
                // kept from now, but the formatter drops it.
                newDate.set(year, monthOfYear, dayOfMonth);
                // The formatted text becomes both the displayed value and the dob that
                // createApplicationPO sends.
                borrowerOneBirthday.setText(dateFormatter.format(newDate.getTime()));
            }
        }, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
        // Limits are set on the inner DatePicker, so out-of-range dates cannot be selected at all.
        datePickerB1.getDatePicker().setMinDate(minDate.getTimeInMillis());
        datePickerB1.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        // The custom negative button both dismisses and clears the birthday, so cancelling removes
        // an existing date instead of just closing the picker. For borrower 1, checkRequiredFields
        // then blocks saving.
        datePickerB1.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is registered only for the negative button, so this check always
                // passes. It keeps the clearing tied to cancel.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    borrowerOneBirthday.setText("");
                }
            }
        });

        // Built the same way for borrower 2. Setting the button before the date limits makes no
        // difference, because both are configured before the dialog is shown.
        datePickerB2 = new DatePickerDialog(this, R.style.CustomDatePickerStyle, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                borrowerTwoBirthday.setText(dateFormatter.format(newDate.getTime()));
            }
        }, maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
        // Clearing borrower 2's birthday allows createApplicationPO to leave the co-applicant out,
        // depending on the rules near its end.
        datePickerB2.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    borrowerTwoBirthday.setText("");
                }
            }
        });
        // The same 21-to-65 range as borrower 1, taken from the same two Calendar bounds.
        datePickerB2.getDatePicker().setMinDate(minDate.getTimeInMillis());
        datePickerB2.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }


    /**
     * Opens the picker for the tapped birthday view. It first moves the picker to the date already
     * shown, so reopening starts from the current value instead of the picker's last position.
     */
    @Override
    public void onClick(View view) {
        // Identity comparison works because setDateTimeField registered exactly these two view
        // instances.
        if (view == borrowerOneBirthday) {


            // An empty field skips the move, so the picker keeps its previous date, which on first
            // open is the maximum date.
            if (!StringUtil.isNullOrEmpty(borrowerOneBirthday.getText().toString())) {
                Calendar prevName = Calendar.getInstance();
                try {
                    // Parsing uses the same formatter that wrote the text, so any value chosen in
                    // this screen parses back. Restored dob strings in another format throw
                    // ParseException.
                    prevName.setTime(dateFormatter.
                            parse(borrowerOneBirthday.getText().toString().trim()));
                    // updateDate takes a zero-based month, which is what Calendar.MONTH returns.
                    datePickerB1.getDatePicker().updateDate(prevName.get(Calendar.YEAR),
                            prevName.get(Calendar.MONTH),
                            prevName.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    // A failed parse is only printed, and the picker still opens on its previous
                    // date.
                    e.printStackTrace();
                }
            }
            // Shown in every case, whether or not the existing text could be parsed.
            datePickerB1.show();
        } else if (view == borrowerTwoBirthday) {
            // Same flow for borrower 2, using datePickerB2 and its own text.
            if (!StringUtil.isNullOrEmpty(borrowerTwoBirthday.getText().toString())) {
                Calendar prevName = Calendar.getInstance();
                try {
                    prevName.setTime(dateFormatter.
                            parse(borrowerTwoBirthday.getText().toString().trim()));
                    datePickerB2.getDatePicker().updateDate(prevName.get(Calendar.YEAR),
                            prevName.get(Calendar.MONTH),
                            prevName.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Opens borrower 2's picker after any restore attempt.
            datePickerB2.show();
        }

    }
}
