package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.UnderlinedTextView;
import sg.eldaza.mobile.domain.ApplicationClosingPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.TitleDeedPO;

public class Mortgage_Financing_Activity extends BaseActivity {
    /**
     * The view pager's own id serves as this key.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    private static final int VIEW_RATE = 10;
    private static final int VIEW_BANKRUPTCY_CHECK = 111;
    static private int MORTGAGE_ANALYSIS = 1,
                       IPA = 2,
                       LOAN_APPLICATION = 3;

    static private int PRE_APPROVAL_LOAN = 0,
                       REQUEST_MORTGAGE_ANALYSIS = 6,
                       REQUEST_IPA = 7,
                       REQUEST_LOAN_APPLICATION = 8,
                       REQUEST_CONSENT_FORM = 9,
                       REQUEST_APPLICATION_PROCESS_LO = 5,
                       REQUEST_APPLICATION_PROCESS_MORTGAGE_ANALYSIS = 11,
                       REQUEST_APPLICATION_PROCESS_IPA = 10121,
                       REQUEST_VALUATION_IPA = 13,
                       EDIT_PROPERTY_ADDRESS = 10,
                       MORTGAGE_ANALYSIS_REQUEST = 1212,
                        REQUEST_VALUATION_LO = 14,
                        REQUEST_VALUATION_MORTGAGE = 15;

    private final List<View> pages = new ArrayList<>();

    /**
     * Starts at -1, below every valid page index, which runs from 0 upward.
     */
    private int currentPage = -1;
    private CustomViewPager viewPagerPages;

    ClientPortfolioPO clientPortfolioPO;
    TextView textViewClientFolderName,textViewErrorMessage;

    private LinearLayout layoutMortgage,layoutPreApproval,layoutMNAS,layoutIPAStatus,layoutHomeClosing,layoutMortgageRate,
                            bgFullRecommended, bgIPA, bgFullRecommendedBankLoan, bgBankLoan,layoutIPAPendingDocs;
    private UnderlinedTextView doItLaterMNA;
    private ImageView lockIconMNA, lockIcon, crossImageLockFinancing,
                        imageViewInfo;
    private TextView bankerName, clientName;
    private Button btnViewReport, btnBanker, btnIPA, btnLO,
                btnPropertyAddress,btnIPAPendingDocs, skipButton,btnIPADetail,
                    btnSubmit,btnSendToClient,btnHomeClosing,btnSkip,btnSkipBankLoan,btnViewBankruptcyDetail_ipa, btnViewSrxValuationDetail_ipa,
                    btnViewBankruptcyDetail_Lo,btnSrxVal, btnViewSrxValuationDetail_Lo;
    Button btnMortgageAnalysis, btnSignContestForm;
    private ImageView btnDownloadIndicativeIPACert;
    private TextView btnViewContactBanker;
    private TextView  purchaser_amount, vendor_amount, lastUpdated, loanStatusText,
                        mortgageNeedsAnalysisDesc, mortgageNeedsAnalysis,  mortgageAnalysisStatus,home_closing_report_status,
                        propertyAddressStatus,ipaPendingDocs, ipaStatusText, preApprovalLoan, preApprovalLoanDesc,textViewPercentageIndicativeIPACalculator,
                        ipa_textViewIPAApplicationStatus,ipa_textViewBankerValue,ipa_textViewCreditReportValue,ipa_textViewIPABankruptcyValue,
                        ipa_textViewLeaveFromTo,ipa_textViewOnLeave,ipa_textViewRateValue,ipa_textViewSrxValuationValue,ipa_textViewPropertyAddressValue, textXvalue,srxValuationStatus,
                        lo_textViewIPAApplicationStatus,lo_textViewBankerValue,lo_textViewCreditReportValue,lo_textViewTitleSearchValue,lo_textViewLeaveFromToLo,
                        lo_textViewOnLeaveLo,lo_textViewRateValue,lo_textViewSrxValuationValue,lo_textViewPropertyAddressValue;
    TextView mortgageRateStatusText;
    private LinearLayout promptPreApproval,doMNA,getFull,getExpress,getExpressBankLoan,getFullBankLoan;
    private ImageView crossImage,crossImageBankLoan, crossImageFullRecommended, crossImageFullRecommendedBankLoan;
    ImageView imageViewCancelContestForm;
    private Dialog dialog;
    private SimpleDateFormat dateFormatter;

    private DatePickerDialog fromDateGroundRentDateStart,
            toDateGroundRentDateEnd,
            fromDatePropertyTax,
            toDatePropertyTax,
            fromDateMaintenanceFees,
            toDateMaintenanceFees,
            fromDateAppointmentRentalDateStart,
            toDateAppointmentRentalDateEnd;

    private EditText editTextGroundRent,
            editTextPropertyTax,
            editTextMaintenanceFees,
            editTextAppointmentRental,
            editTextAgentCommision,
            editTextAgentCommisionAmount,
            editTextCpfInvoiceNo,
            editTextCpfAmountInvoiceNo,
            editTextSolicitorsInvoiceNo,
            editTextMortgageesInvoiceNo,
            editTextCpfRefund,
            editTextMortgageesAmount,
            editTextVendorsAmount,
            editTextCpfTotal,
            editTextOptionMoney,
            editTextOptionExcerciseMoney,
            editTextOptionTotal,
            editTextSalePrice,
            editTextRedemptionMonies,
            editTextBalanceDueToPurchaser,
            editTextBalanceToVendor;


    private TextView groundRentDateStart,groundRentDateEnd,appointmentRentalDateStart,appointmentRentalDateEnd,propertyTaxDateStart,propertyTaxDateEnd,
            maintenanceFeesDateStart,maintenanceFeesDateEnd;

    private ProgressBar pBorderSRXValuation, pBindicativeIPACalculator, pBprogressBarPropertyAddressOptional;
    private TextView textViewPercentage, textViewProgressSRXValuation, textViewProgressIPACalculator, textViewProgressAddress;
    private ProgressBar progressBarCompleted;
    ListView listViewFinancing;
    FinancingAdapter financlingFolderAdapter;
    private SegmentedGroup financingType;
    List<FinancingFolderInfo> financingFolderInfoList;

    private ApplicationPO applicationPO;
    ApplicationPO lo_applicationPO, ipa_applicationPO, forSrxValuation;

    String  dateSubmission, dateCreate, vendorSolicitorInvoice, mortgageSolicitorInvoice, cpfSolicitorInvoice, agentCommissionCompany, cpfTotal, cpfRefund, balanceVendor, balancePurchaser, vendorSolicitorInvoiceAmount,cpfSolicitorInvoiceAmount, agentCommissionAmount, mortgageSolicitorInvoiceAmount;
    private String mortgageRateStatus;
    String mortgageCommonData, lastDateUpd;
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    List<ClientPortfolioConsentPO> portfolioConsentsListRefinancing;
    List<ClientPortfolioConsentPO> portfolioConsentsListMortgage;
    ClientPortfolioItemPO portfolioItemPO;

    TitleDeedPO titleDeepPo;
    private boolean isNewLoan;

    String groundRent, groundRentDateFrom, groundRentDateTo,
            rental, rentalDateFrom, rentalDateTo,
            maintenanceFee, propertyTax, propertyTaxDateFrom, propertyTaxDateTo, maintenanceFeeDateFrom, maintenanceFeeDateTo,
            salePrice, redemptionMonies;

    String optionMoney, optionExcerciseMoney;
    int REFINANCING_APPLICATION_TYPE = 5;
    /**
     * Each operator starts as "+".
     */
    String operatorOne = "+", operatorTwo = "+", operatorThree = "+", operatorFour = "+";
    String lessTotal;
    private TextView ipa_textView_progress_ipa_application_form,ipa_textView_progress_select_banker_review,ipa_textView_progress_maybank_product_review,
                ipa_textView_progress_property_address,ipa_textView_progress_srx_valuation,ipa_pb_textView_progress_bankruptcy_check;
    private ProgressBar ipa_pb_ipa_application_form, ipa_pb_select_banker_review, ipa_pb_maybank_product_review,
            ipa_pb_property_address, ipa_pb_srx_valuation, ipa_pb_bankruptcy_check;
    private TextView lo_textView_progress_lo_application_form,lo_textView_progress_select_banker_review,lo_textView_progress_maybank_product_review,
            lo_textView_progress_property_address,lo_textView_progress_srx_valuation,lo_textView_Bankruptcy_Check;
    private ProgressBar lo_pb_lo_application_form, lo_pb_bankruptcy_bar, lo_pb_select_banker_review, lo_pb_maybank_product_review,
            lo_pb_property_address, lo_pb_srx_valuation;

    List<ClientPortfolioItemPO> clientPortfolioItemPOList,clientPortfolioItemPOListRefinancing;

    ApplicationPO mortgage_analysis_applicationPO, refinancing_applicationPO;

    private int tdStatus = 1;

    ApplicationClosingPO applicationClosingPO;

    List<CategoryInfo> bankerStatus, bankruptcyStatus;
    int clientPortfolioConsentIdClosing, clientPortfolioItemIdClosing;
    View download_srx_valuation_report, error_layout;
    public JSONObject propertyDetails;
    ClientPortfolioItemPO skipPortfolioItemPO;
    /**
     * Whole dollars with grouping: 1234567 gives "$1,234,567", and fractions are rounded away
     * under the default half-even mode, so 1234.5 gives "$1,234".
     */
    DecimalFormat formatter = new DecimalFormat("$#,###");
    public boolean hasPropertyDetails = false;
    public String currentAddress = "";
    public String clientPortfolioItemId = "";
    public String applicationId = "";
    public boolean hasTitleDeed = false;
    private boolean isResidential = true;
    int skipPortfolioItemId = 0, skipItemType = 0;
    String skipSubItemIdentifier = "";
    boolean isToskip = true, isToskipMA = false, isToskipIPA = false, isToskipHC = false;
    private String propertyAddress = "";
    /**
     * Both start true, and only the consent checks in getParametersFromIntent clear them.
     */
    private boolean isRefinancingSigned = true, isNewLoanSigned = true;





    @Override
    void getParametersFromIntent() {
        // Read without a hasExtra check, so a missing extra leaves clientPortfolioPO null.
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");

        if (getIntent().hasExtra("mortgageRateStatus")) {
            mortgageRateStatus = getIntent().getStringExtra("mortgageRateStatus");
        }

        if(getIntent().hasExtra("portfolioConsentsList")) {
            // Unchecked cast: the extra must have been put as a serializable List of
            // ClientPortfolioConsentPO.
            portfolioConsentsList = (List<ClientPortfolioConsentPO>)getIntent().getSerializableExtra("portfolioConsentsList");
        }

        if (getIntent().hasExtra("portfolioItems")) {
            portfolioItemPO = (ClientPortfolioItemPO)getIntent().getSerializableExtra("portfolioItems");

        }

        if (getIntent().hasExtra("mortgageCommonData")) {
            mortgageCommonData = getIntent().getExtras().getString("mortgageCommonData");
        }

        if (getIntent().hasExtra("lastDateUpd")) {
            lastDateUpd = getIntent().getExtras().getString("lastDateUpd");
        }
        if (getIntent().hasExtra("isNewLoan")) {
            isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
        }
        else{
            // A missing extra is treated as a new loan, which also keeps isRefinancingSigned from
            // being cleared below when no consent list was passed.
            isNewLoan = true;
        }
        // Without this extra the folder stays residential, the field's default.
        if (getIntent().hasExtra("isResidential")) {
            isResidential = getIntent().getExtras().getBoolean("isResidential");
        }
        if (getIntent().hasExtra("propertyAddress")) {
            propertyAddress = getIntent().getExtras().getString("propertyAddress");

        }

        // consent type 2 is refinancing, type 1 is new loan
        if (portfolioConsentsList != null) {
            for (ClientPortfolioConsentPO po : portfolioConsentsList) {
                System.out.println(po.type);
                // A signed flag only ever goes from true to false here, so one consent of a type
                // with no signature marks that whole loan type unsigned. Consents of any other
                // type, and an empty list, leave both flags true.
                if (po.type == 2 &&
                        StringUtil.isNullOrEmpty(po.signatureUrl)) isRefinancingSigned = false;
                else if(po.type == 1 &&
                        StringUtil.isNullOrEmpty(po.signatureUrl)) isNewLoanSigned = false;
            }
        } else if (portfolioConsentsList == null && !isNewLoan) {
            // With no consent list at all, a refinancing folder counts as unsigned, while a
            // new-loan folder keeps both flags true.
            isRefinancingSigned = false;
        }

        // application type 3 is mortgage analysis, 1 is IPA, 2 or refinancing is loan application
        if (portfolioItemPO != null && portfolioItemPO.subitems != null && portfolioItemPO.subitems.size() > 0) {
            // When several subitems share a type, the last one in the list wins. Types 2 and
            // REFINANCING_APPLICATION_TYPE (5) both land in lo_applicationPO, and other types are
            // ignored, so a field stays null when no subitem matches.
            for (ApplicationPO po : portfolioItemPO.subitems) {
                if (po.applicationType == 3) mortgage_analysis_applicationPO = po;
                else if(po.applicationType == 1) ipa_applicationPO = po;
                else if(po.applicationType == 2 ||
                        po.applicationType == REFINANCING_APPLICATION_TYPE) lo_applicationPO = po;
            }
        }
    }



    @Override
    void setViews() {
        // Keeps the soft keyboard hidden when the screen opens, even though the class holds many
        // EditText fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        textViewClientFolderName = (TextView) findViewById(R.id.textViewClientFolderName);
        viewPagerPages = (CustomViewPager) findViewById(KEY_PAGE_DATA_VIEW_HANDLER);


        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From any inner page the first tap jumps straight back to page 0 without
                // animation; only a tap on page 0 leaves the screen.
                if (viewPagerPages.getCurrentItem() != 0) {
                    viewPagerPages.setCurrentItem(0, false);
                } else {
                    onBackPressed();
                }
            }
        });

        findViewById(R.id.imageViewInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("View Information");
                Intent intent = new Intent(Mortgage_Financing_Activity.this, RegisterMortgageClientActivity.class);
                intent.putExtra("setProcessLayout","2");
                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPagerPages.getCurrentItem();
                Intent intent = new Intent(Mortgage_Financing_Activity.this, ArchiveActivity.class);
                if (portfolioItemPO != null) intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);

                // page 1 is mortgage analysis, 2 is IPA, 3 is loan application
                if (index == 1) {
                    if (mortgage_analysis_applicationPO != null) intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
                } else if (index == 2) {
                    if (ipa_applicationPO != null) intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                } else if (index == 3) {
                    if (lo_applicationPO != null) intent.putExtra("APPLICATION_PO", lo_applicationPO);
                }
                startActivity(intent);
            }
        });

        initializeViewPager();
    }

    @Override
    public void onBackPressed() {
        // The on-screen back image reaches this only from page 0; the system back key calls it
        // from any page.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Hands back the item and the consents under the same extra keys that
        // getParametersFromIntent reads, so the caller can read them the same way. A null list is
        // put as a null extra.
        Intent intent = new Intent();
        intent.putExtra("portfolioItems", portfolioItemPO);
        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
        setResult(RESULT_OK, intent);
        super.onDestroy();
    }

    private class FinancingFolderInfo{
        /**
         * The icon argument is stored in progress, title in name and description in detail.
         */
        public FinancingFolderInfo(String title, String description, String icon, boolean isLocked, int applicationType){
            this.name = title;
            this.detail = description;
            this.progress = icon;
            this.locked = isLocked;
            this.appType = applicationType;
        }
        public String name, detail, progress;
        public boolean locked;
        public int appType;
    }


}
