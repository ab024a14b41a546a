/*
 * Shows a client's financing workflow as six pages in a pager that cannot be swiped: an overview
 * list, mortgage analysis, IPA, loan application, a home closing summary and an editable closing
 * form. getParametersFromIntent copies the portfolio, consents and portfolio item out of the
 * launch intent. setViews then calls initializeViewPager, which builds the pages at once, or first
 * reloads consents and items from the server and builds them in the reply handler. Each page view
 * stores a PageDataViewHandler under the R.id.viewPager_pages tag, and the adapter's finishUpdate
 * calls that handler's loadPage and overrideTitle whenever the visible index changes. Child
 * screens started for a result hand back an ApplicationPO, which onActivityResult files into
 * mortgage_analysis_applicationPO, ipa_applicationPO or lo_applicationPO by applicationType before
 * it refreshes the current page.
 */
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
import android.view.ViewGroup;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import android.view.View.OnClickListener;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.MortgageProgress;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import java.text.NumberFormat;
import java.util.Locale;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.MortageReportUtil;
import android.text.InputType;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import java.util.Calendar;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RadioButton;
import org.json.JSONException;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.IndicativeIpaPO;
import android.widget.BaseAdapter;

public class Mortgage_Financing_Activity extends BaseActivity {
    /**
     * This id does two jobs. setViews uses it to find the pager, and every page stores its
     * PageDataViewHandler as a view tag under R.id.viewPager_pages, which is the same value.
     * getPageDataViewHandler reads that tag back to reach a page's handler.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
    /**
     * Request code used when the banker-selection, rate and mortgage-finder screens are started
     * from the overview, IPA and loan pages. Its value 10 is also the value of
     * EDIT_PROPERTY_ADDRESS.
     */
    private static final int VIEW_RATE = 10;
    /**
     * Request code for BankruptcyActivity. When that screen returns RESULT_OK, onActivityResult
     * stores the returned application and refreshes the current page.
     */
    private static final int VIEW_BANKRUPTCY_CHECK = 111;
    /**
     * Pager positions of the three application pages. They match the order in which
     * initializeViewPager adds pages: 0 overview, 1 analysis, 2 IPA, 3 loan, 4 closing summary, 5
     * closing form. Reordering the pages means changing these values and the literal 4 and 5
     * passed to setCurrentItem elsewhere in the class.
     */
    static private int MORTGAGE_ANALYSIS = 1,
                       IPA = 2,
                       LOAN_APPLICATION = 3;

    /**
     * Request codes passed to startActivityForResult. onActivityResult has a branch for the
     * process, form, consent, address, calculator, rate and bankruptcy codes. Results under the
     * valuation codes 13, 14 and 15 have no branch of their own, so they only reach the final
     * refreshPage of the current page and leave the application fields untouched.
     */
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

    /**
     * Page views in pager order: entry i is pager position i, and getPageDataViewHandler reads the
     * handler tag from pages.get(i). initializeViewPager clears this list before refilling it, so
     * a rebuild replaces the six views rather than adding six more.
     */
    private final List<View> pages = new ArrayList<>();

    /**
     * Index for which finishUpdate last ran loadPage. The starting value -1 means no page has
     * loaded yet, so the adapter's first update loads page 0.
     */
    private int currentPage = -1;
    /**
     * Paging is switched off once the adapter is set. Pages therefore change only through
     * setCurrentItem calls from buttons, list rows and onActivityResult.
     */
    private CustomViewPager viewPagerPages;

    // Client
    ClientPortfolioPO clientPortfolioPO;
    /**
     * Breadcrumb header above the pager. Each page's overrideTitle rewrites it from the first
     * consent's name, and the overview's loadPage can also set it from the portfolio name.
     */
    TextView textViewClientFolderName,textViewErrorMessage;

    /**
     * Views of the overview page, assigned in initializeFinance. The bg* layouts are overlays for
     * choosing the express or full route, and click handlers show and hide them.
     */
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
    /**
     * Text on the overview's mortgage-rate row, filled from the rate package found in
     * mortgageCommonData.
     */
    TextView mortgageRateStatusText;
    private LinearLayout promptPreApproval,doMNA,getFull,getExpress,getExpressBankLoan,getFullBankLoan;
    private ImageView crossImage,crossImageBankLoan, crossImageFullRecommended, crossImageFullRecommendedBankLoan;
    ImageView imageViewCancelContestForm;
    /**
     * The current full-screen dialog from showSuccessDialog. Each call replaces this field, and
     * the dialog's Next button dismisses whichever dialog the field holds when it is tapped.
     */
    private Dialog dialog;
    /**
     * Assigned while the closing-form page is built and read by the eight date-picker callbacks.
     * The pickers can only be opened after that page exists, so the formatter is set before any
     * callback uses it.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * One picker per date TextView on the closing form. Each dialog opens on the date the form was
     * built and writes its choice only into its own TextView.
     */
    private DatePickerDialog fromDateGroundRentDateStart,
            toDateGroundRentDateEnd,
            fromDatePropertyTax,
            toDatePropertyTax,
            fromDateMaintenanceFees,
            toDateMaintenanceFees,
            fromDateAppointmentRentalDateStart,
            toDateAppointmentRentalDateEnd;

    /**
     * Input fields of the closing form. The submit handler reads them, strips commas from the
     * amounts and parses them as whole numbers, and the form's refreshPage writes server values
     * back into them.
     */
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


    /**
     * Date TextViews of the closing form. On submit, a field whose text is "Start Date" or "End
     * Date" is sent as an empty string, so those literals stand for "no date chosen".
     */
    private TextView groundRentDateStart,groundRentDateEnd,appointmentRentalDateStart,appointmentRentalDateEnd,propertyTaxDateStart,propertyTaxDateEnd,
            maintenanceFeesDateStart,maintenanceFeesDateEnd;

    /**
     * Progress bars of the mortgage analysis page. Its refreshPage updates them from the progress
     * items keyed for property, valuation and calculator.
     */
    private ProgressBar pBorderSRXValuation, pBindicativeIPACalculator, pBprogressBarPropertyAddressOptional;
    /**
     * textViewPercentage is reassigned by the adapter for each row it binds, and loadSkipSettings
     * restyles whatever row this field points to at that moment.
     */
    private TextView textViewPercentage, textViewProgressSRXValuation, textViewProgressIPACalculator, textViewProgressAddress;
    /**
     * Assigned by initializeHomeClosing to the closing summary's bar. loadClientPortfolioItem also
     * restyles this bar from the skip data. The adapter's getView has a local variable with the
     * same name, which is a different view.
     */
    private ProgressBar progressBarCompleted;
    ListView listViewFinancing;
    /**
     * Adapter of the overview list. Its rows come from financingFolderInfoList, and
     * notifyDataSetChanged is called after lock or progress values change.
     */
    FinancingAdapter financlingFolderAdapter;
    /**
     * Residential/commercial switch on the overview. Its listener rebuilds financingFolderInfoList
     * and flips isResidential.
     */
    private SegmentedGroup financingType;
    /**
     * Rows of the overview list. The adapter treats positions 0, 1, 2 and 3 as analysis, IPA, loan
     * and home closing, so the residential list must keep that order.
     */
    List<FinancingFolderInfo> financingFolderInfoList;

    // Application
    private ApplicationPO applicationPO;
    /**
     * The applications of the current portfolio item, sorted by applicationType: 3 is analysis, 1
     * is IPA, and 2 or REFINANCING_APPLICATION_TYPE is the loan application. Most pages read these
     * fields, and onActivityResult replaces them with the copies that child screens return.
     */
    ApplicationPO lo_applicationPO, ipa_applicationPO, forSrxValuation;

    /**
     * Scratch text for the closing form, read at submit time. The amount strings are parsed with
     * their commas removed.
     */
    String  dateSubmission, dateCreate, vendorSolicitorInvoice, mortgageSolicitorInvoice, cpfSolicitorInvoice, agentCommissionCompany, cpfTotal, cpfRefund, balanceVendor, balancePurchaser, vendorSolicitorInvoiceAmount,cpfSolicitorInvoiceAmount, agentCommissionAmount, mortgageSolicitorInvoiceAmount;
    private String mortgageRateStatus;
    /**
     * mortgageCommonData holds JSON object text that the overview's loadPage parses key by key.
     * lastDateUpd is shown as the last-updated label. Both come from the intent or from the reload
     * in initializeViewPager.
     */
    String mortgageCommonData, lastDateUpd;

    /**
     * The client's consents. Only element 0 is used, for titles, applicant defaults and the
     * consent-form check.
     */
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * Filled by the reload in initializeViewPager from consents of type 2. Overview handlers pass
     * it to child screens when isNewLoan is false.
     */
    List<ClientPortfolioConsentPO> portfolioConsentsListRefinancing;
    /**
     * Filled from consents of type 1 and passed to child screens when isNewLoan is true. Both
     * split lists stay null when the activity is opened without a portfolio item, because only the
     * reload fills them.
     */
    List<ClientPortfolioConsentPO> portfolioConsentsListMortgage;
    /**
     * Portfolio item whose subitems hold the applications. onActivityResult and
     * loadMortgageApplication rebuild its subitems, and onDestroy returns it to the caller.
     */
    ClientPortfolioItemPO portfolioItemPO;

    /**
     * Title deed parsed with Gson from the titleDeed entry of mortgageCommonData.
     */
    TitleDeedPO titleDeepPo;
    /**
     * true selects the new-loan flow and false the refinancing flow. getParametersFromIntent sets
     * it to true when the extra is absent.
     */
    private boolean isNewLoan;

    String groundRent, groundRentDateFrom, groundRentDateTo,
            rental, rentalDateFrom, rentalDateTo,
            maintenanceFee, propertyTax, propertyTaxDateFrom, propertyTaxDateTo, maintenanceFeeDateFrom, maintenanceFeeDateTo,
            salePrice, redemptionMonies;

    String optionMoney, optionExcerciseMoney;
    /**
     * applicationType of a refinancing application. It is filed into lo_applicationPO together
     * with type 2, and it is also sent as APP_TYPE to child screens in the refinancing flow.
     */
    int REFINANCING_APPLICATION_TYPE = 5;
    /**
     * Signs applied to property tax, maintenance fee, ground rent and rental in
     * computeHomeClosing. The four radio groups set each one to the literal "+" or "-".
     */
    String operatorOne = "+", operatorTwo = "+", operatorThree = "+", operatorFour = "+";
    /**
     * Option total text read from the form. It is passed as the first amount deducted from the
     * sale price.
     */
    String lessTotal;
    private TextView ipa_textView_progress_ipa_application_form,ipa_textView_progress_select_banker_review,ipa_textView_progress_maybank_product_review,
                ipa_textView_progress_property_address,ipa_textView_progress_srx_valuation,ipa_pb_textView_progress_bankruptcy_check;
    private ProgressBar ipa_pb_ipa_application_form, ipa_pb_select_banker_review, ipa_pb_maybank_product_review,
            ipa_pb_property_address, ipa_pb_srx_valuation, ipa_pb_bankruptcy_check;
    private TextView lo_textView_progress_lo_application_form,lo_textView_progress_select_banker_review,lo_textView_progress_maybank_product_review,
            lo_textView_progress_property_address,lo_textView_progress_srx_valuation,lo_textView_Bankruptcy_Check;
    private ProgressBar lo_pb_lo_application_form, lo_pb_bankruptcy_bar, lo_pb_select_banker_review, lo_pb_maybank_product_review,
            lo_pb_property_address, lo_pb_srx_valuation;

    /**
     * Items parsed from the reload: the list under key "1" for a new loan and the list under key
     * "6" for refinancing. initializeViewPager uses element 0 of the list for the current flow.
     */
    List<ClientPortfolioItemPO> clientPortfolioItemPOList,clientPortfolioItemPOListRefinancing;

    /**
     * mortgage_analysis_applicationPO holds the type 3 application. It is the first choice for the
     * progress-report id and the source copied into a new IPA.
     */
    ApplicationPO mortgage_analysis_applicationPO, refinancing_applicationPO;
    /**
     * Title-deed status parsed from mortgageCommonData. It starts at 1 and keeps that value until
     * a status is found.
     */
    private int tdStatus = 1;

    /**
     * Closing record loaded by the closing summary page. Its id is sent with the report downloads
     * on that page.
     */
    ApplicationClosingPO applicationClosingPO;

    /**
     * Key/value tables that turn numeric banker and title-deed status codes into display text. The
     * pages scan a table and take the first entry whose key matches.
     */
    List<CategoryInfo> bankerStatus, bankruptcyStatus = new ArrayList<>();
    int clientPortfolioConsentIdClosing, clientPortfolioItemIdClosing;
    /**
     * Report-download row and consent banner of the overview page.
     */
    View download_srx_valuation_report, error_layout;
    /**
     * Parsed from the propertyDetails entry of mortgageCommonData. Its text form is passed to the
     * address screen.
     */
    public JSONObject propertyDetails;
    ClientPortfolioItemPO skipPortfolioItemPO;
    /**
     * Formats the maximum loan amount for the analysis row. For 450000.0 it gives "$450,000".
     * Fractions round half-even, so 1234.5 gives "$1,234".
     */
    DecimalFormat formatter = new DecimalFormat("$#,###");
    /**
     * Set from mortgageCommonData when the property details carry an address. currentAddress and
     * clientPortfolioItemId come from the same object.
     */
    public boolean hasPropertyDetails = false;
    public String currentAddress = "";
    // CoBroking related
    public String clientPortfolioItemId = "";
    /**
     * applicationId and hasTitleDeed are set when the titleDeed entry carries an address.
     * applicationId then holds the deed's id as text.
     */
    public String applicationId = "";
    public boolean hasTitleDeed = false;
    /**
     * Stays true until the intent extra, the commercial flag of lo_applicationPO or the segmented
     * switch says otherwise. It decides which rows and labels the overview shows and which flow
     * the handlers start.
     */
    private boolean isResidential = true;
    /**
     * Identifiers sent by the skip buttons. Each click overwrites them before the request is
     * built.
     */
    int skipPortfolioItemId = 0, skipItemType = 0;
    String skipSubItemIdentifier = "";
    /**
     * Skip flags for analysis, IPA and home closing. loadClientPortfolioItem sets them from the
     * server, and the adapter's skip buttons toggle them.
     */
    boolean isToskip = true, isToskipMA = false, isToskipIPA = false, isToskipHC = false;
    private String propertyAddress = "";
    /**
     * Consent signature state for each flow. Both start true and getParametersFromIntent clears a
     * flag when it finds an unsigned consent. They control the lock banner, several buttons and
     * the property address button on the overview.
     */
    private boolean isRefinancingSigned = true, isNewLoanSigned = true;





    /**
     * Copies launch extras into fields, each only when present, so a field keeps its default
     * otherwise. It then derives the signed flags from the consents and sorts the item's subitems
     * into the three application fields. setViews builds the pages from these fields afterwards.
     */
    @Override
    void getParametersFromIntent() {
        // When this extra is absent, clientPortfolioPO stays null. Most later uses check it before
        // reading its id or name.
        clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");

        if (getIntent().hasExtra("mortgageRateStatus")) {
            mortgageRateStatus = getIntent().getStringExtra("mortgageRateStatus");
        }

        if(getIntent().hasExtra("portfolioConsentsList")) {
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
        // isNewLoan is read only when the extra is present. Otherwise it is set to true, so a bare
        // launch opens the new-loan flow.
        if (getIntent().hasExtra("isNewLoan")) {
            isNewLoan = getIntent().getExtras().getBoolean("isNewLoan");
        }
        else{
            isNewLoan = true;
        }
        if (getIntent().hasExtra("isResidential")) {
            isResidential = getIntent().getExtras().getBoolean("isResidential");
        }
        if (getIntent().hasExtra("propertyAddress")) {
            propertyAddress = getIntent().getExtras().getString("propertyAddress");

        }

        // consent type 2 is refinancing, type 1 is new loan
        if (portfolioConsentsList != null) {
            // A consent counts as unsigned when its signatureUrl is null or empty. Flags only move
            // from true to false here. Example: for consents [type 1 signed, type 2 unsigned],
            // isNewLoanSigned stays true and isRefinancingSigned becomes false. Consent types
            // other than 1 and 2 change nothing.
            for (ClientPortfolioConsentPO po : portfolioConsentsList) {
                System.out.println(po.type);
                if (po.type == 2 &&
                        StringUtil.isNullOrEmpty(po.signatureUrl)) isRefinancingSigned = false;
                else if(po.type == 1 &&
                        StringUtil.isNullOrEmpty(po.signatureUrl)) isNewLoanSigned = false;
            }
        } else if (portfolioConsentsList == null && !isNewLoan) {
            // With no consent list at all, a refinancing launch is treated as unsigned, while a
            // new-loan launch stays signed.
            isRefinancingSigned = false;
        }

        // application type 3 is mortgage analysis, 1 is IPA, 2 or refinancing is loan application
        if (portfolioItemPO != null && portfolioItemPO.subitems != null && portfolioItemPO.subitems.size() > 0) {
            // A later subitem of the same type overwrites an earlier one. Subitems of other types,
            // such as home closing type 4, are not copied to any field here.
            for (ApplicationPO po : portfolioItemPO.subitems) {
                if (po.applicationType == 3) mortgage_analysis_applicationPO = po;
                else if(po.applicationType == 1) ipa_applicationPO = po;
                else if(po.applicationType == 2 ||
                        po.applicationType == REFINANCING_APPLICATION_TYPE) lo_applicationPO = po;
            }
        }
    }



    /**
     * Finds the header and pager, wires the back, info and archive buttons, and then builds the
     * pages. initializeViewPager runs last, and when it reloads from the server the pages appear
     * only after the reply is handled.
     */
    @Override
    void setViews() {
        // Keeps the soft keyboard hidden when the activity opens, even though the closing form
        // requests focus on its date fields while it is built.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        textViewClientFolderName = (TextView) findViewById(R.id.textViewClientFolderName);
        viewPagerPages = (CustomViewPager) findViewById(KEY_PAGE_DATA_VIEW_HANDLER);


        // Back from any inner page returns to the overview at index 0 without animation. Only when
        // the overview is already showing does it leave the activity.
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPagerPages.getCurrentItem() != 0) {
                    viewPagerPages.setCurrentItem(0, false);
                } else {
                    onBackPressed();
                }
            }
        });

        // Opens the client registration screen with setProcessLayout "2" and the current
        // portfolio. No result is expected.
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

        // Always passes the item id when known, plus the application that belongs to the visible
        // page: 1 analysis, 2 IPA, 3 loan. On the overview and the two closing pages no
        // application is added.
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

        // Runs after the header buttons are wired, so they work even while the pages wait for a
        // server reply.
        initializeViewPager();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the portfolio item and consent list with RESULT_OK, so the caller sees applications
     * that changed on this screen. The list is cast to Serializable because that is the putExtra
     * overload it must use.
     */
    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.putExtra("portfolioItems", portfolioItemPO);
        intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
        setResult(RESULT_OK, intent);
        super.onDestroy();
    }

    /**
     * Row model of the overview list. name and detail are labels, progress is a percentage as
     * text, and locked shows the lock icon and disables most row actions. refreshPage compares
     * appType with each application's applicationType to copy progress into the row.
     */
    private class FinancingFolderInfo{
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



    /**
     * Both paths build the same six pages. With a portfolio item, consents and items are reloaded
     * first and the pages are built inside the reply handler. Without one, the pages are built at
     * once from intent data.
     */
    private void initializeViewPager() {
        if(portfolioItemPO != null){
            Map<String, String> params = new HashMap<>();
            // Server action that returns the portfolio's consents and its items grouped by item
            // type.
            params.put("action", "loadClientPortfolioItemsAndConsents");

            // When there is no portfolio, an empty portfolioId is sent and the outcome is left to
            // the server.
            if(clientPortfolioPO != null){
                params.put("portfolioId", String.valueOf(clientPortfolioPO.id));
            }else {
                params.put("portfolioId", "");
            }
            // Pages are added only inside handleResponse, so the pager gets its adapter only after
            // this reply has been handled.
            new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/client.cobroke", params, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject responseData) throws Exception {
                    if (responseData != null) {
                        // Gson needs a TypeToken to keep the List element type at runtime. Without
                        // it the elements would come back as maps instead of
                        // ClientPortfolioConsentPO.
                        Type type = new TypeToken<List<ClientPortfolioConsentPO>>() {}.getType();
                        // This empty list is replaced on the next line by the parsed list.
                        portfolioConsentsList = new ArrayList<ClientPortfolioConsentPO>();

                        portfolioConsentsList = new Gson().fromJson(responseData.getString("portfolioConsents"), type);
                        if(portfolioConsentsList.size() > 0){

                            // consent type 1 goes to the mortgage list, type 2 to the refinancing list
                            for(ClientPortfolioConsentPO clientPortfolioConsentPO : portfolioConsentsList) {
                                if (clientPortfolioConsentPO.type == 1) {
                                    // A new list is created for each matching consent, so each
                                    // split list ends up holding only the last consent of its
                                    // type. A split list stays null when no consent has that type.
                                    portfolioConsentsListMortgage = new ArrayList<>();
                                    portfolioConsentsListMortgage.add(clientPortfolioConsentPO);
                                } else if (clientPortfolioConsentPO.type == 2) {
                                    portfolioConsentsListRefinancing = new ArrayList<>();
                                    portfolioConsentsListRefinancing.add(clientPortfolioConsentPO);
                                }
                            }
                        }

                        // portfolioItems maps item-type keys to arrays of items. Key "1" serves
                        // the new-loan flow and key "6" the refinancing flow, and only the key
                        // that matches isNewLoan is used.
                        if (responseData.has("portfolioItems") && !responseData.isNull("portfolioItems")) {
                            JSONObject portfolioItems = responseData.getJSONObject("portfolioItems");
                            Type type_clientPortfolioItems = new TypeToken<List<ClientPortfolioItemPO>>() {}.getType();

                            // load items
                            Map<String, String> clientPortfolio = new HashMap<>();
                            // Keys other than "1" and "6", and the one that does not match
                            // isNewLoan, only have their raw text copied into clientPortfolio.
                            for (Iterator<String> iterator = portfolioItems.keys(); iterator.hasNext(); ) {
                                String mapKey = iterator.next();
                                clientPortfolio.put(mapKey, portfolioItems.getString(mapKey));

                                if (mapKey.equals("1") && isNewLoan) {
                                    clientPortfolioItemPOList = new Gson().fromJson(portfolioItems.getString("1"), type_clientPortfolioItems);

                                    JSONArray jsonArray = portfolioItems.getJSONArray("1");
                                    // The body runs once per array element and rebuilds all six
                                    // pages each time. pages.clear() keeps only the last build,
                                    // while portfolioItemPO is element 0 on every pass.
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                        // The nested mortgageCommon object is kept as text and
                                        // parsed again by the overview's loadPage.
                                        if (jsonObject.has("mortgageCommon") && !jsonObject.isNull("mortgageCommon")) {
                                            JSONObject mortgageAnalysis = jsonObject.getJSONObject("mortgageCommon");
                                            mortgageCommonData = mortgageAnalysis.toString();
                                        }

                                        // Replaces the last-updated text from the intent with the
                                        // server's value when one is present.
                                        if (jsonObject.has("dateUpd") && !jsonObject.isNull("dateUpd")) {
                                            lastDateUpd = jsonObject.getString("dateUpd");
                                        }

                                        portfolioItemPO = clientPortfolioItemPOList.get(0);   // currently only one application for one portfolio

                                        // re-assignment of loaded data: type 3 analysis, type 1 IPA, types 2 and 5 loan application
                                        for (ApplicationPO item : portfolioItemPO.subitems) {
                                            if (item.applicationType == 3) {
                                                mortgage_analysis_applicationPO = item;
                                            } else if (item.applicationType == 1) {
                                                ipa_applicationPO = item;
                                            } else if (item.applicationType == 2 || item.applicationType == REFINANCING_APPLICATION_TYPE) {
                                                lo_applicationPO = item;
                                            }
                                        }

                                        // Cleared so that a rebuild replaces the page views rather
                                        // than appending six more.
                                        pages.clear();
                                        // This order fixes the pager positions: 0 overview, 1
                                        // analysis, 2 IPA, 3 loan, 4 closing summary, 5 closing
                                        // form. The index constants and the literal indexes 4 and
                                        // 5 depend on it. Each initialize call also assigns the
                                        // view fields its page uses.
                                        pages.add(initializeFinance());
                                        pages.add(initializeMortgageAnalysis());
                                        pages.add(initializeIPA());
                                        pages.add(initializeLoanApplication());
                                        pages.add(initializeHomeClosing());
                                        pages.add(initializeHomeClosingFakeImage());
                                        viewPagerPages.setPagingEnabled(false);
                                        // finishUpdate runs after each pager update. loadPage and
                                        // overrideTitle are called only when the visible index
                                        // differs from currentPage. Example: moving from 0 to 2
                                        // loads the IPA page once, and later updates at 2 do
                                        // nothing. The first update loads page 0 because
                                        // currentPage starts at -1.
                                        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
                                            @Override
                                            public void finishUpdate(ViewGroup container) {
                                                super.finishUpdate(container);
                                                int currentPageIndex = viewPagerPages.getCurrentItem();
                                                if (currentPage == -1 || currentPage != currentPageIndex) {
                                                    getPageDataViewHandler(currentPageIndex).loadPage();
                                                    getPageDataViewHandler(currentPageIndex).overrideTitle();
                                                }
                                                currentPage = currentPageIndex;
                                            }
                                        });
                                        // Hides the keyboard when a page is selected, so a
                                        // keyboard opened on the closing form does not stay over
                                        // the next page.
                                        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageSelected(int arg0) {
                                                UIUtil.hideKeyboard(Mortgage_Financing_Activity.this);
                                            }

                                            @Override
                                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int arg0) {
                                            }
                                        });
                                    }

                                } else if (mapKey.equals("6") && !isNewLoan) {
                                    // Same handling as key "1", applied to the refinancing item
                                    // list.
                                    clientPortfolioItemPOListRefinancing = new Gson().fromJson(portfolioItems.getString("6"), type_clientPortfolioItems);

                                    JSONArray jsonArray = portfolioItems.getJSONArray("6");
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                        if (jsonObject.has("mortgageCommon") && !jsonObject.isNull("mortgageCommon")) {
                                            JSONObject mortgageAnalysis = jsonObject.getJSONObject("mortgageCommon");
                                            mortgageCommonData = mortgageAnalysis.toString();
                                        }

                                        if (jsonObject.has("dateUpd") && !jsonObject.isNull("dateUpd")) {
                                            lastDateUpd = jsonObject.getString("dateUpd");
                                        }

                                        // Element 0 of the refinancing list becomes the current
                                        // item, and its subitems are filed by type just as for a
                                        // new loan.
                                        portfolioItemPO = clientPortfolioItemPOListRefinancing.get(0);   // currently only one application for one portfolio

                                        // re-assignment of loaded data: type 3 analysis, type 1 IPA, types 2 and 5 loan application
                                        for (ApplicationPO item : portfolioItemPO.subitems) {
                                            if (item.applicationType == 3) {
                                                mortgage_analysis_applicationPO = item;
                                            } else if (item.applicationType == 1) {
                                                ipa_applicationPO = item;
                                            } else if (item.applicationType == 2 || item.applicationType == REFINANCING_APPLICATION_TYPE) {
                                                lo_applicationPO = item;
                                            }
                                        }

                                        // Same page build as in the new-loan branch, so the pager
                                        // positions are identical in both flows.
                                        pages.clear();
                                        pages.add(initializeFinance());
                                        pages.add(initializeMortgageAnalysis());
                                        pages.add(initializeIPA());
                                        pages.add(initializeLoanApplication());
                                        pages.add(initializeHomeClosing());
                                        pages.add(initializeHomeClosingFakeImage());
                                        viewPagerPages.setPagingEnabled(false);
                                        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
                                            @Override
                                            public void finishUpdate(ViewGroup container) {
                                                super.finishUpdate(container);
                                                int currentPageIndex = viewPagerPages.getCurrentItem();
                                                if (currentPage == -1 || currentPage != currentPageIndex) {
                                                    getPageDataViewHandler(currentPageIndex).loadPage();
                                                    getPageDataViewHandler(currentPageIndex).overrideTitle();
                                                }
                                                currentPage = currentPageIndex;
                                            }
                                        });
                                        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageSelected(int arg0) {
                                                UIUtil.hideKeyboard(Mortgage_Financing_Activity.this);
                                            }

                                            @Override
                                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int arg0) {
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }).setCheckResponse(false).execute();

        }else {
            // No item to reload, so the pages are built at once from the fields set by
            // getParametersFromIntent.
            pages.clear();
            pages.add(initializeFinance());
            pages.add(initializeMortgageAnalysis());
            pages.add(initializeIPA());
            pages.add(initializeLoanApplication());
            pages.add(initializeHomeClosing());
            pages.add(initializeHomeClosingFakeImage());
            viewPagerPages.setPagingEnabled(false);
            viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
                @Override
                public void finishUpdate(ViewGroup container) {
                    super.finishUpdate(container);
                    int currentPageIndex = viewPagerPages.getCurrentItem();
                    if (currentPage == -1 || currentPage != currentPageIndex) {
                        getPageDataViewHandler(currentPageIndex).loadPage();
                        getPageDataViewHandler(currentPageIndex).overrideTitle();
                    }
                    currentPage = currentPageIndex;
                }
            });
            viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    UIUtil.hideKeyboard(Mortgage_Financing_Activity.this);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

        }
    }

    /**
     * Builds the loan approval page, wires its click handlers and fills in its
     * progress, banker, rate, valuation and bankruptcy details.
     */
    private View initializeLoanApplication() {
        // Inflated without a parent; the pager's adapter attaches it. The views found below are
        // shared with the handler's loadPage and refreshPage, which run later when the page is
        // shown.
        View view = View.inflate(this, R.layout.mortgage_loan_application_layout, null);
        View view_production_review = view.findViewById(R.id.layout_product_review_lo);
        View view_select_banker_lo = view.findViewById(R.id.layout_select_banker_lo);
        View view_add_Address_lo = view.findViewById(R.id.layout_view_address_lo);
        View view_layout_application_form_lo = view.findViewById(R.id.layout_lo_application_form);
        View view_srx_valuation_form = view.findViewById(R.id.srx_valuation_layout);
        View layout_bankruptcy = view.findViewById(R.id.layout_quality_bankruptcy);

        // Progress bars are kept in fields so that refreshPage can update them each time it runs.
        lo_pb_maybank_product_review = (ProgressBar) view.findViewById(R.id.progressBar_quality_lO);
        lo_pb_property_address = (ProgressBar) view.findViewById(R.id.progressBar_address_lo);
        lo_pb_srx_valuation = (ProgressBar) view.findViewById(R.id.progressBar_quality_srx_valuation_lo);
        lo_pb_select_banker_review = (ProgressBar) view.findViewById(R.id.progressBar_select_banker);
        lo_pb_lo_application_form = (ProgressBar) view.findViewById(R.id.progressBar_lo_app_form);
        lo_pb_bankruptcy_bar = (ProgressBar) view.findViewById(R.id.pb_lo_quality_bankruptcy);

        lo_textView_progress_maybank_product_review = (TextView) view.findViewById(R.id.textViewMayBankProgressLO);
        lo_textView_progress_select_banker_review = (TextView) view.findViewById(R.id.textViewPercentageTextSelectBankerLO);
        lo_textView_progress_property_address = (TextView) view.findViewById(R.id.textViewAddressPercentageLO);
        lo_textView_progress_srx_valuation = (TextView) view.findViewById(R.id.textViewPercentageOrderSRXValuationLO);
        lo_textView_progress_lo_application_form = (TextView) view.findViewById(R.id.textViewPercentageTextLoanApplicationForm);

        lo_textViewRateValue = (TextView) view.findViewById(R.id.textViewRateValueLO);
        lo_textViewBankerValue = (TextView) view.findViewById(R.id.textViewBankerValueLO);
        lo_textViewPropertyAddressValue = (TextView) view.findViewById(R.id.textViewPropertyAddressValueLO);
        lo_textViewSrxValuationValue = (TextView) view.findViewById(R.id.textViewSrxValuationValueLO);
        lo_textViewIPAApplicationStatus = (TextView) view.findViewById(R.id.textViewLOApplicationValue);
        lo_textViewCreditReportValue = (TextView) view.findViewById(R.id.textViewCreditReportValueLO);
        // Title-search progress text. refreshPage fills it from the progress item keyed titleDeed.
        lo_textView_Bankruptcy_Check = (TextView) view.findViewById(R.id.textViewTitleSearchProgress);
        lo_textViewTitleSearchValue = (TextView) view.findViewById(R.id.textViewTitleSearchValue);

        btnViewSrxValuationDetail_Lo = (Button) view.findViewById(R.id.btnViewValuationStatusLO);
        btnViewBankruptcyDetail_Lo = (Button) view.findViewById(R.id.btnViewBankruptcyStatus);


        // Leave-notice views. refreshPage shows them only when the banker has a leave status.
        lo_textViewOnLeaveLo = (TextView) view.findViewById(R.id.textViewOnLeaveLO);
        lo_textViewLeaveFromToLo = (TextView) view.findViewById(R.id.leaveFromToLO);
        Button btnViewLODetail = (Button) view.findViewById(R.id.btnViewLOStatus);

        // The adapter and onActivityResult reach this handler through getPageDataViewHandler.
        // loadPage wires the clicks on each visit, and refreshPage only redraws data.
        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public String validateData() {
                // This page has nothing to validate; null means no error.
                return null;
            }

            @Override
            public void loadPage() {

                // Every progress bar gets the green drawable on each load, before refreshPage sets
                // its value.
                lo_pb_maybank_product_review.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                lo_pb_select_banker_review.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                lo_pb_property_address.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                lo_pb_srx_valuation.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                lo_pb_lo_application_form.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                lo_pb_bankruptcy_bar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));

                // Maybank Product
                view_production_review.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Opens the application process for the loan (APP_TYPE 2). A RESULT_OK
                        // switches the pager to LOAN_APPLICATION and stores the returned
                        // application.
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                    }

                });


                // Select Bank
                view_select_banker_lo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the mortgage finder in banker-selection mode for the loan
                        // application.
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        // VIEW_RATE is the same value as EDIT_PROPERTY_ADDRESS. A result
                        // from banker selection therefore arrives under the same code as one from
                        // the address editor.
                        startActivityForResult(intent, VIEW_RATE);
                    }
                });

                //Edit Property Address
                view_add_Address_lo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Address editing for the loan application. When the screen returns
                        // RESULT_OK, the returned application replaces lo_applicationPO.
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                    }
                });

                // Application Form
                view_layout_application_form_lo.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Loan application form. onActivityResult handles REQUEST_LOAN_APPLICATION
                        // without checking the result code and skips a null application.
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        intent.putExtra("APP_TYPE", 2);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                    }

                });

                //Valuation Report
                view_srx_valuation_form.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no loan application there is no valuation to look up, so a new
                        // valuation request is started with a null application.
                        if (lo_applicationPO == null) {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                            intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            startActivityForResult(intent, REQUEST_VALUATION_LO);
                        } else {
                            // The valuation status routes the click. null starts a new request,
                            // "P" or "M" opens payment, "S" opens photo upload and "C" opens the
                            // finished valuation. Any other status does nothing. status must be
                            // non-null here because equals is called on it.
                            SrxValuationRequestPO srxValuationRequest = lo_applicationPO.valuationRequest;
                            if (srxValuationRequest == null) {
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                                intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                startActivityForResult(intent, REQUEST_VALUATION_LO);
                            } else if (srxValuationRequest.status.equals("P") || srxValuationRequest.status.equals("M")) {
                                // Copies the request's details into the object the payment screen
                                // expects. The price travels separately as the priceCharge text.
                                XValuationRequestPo valuationRequest = new XValuationRequestPo();
                                valuationRequest.projectName = srxValuationRequest.projectName;
                                valuationRequest.fullAddress = srxValuationRequest.fullAddress;
                                valuationRequest.sizeSqft = srxValuationRequest.sizeSqft;
                                valuationRequest.renovationCost = srxValuationRequest.renovationCost;
                                valuationRequest.renovationYear = srxValuationRequest.renovationYear;
                                valuationRequest.srxValuationRequestId = srxValuationRequest.id;
                                valuationRequest.dateRequestedReadable = srxValuationRequest.dateCreate;
                                valuationRequest.pesSize = srxValuationRequest.pesSize;
                                valuationRequest.postalCode = srxValuationRequest.postalCode;
                                valuationRequest.propertyType = srxValuationRequest.propertyType;
                                String priceCharge = srxValuationRequest.price;
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, ValuationPaymentActivity.class);
                                intent.putExtra("valuationRequestId", srxValuationRequest.id);
                                intent.putExtra("ValuationRequest", valuationRequest);
                                intent.putExtra("priceCharge", priceCharge);
                                startActivityForResult(intent, REQUEST_VALUATION_LO);
                            } else if(srxValuationRequest.status.equals("S")) {
                                XValuationRequestPo valuationRequest = new XValuationRequestPo();
                                valuationRequest.projectName = srxValuationRequest.projectName;
                                valuationRequest.fullAddress = srxValuationRequest.fullAddress;
                                valuationRequest.sizeSqft = srxValuationRequest.sizeSqft;
                                valuationRequest.renovationCost = srxValuationRequest.renovationCost;
                                valuationRequest.renovationYear = srxValuationRequest.renovationYear;
                                valuationRequest.dateRequestedReadable = srxValuationRequest.dateCreate;
                                valuationRequest.srxValuationRequestId = srxValuationRequest.id;
                                // Photo upload is given the identifying and renovation details
                                // only, without price or postal data.
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, ValuationPhotoUploadActivity.class);
                                intent.putExtra("ValuationRequest", valuationRequest);
                                startActivityForResult(intent, REQUEST_VALUATION_LO);
                            } else if(srxValuationRequest.status.equals("C")) {
                                // Finished valuation: xValue is passed blank, while the price,
                                // listing and goodwill fields come from the request.
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, NewXValueActivity.class);
                                intent.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_VALUATION);
                                XValuationRequestPo valuationRequest = new XValuationRequestPo();
                                valuationRequest.projectName = srxValuationRequest.projectName;
                                valuationRequest.pesSize = srxValuationRequest.pesSize;
                                valuationRequest.propertyType = srxValuationRequest.propertyType;
                                valuationRequest.postalCode = srxValuationRequest.postalCode;
                                valuationRequest.sizeSqft = srxValuationRequest.sizeSqft;
                                valuationRequest.srxValuationPrice = srxValuationRequest.srxValuationPrice;
                                valuationRequest.srxValuationStatus = srxValuationRequest.status;
                                valuationRequest.srxValuationRequestId = srxValuationRequest.id;
                                valuationRequest.renovationCost = srxValuationRequest.renovationCost;
                                valuationRequest.renovationYear = srxValuationRequest.renovationYear;
                                valuationRequest.xValue = "";
                                valuationRequest.xListing = srxValuationRequest.xListing;
                                valuationRequest.listingPrice = srxValuationRequest.listingPrice;
                                valuationRequest.goodWillPercent = srxValuationRequest.goodWillPercent;
                                valuationRequest.id = srxValuationRequest.id;
                                valuationRequest.fullAddress = srxValuationRequest.fullAddress;
                                valuationRequest.dateRequestedReadable = srxValuationRequest.dateCreate;
                                System.out.println("srxValuationRequestId 1" + valuationRequest.srxValuationRequestId);

                                intent.putExtra("VALUATION_REQUEST", valuationRequest);
                                startActivityForResult(intent, REQUEST_VALUATION_LO);
                            }


                        }
                    }
                });

                // Maybank LO OnClick
                btnViewLODetail.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only a saved loan application (non-null with a non-zero id) reacts.
                        // bankerStatus 3, which loadApplicationStatus shows as "Loan Approved",
                        // opens the status screen. Any other status shows the submission dialog.
                        if (lo_applicationPO != null && lo_applicationPO.id != 0) {
                            if (lo_applicationPO.bankerStatus == 3) {
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                intent.putExtra("APP_TYPE", 2);
                                startActivity(intent);
                            } else {
                               showSuccessDialog(lo_applicationPO, false);
                            }
                        }
                    }
                });

                // Bankruptcy OnClick
                layout_bankruptcy.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Needs lo_applicationPO to be set. An existing title deed opens the check
                        // result. Otherwise the bankruptcy check is started, and its result
                        // returns under VIEW_BANKRUPTCY_CHECK.
                        if (lo_applicationPO.titleDeed != null) {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyCheckResultActivity.class);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyActivity.class);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            startActivityForResult(intent, VIEW_BANKRUPTCY_CHECK);
                        }

                    }
                });
                // Data is drawn after the listeners are in place, so one loadPage call both wires
                // and fills the page.
                refreshPage();

            }

            // Redraws progress, banker, rate, address, submission, valuation and title-deed views
            // from lo_applicationPO. It is called from loadPage and, while this page is current,
            // from onActivityResult and loadMortgageApplication.
            @Override
            public void refreshPage() {

                // Each progress item sets one bar and its label, matched by key without regard to
                // case. Example: key "banker" with value 40 sets the bar to 40 and the label to
                // "40 % Completed". Unknown keys are skipped, and a bar with no item keeps its
                // last value.
                if (lo_applicationPO != null && lo_applicationPO.progressItems != null && lo_applicationPO.progressItems.size() > 0) {
                    for (int i = 0; i < lo_applicationPO.progressItems.size(); i++) {
                        MortgageProgress mortgageProgress = lo_applicationPO.progressItems.get(i);

                        if ("productReview".equalsIgnoreCase(mortgageProgress.key)) {
                            lo_pb_maybank_product_review.setProgress(mortgageProgress.value);
                            lo_textView_progress_maybank_product_review.setText(mortgageProgress.value + " % Completed");
                        } else if ("banker".equalsIgnoreCase(mortgageProgress.key)) {
                            lo_pb_select_banker_review.setProgress(mortgageProgress.value);
                            lo_textView_progress_select_banker_review.setText(mortgageProgress.value + " % Completed");
                        } else if ("property".equalsIgnoreCase(mortgageProgress.key)) {
                            lo_pb_property_address.setProgress(mortgageProgress.value);
                            lo_textView_progress_property_address.setText(mortgageProgress.value + " % Completed");
                        } else if ("srxValuation".equalsIgnoreCase(mortgageProgress.key)) {
                            lo_pb_srx_valuation.setProgress(mortgageProgress.value);
                            lo_textView_progress_srx_valuation.setText(mortgageProgress.value + " % Completed");
                        } else if ("loanForm".equalsIgnoreCase(mortgageProgress.key)) {
                            lo_pb_lo_application_form.setProgress(mortgageProgress.value);
                            lo_textView_progress_lo_application_form.setText(mortgageProgress.value + " % Completed");
                        } else if ("titleDeed".equalsIgnoreCase(mortgageProgress.key)) {
                            lo_pb_bankruptcy_bar.setProgress(mortgageProgress.value);
                            lo_textView_Bankruptcy_Check.setText(mortgageProgress.value + " % Completed");
                        }
                    }

                }

                if (lo_applicationPO != null) {
                    if (lo_applicationPO.mortgageBanker != null) {
                        BankerPO mortgageBanker = lo_applicationPO.mortgageBanker;
                        // An empty banker name is shown as a prompt to choose a banker.
                        if (!StringUtil.isNullOrEmpty(mortgageBanker.name)) {
                            lo_textViewBankerValue.setText(mortgageBanker.name);
                        } else {
                            lo_textViewBankerValue.setText("Please Select");
                        }
                        // Any non-empty leaveStatus counts as on leave, and the dates are shown as
                        // "<from> to <to>". INVISIBLE keeps the row's space when the notice is
                        // hidden.
                        if (!StringUtil.isNullOrEmpty(mortgageBanker.leaveStatus)) {
                            lo_textViewLeaveFromToLo.setText(mortgageBanker.leaveFrom + " to " + mortgageBanker.leaveTo);
                            lo_textViewOnLeaveLo.setVisibility(View.VISIBLE);
                            lo_textViewLeaveFromToLo.setVisibility(View.VISIBLE);
                        } else {
                            lo_textViewOnLeaveLo.setVisibility(View.INVISIBLE);
                            lo_textViewLeaveFromToLo.setVisibility(View.INVISIBLE);
                        }
                    }
                    // rateType "1" reads Fixed and "2" reads Floating. lockInPeriod is parsed as
                    // whole years, and 1 or less uses "Yr". Examples: rateType "2" with
                    // lockInPeriod "3" gives "Floating 3 Yrs"; "1" with "1" gives "Fixed 1 Yr". A
                    // non-numeric lockInPeriod makes parseInt throw.
                    if (lo_applicationPO.mortgageRateBankPackage != null) {
                        MortgageRatePo mortgageBankPackage = lo_applicationPO.mortgageRateBankPackage;
                        String rateType = "";
                        String lockInPeriod = "";
                        if (!StringUtil.isNullOrEmpty(mortgageBankPackage.rateType)) {
                            if ("1".equalsIgnoreCase(mortgageBankPackage.rateType))
                                rateType = "Fixed";
                            else if ("2".equalsIgnoreCase(mortgageBankPackage.rateType))
                                rateType = "Floating";

                        } else {
                            lo_textViewRateValue.setText("Please select");
                        }
                        if (!StringUtil.isNullOrEmpty(mortgageBankPackage.lockInPeriod)) {
                            int l = Integer.parseInt(mortgageBankPackage.lockInPeriod);
                            if (l > 1) {
                                lockInPeriod = l + " Yrs";
                            } else
                                lockInPeriod = l + " Yr";
                        }

                        lo_textViewRateValue.setText(rateType + " " + lockInPeriod);
                    }
                    // A blank address is shown as "Not Keyed in".
                    if (!StringUtil.isNullOrEmpty(lo_applicationPO.address)) {
                        lo_textViewPropertyAddressValue.setText(lo_applicationPO.address);
                    } else {
                        lo_textViewPropertyAddressValue.setText("Not Keyed in");
                    }
                    // A submitted application shows its details button and the label whose key
                    // equals bankerStatus. The scan stops at the first match.
                    if (lo_applicationPO.submitted) {
                        btnViewLODetail.setVisibility(View.VISIBLE);
                        for (CategoryInfo categoryInfo : bankerStatus) {
                            if (categoryInfo.key == lo_applicationPO.bankerStatus) {
                                lo_textViewIPAApplicationStatus.setText(categoryInfo.value);
                                break;
                            }
                        }

                    } else {
                        ipa_textViewIPAApplicationStatus.setText("Awaiting Submission");
                        btnViewLODetail.setVisibility(View.GONE);
                    }
                    // Valuation states: "P" or "M" awaits payment, "S" is purchased, and "C" is
                    // ready and shows a details button. With no request the user is asked to
                    // purchase one. These comparisons ignore case, unlike the click handler above.
                    if (lo_applicationPO.valuationRequest != null) {

                        String pendingPayment = lo_applicationPO.valuationRequest.status;
                        if ("P".equalsIgnoreCase(pendingPayment) || "M".equalsIgnoreCase(pendingPayment)) {
                            lo_textViewSrxValuationValue.setText("Please make payment");
                            lo_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.gray));
                            btnViewSrxValuationDetail_Lo.setVisibility(View.GONE);
                        } else if ("S".equalsIgnoreCase(pendingPayment)) {
                            lo_textViewSrxValuationValue.setText("Purchased.");
                            btnViewSrxValuationDetail_Lo.setVisibility(View.GONE);
                            lo_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.gray));
                        } else if ("C".equalsIgnoreCase(lo_applicationPO.valuationRequest.status)) {
                            lo_textViewSrxValuationValue.setText("Ready");
                            lo_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.green));
                            btnViewSrxValuationDetail_Lo.setVisibility(View.VISIBLE);
                            btnViewSrxValuationDetail_Lo.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, SrxValuationStatusActivity.class);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        lo_textViewSrxValuationValue.setText("Please purchase");
                        lo_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.gray));
                        btnViewSrxValuationDetail_Lo.setVisibility(View.GONE);
                    }

                  // The first matching key sets the title search text, and no match leaves the
                  // text as it was.
                  for(CategoryInfo categoryInfo :bankruptcyStatus){
                       if( categoryInfo.key  == lo_applicationPO.titleDeedStatus) {
                           lo_textViewTitleSearchValue.setText(categoryInfo.value);
                           break;
                       }
                    }

                    // The details button appears only for title-deed status 2 or 3, the two states
                    // its click handles.
                    if (lo_applicationPO.titleDeedStatus != 2 && lo_applicationPO.titleDeedStatus != 3) {
                        btnViewBankruptcyDetail_Lo.setVisibility(View.GONE);
                    } else {
                        btnViewBankruptcyDetail_Lo.setVisibility(View.VISIBLE);
                    }
                    btnViewBankruptcyDetail_Lo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status 3 with a deed opens the result screen. Status 2 shows the
                            // submission dialog in its title-deed mode.
                            if (lo_applicationPO.titleDeedStatus == 3 && lo_applicationPO.titleDeed != null) {
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyCheckResultActivity.class);
                                intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                startActivity(intent);
                            } else if (lo_applicationPO.titleDeedStatus == 2) {
                               showSuccessDialog(lo_applicationPO, true);
                            }
                        }
                    });
                }

            }

            @Override
            public void overrideTitle() {

                // The header shows the first consent's name. Without consents the header keeps its
                // previous text.
                if (Mortgage_Financing_Activity.this.portfolioConsentsList != null
                        && Mortgage_Financing_Activity.this.portfolioConsentsList.size() > 0) {

                    ClientPortfolioConsentPO clientPortfolioConsentPO = Mortgage_Financing_Activity.this.portfolioConsentsList.get(0);
                    textViewClientFolderName.setText(clientPortfolioConsentPO.name + " > Financing >\n Loan Approval Process");
                }

            }

            // This page has no top-right action.
            @Override
            public void setTopRightAction(TextView textView) {


            }

        });

        return view;
    }

    /**
     * Initialize the IPA view
     *
     * @return the view for IPA
     */
    private  View initializeIPA() {
                // Inflated once. The handler set below captures the views found here and uses them
                // whenever the pager shows page 2.
                final View loanIPAView = View.inflate(this, R.layout.mortgage_ipa_layout, null);

                // get the progress bar
                ipa_pb_maybank_product_review = (ProgressBar) loanIPAView.findViewById(R.id.progressBarMayBankReview);
                // Bars are kept in fields so refreshPage can set them. Each one matches a progress
                // key, such as banker, property, ipaForm or titleDeed.
                ipa_pb_select_banker_review = (ProgressBar) loanIPAView.findViewById(R.id.progressBar_select_banker);
                ipa_pb_property_address = (ProgressBar) loanIPAView.findViewById(R.id.progressBar_address);
                ipa_pb_srx_valuation = (ProgressBar) loanIPAView.findViewById(R.id.pb_ipa_quality_srx_valuation);
                ipa_pb_ipa_application_form = (ProgressBar) loanIPAView.findViewById(R.id.progressBar_ipa_app_form);
                ipa_pb_bankruptcy_check = (ProgressBar) loanIPAView.findViewById(R.id.pb_ipa_quality_bankruptcy);
                // Get the IPA View
                final View layoutMayBankReview = loanIPAView.findViewById(R.id.layout_maybank_product_review);
                final View layoutSelectBanker = loanIPAView.findViewById(R.id.layout_select_banker);
                final View  layoutOrderSrxValuation, layoutEnterPropertyAddress, layoutIpaApplicationForm, layout_bankruptcy;

                // Rows whose clicks loadPage wires to the address, form, valuation and bankruptcy
                // screens.
                layoutOrderSrxValuation = loanIPAView.findViewById(R.id.layout_order_srx_valuation);
                layoutEnterPropertyAddress = loanIPAView.findViewById(R.id.layout_view_address);
                layoutIpaApplicationForm = loanIPAView.findViewById(R.id.layout_IPA_application_form);
                layout_bankruptcy = loanIPAView.findViewById(R.id.layout_quality_bankruptcy);

        ipa_textView_progress_maybank_product_review = (TextView) loanIPAView.findViewById(R.id.textViewPercentageIndicativeIPACalculator);
        ipa_textView_progress_select_banker_review = (TextView) loanIPAView.findViewById(R.id.textViewPercentageTextSelectBanker);
        ipa_textView_progress_property_address = (TextView) loanIPAView.findViewById(R.id.textViewPercentage);
        ipa_textView_progress_srx_valuation = (TextView) loanIPAView.findViewById(R.id.textViewPercentageOrderSRXValuation);
        ipa_textView_progress_ipa_application_form = (TextView) loanIPAView.findViewById(R.id.textViewPercentageTextIPAApplicationForm);

        ipa_textViewRateValue = (TextView) loanIPAView.findViewById(R.id.textViewRateValue);
        ipa_textViewBankerValue = (TextView) loanIPAView.findViewById(R.id.textViewBankerValue);
        ipa_textViewPropertyAddressValue = (TextView) loanIPAView.findViewById(R.id.textViewPropertyAddressValue);
        ipa_textViewSrxValuationValue = (TextView) loanIPAView.findViewById(R.id.textViewSrxValuationValue);
        ipa_textViewIPAApplicationStatus = (TextView) loanIPAView.findViewById(R.id.textViewIPAApplicationValue);
        // Tapping this shows contactLayout; nothing in this class hides it again.
        btnViewContactBanker = (TextView) loanIPAView.findViewById(R.id.btnViewContactBanker);
        ipa_textViewCreditReportValue  = (TextView)loanIPAView.findViewById(R.id.textViewCreditReportValue);
        ipa_pb_textView_progress_bankruptcy_check = (TextView) loanIPAView.findViewById(R.id.textViewTitleSearchProgress);
        ipa_textViewOnLeave  = (TextView)loanIPAView.findViewById(R.id.textViewOnLeave);
        ipa_textViewLeaveFromTo  = (TextView)loanIPAView.findViewById(R.id.leaveFromTo);
        ipa_textViewIPABankruptcyValue  =(TextView)loanIPAView.findViewById(R.id.textViewTitleSearchValueIPA);

        btnViewSrxValuationDetail_ipa  = (Button)loanIPAView.findViewById(R.id.btnViewSrxValuation_IPA);
        btnViewBankruptcyDetail_ipa   = (Button)loanIPAView.findViewById(R.id.btnViewBankruptcyStatusIPA);
        btnIPADetail = (Button)loanIPAView.findViewById(R.id.btnViewIPAStatus);



        // Contact panel revealed by the contact button. It is captured here because the listener
        // is created inside loadPage.
        final View contactLayout = loanIPAView.findViewById(R.id.contactLayout);

                // Same handler contract as on the loan page. Here the application is
                // ipa_applicationPO and the process request code is
                // REQUEST_APPLICATION_PROCESS_IPA.
                loanIPAView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

                    @Override
                    public void loadPage() {
                        // set the progress bar to green by default
                        ipa_pb_maybank_product_review.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_select_banker_review.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_property_address.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_srx_valuation.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_ipa_application_form.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_bankruptcy_check.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));

                        btnViewContactBanker.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                System.out.println("Contact Banker");
                                contactLayout.setVisibility(View.VISIBLE);

                            }
                        });

                        layoutMayBankReview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // Opens the IPA process (APP_TYPE 1). A RESULT_OK moves the pager
                                // to IPA and stores the returned application.
                                intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                intent.putExtra("APP_TYPE", 1);

                                startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);

                            }
                        });

                        layoutEnterPropertyAddress.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Address editing for the IPA. Unlike the loan page, isResidential
                                // is not passed.
                                Intent changeAddressIntent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                                changeAddressIntent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                changeAddressIntent.putExtra("portfolioItems", portfolioItemPO);
                                changeAddressIntent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                changeAddressIntent.putExtra("APP_TYPE", 1);
                                startActivityForResult(changeAddressIntent, EDIT_PROPERTY_ADDRESS);
                            }
                        });

                        layoutIpaApplicationForm.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // IPA form. Its result is handled under REQUEST_IPA whatever the
                                // result code.
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("APP_TYPE", 1);
                                intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                startActivityForResult(intent, REQUEST_IPA);
                            }
                        });

                        layoutOrderSrxValuation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // Each early return stops the code below from reading the
                                // valuation of a null application or a null request.
                                if (ipa_applicationPO == null) {
                                    intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                    intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    startActivityForResult(intent, REQUEST_VALUATION_IPA);
                                    return;
                                }

                                SrxValuationRequestPO srxValuationRequestPO = ipa_applicationPO.valuationRequest;
                                if (srxValuationRequestPO == null) {
                                    intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                    intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    startActivityForResult(intent, REQUEST_VALUATION_IPA);
                                    return;
                                }

                                // payment not yet made
                                if ((srxValuationRequestPO.status.equals("P") || srxValuationRequestPO.status.equals("M"))) {
                                    XValuationRequestPo valuationPo = new XValuationRequestPo();
                                    valuationPo.projectName = srxValuationRequestPO.projectName;
                                    valuationPo.fullAddress = srxValuationRequestPO.fullAddress;
                                    valuationPo.sizeSqft = srxValuationRequestPO.sizeSqft;
                                    valuationPo.renovationCost = srxValuationRequestPO.renovationCost;
                                    valuationPo.renovationYear = srxValuationRequestPO.renovationYear;
                                    valuationPo.srxValuationRequestId = srxValuationRequestPO.id;
                                    valuationPo.dateRequestedReadable = srxValuationRequestPO.dateCreate;
                                    valuationPo.pesSize = srxValuationRequestPO.pesSize;
                                    valuationPo.postalCode = srxValuationRequestPO.postalCode;
                                    valuationPo.propertyType = srxValuationRequestPO.propertyType;
                                    final String amountMade = srxValuationRequestPO.price;
                                    Intent valuationPaymentIntent = new Intent(Mortgage_Financing_Activity.this, ValuationPaymentActivity.class);
                                    valuationPaymentIntent.putExtra("valuationRequestId", srxValuationRequestPO.id);
                                    valuationPaymentIntent.putExtra("ValuationRequest", valuationPo);
                                    valuationPaymentIntent.putExtra("priceCharge", amountMade);
                                    startActivityForResult(valuationPaymentIntent, REQUEST_VALUATION_IPA);
                                } else if (srxValuationRequestPO.status.equals("S")) {
                                    // Status "S" leads to photo upload with the request's
                                    // identifying details only.
                                    XValuationRequestPo valuationPo = new XValuationRequestPo();

                                    valuationPo.projectName = srxValuationRequestPO.projectName;
                                    valuationPo.fullAddress = srxValuationRequestPO.fullAddress;
                                    valuationPo.sizeSqft = srxValuationRequestPO.sizeSqft;
                                    valuationPo.renovationCost = srxValuationRequestPO.renovationCost;
                                    valuationPo.renovationYear = srxValuationRequestPO.renovationYear;
                                    valuationPo.dateRequestedReadable = srxValuationRequestPO.dateCreate;
                                    valuationPo.srxValuationRequestId = srxValuationRequestPO.id;

                                    Intent valuationPhotoUploadIntent = new Intent(Mortgage_Financing_Activity.this, ValuationPhotoUploadActivity.class);

                                    valuationPhotoUploadIntent.putExtra("ValuationRequest", valuationPo);

                                    startActivityForResult(valuationPhotoUploadIntent, REQUEST_VALUATION_IPA);

                                } else if (srxValuationRequestPO.status.equals("C")) {
                                    // valuation is ready
                                    intent = new Intent(Mortgage_Financing_Activity.this, NewXValueActivity.class);
                                    // The finished-valuation screen receives xValue blank, and the
                                    // price, listing and goodwill details come from the request.
                                    intent.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_VALUATION);
                                    XValuationRequestPo valuationPo = new XValuationRequestPo();
                                    valuationPo.projectName = srxValuationRequestPO.projectName;
                                    valuationPo.pesSize = srxValuationRequestPO.pesSize;
                                    valuationPo.propertyType = srxValuationRequestPO.propertyType;
                                    valuationPo.postalCode = srxValuationRequestPO.postalCode;
                                    valuationPo.sizeSqft = srxValuationRequestPO.sizeSqft;
                                    valuationPo.srxValuationPrice = srxValuationRequestPO.srxValuationPrice;
                                    valuationPo.srxValuationStatus = srxValuationRequestPO.status;
                                    valuationPo.srxValuationRequestId = srxValuationRequestPO.id;
                                    valuationPo.renovationCost = srxValuationRequestPO.renovationCost;
                                    valuationPo.renovationYear = srxValuationRequestPO.renovationYear;
                                    valuationPo.xValue = "";
                                    valuationPo.xListing = srxValuationRequestPO.xListing;
                                    valuationPo.listingPrice = srxValuationRequestPO.listingPrice;
                                    valuationPo.goodWillPercent = srxValuationRequestPO.goodWillPercent;
                                    valuationPo.id = srxValuationRequestPO.id;
                                    valuationPo.fullAddress = srxValuationRequestPO.fullAddress;
                                    valuationPo.dateRequestedReadable = srxValuationRequestPO.dateCreate;
                                    System.out.println("srxValuationRequestId 1" + valuationPo.srxValuationRequestId);
                                    intent.putExtra("VALUATION_REQUEST", valuationPo);
                                    startActivityForResult(intent, REQUEST_VALUATION_IPA);
                                }
                            }
                        });

                        layoutSelectBanker.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Banker selection for the IPA. Its result arrives under
                                // VIEW_RATE.
                                Intent selectBankerIntent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                selectBankerIntent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                                selectBankerIntent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                selectBankerIntent.putExtra("APP_TYPE", 1);
                                selectBankerIntent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                selectBankerIntent.putExtra("portfolioItems", portfolioItemPO);
                                // VIEW_RATE is the same value as EDIT_PROPERTY_ADDRESS.
                                // Results from banker selection and from address editing arrive
                                // with the same request code.
                                startActivityForResult(selectBankerIntent, VIEW_RATE);

                            }
                        });

                        btnIPADetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(ipa_applicationPO == null || ipa_applicationPO.id == 0) // haven't filled IPA
                                    return;

                                // bankerStatus 10, which loadApplicationStatus shows as "IPA
                                // Approved", opens the status screen. Any other status shows the
                                // submission dialog.
                                if (ipa_applicationPO.bankerStatus == 10) {
                                    Intent applicationStatusIntent = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                    applicationStatusIntent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    applicationStatusIntent.putExtra("APP_TYPE", 1);
                                    startActivity(applicationStatusIntent);
                                } else {
                                    showSuccessDialog(ipa_applicationPO, false);
                                }
                            }
                        });

                        // bankruptcy check
                        layout_bankruptcy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Needs ipa_applicationPO to be set. A deed on record opens the check
                        // result; otherwise the check is started and returns under
                        // VIEW_BANKRUPTCY_CHECK.
                        if (ipa_applicationPO.titleDeed != null) {
                            // view detail
                            Intent resultIntent  = new Intent (Mortgage_Financing_Activity.this,BankruptcyCheckResultActivity.class);
                            resultIntent.putExtra("APPLICATION_PO", ipa_applicationPO);
                            resultIntent.putExtra("portfolioItems", portfolioItemPO);
                            startActivity(resultIntent);

                        } else {

                            Intent startTransaction = new Intent(Mortgage_Financing_Activity.this, BankruptcyActivity.class);
                            startTransaction.putExtra("APPLICATION_PO", ipa_applicationPO);
                            startActivityForResult(startTransaction, VIEW_BANKRUPTCY_CHECK);
                        }
                    }
                });

                        // Drawing follows the wiring, as on the loan page, so one loadPage call
                        // both wires and fills the page.
                        refreshPage();

                    }

                    // Same redraw as on the loan page. The form progress key here is ipaForm, and
                    // everything after the progress bars is skipped when ipa_applicationPO is
                    // null.
                    @Override
                    public void refreshPage() {
                        // show progress of IPA
                        if (ipa_applicationPO != null && ipa_applicationPO.progressItems != null && ipa_applicationPO.progressItems.size() > 0) {
                            for (int i = 0; i < ipa_applicationPO.progressItems.size(); i++) {
                                MortgageProgress mortgageProgress = ipa_applicationPO.progressItems.get(i);
                                if ("productReview".equalsIgnoreCase(mortgageProgress.key)) {
                                    ipa_pb_maybank_product_review.setProgress(mortgageProgress.value);
                                    ipa_textView_progress_maybank_product_review.setText(mortgageProgress.value + " % Completed");
                                } else if ("banker".equalsIgnoreCase(mortgageProgress.key)) {
                                    ipa_pb_select_banker_review.setProgress(mortgageProgress.value);
                                    ipa_textView_progress_select_banker_review.setText(mortgageProgress.value + " % Completed");
                                } else if ("property".equalsIgnoreCase(mortgageProgress.key)) {
                                    ipa_pb_property_address.setProgress(mortgageProgress.value);
                                    ipa_textView_progress_property_address.setText(mortgageProgress.value + " % Completed");
                                } else if ("srxValuation".equalsIgnoreCase(mortgageProgress.key)) {
                                    ipa_pb_srx_valuation.setProgress(mortgageProgress.value);
                                    ipa_textView_progress_srx_valuation.setText(mortgageProgress.value + " % Completed");
                                } else if ("ipaForm".equalsIgnoreCase(mortgageProgress.key)) {
                                    ipa_pb_ipa_application_form.setProgress(mortgageProgress.value);
                                    ipa_textView_progress_ipa_application_form.setText(mortgageProgress.value + " % Completed");
                                } else if ("titleDeed".equalsIgnoreCase(mortgageProgress.key)) {
                                    ipa_pb_bankruptcy_check.setProgress(mortgageProgress.value);
                                    ipa_pb_textView_progress_bankruptcy_check.setText(mortgageProgress.value + " % Completed");
                                }
                            }
                        }
                        // Returning here leaves the banker, rate, address and status views as they
                        // were when there is no IPA.
                        if (ipa_applicationPO == null)
                            return;
                        // The leave notice uses INVISIBLE rather than GONE, so the layout keeps
                        // its space when the banker is not on leave.
                        if (ipa_applicationPO.mortgageBanker != null) {
                            BankerPO bankerPO = ipa_applicationPO.mortgageBanker;
                            if (!StringUtil.isNullOrEmpty(bankerPO.name)) {
                                ipa_textViewBankerValue.setText(bankerPO.name);
                            } else {
                                ipa_textViewBankerValue.setText("Please Select");
                            }
                            // display the leave from to only the banker is on leave
                            if(!StringUtil.isNullOrEmpty(bankerPO.leaveStatus) ){
                                ipa_textViewLeaveFromTo.setText(bankerPO.leaveFrom + " to "+bankerPO.leaveTo);
                                ipa_textViewOnLeave.setVisibility(View.VISIBLE);
                                ipa_textViewLeaveFromTo.setVisibility(View.VISIBLE);
                            }else{
                                ipa_textViewOnLeave.setVisibility(View.INVISIBLE);
                                ipa_textViewLeaveFromTo.setVisibility(View.INVISIBLE);
                            }


                        }


                        // Builds the rate label from the package. Example: rateType "1" with
                        // lockInPeriod "5" gives "Fixed 5 Yrs". parseInt throws on a non-numeric
                        // lockInPeriod.
                        if (ipa_applicationPO.mortgageRateBankPackage != null) {
                            MortgageRatePo rate = ipa_applicationPO.mortgageRateBankPackage;
                            String rateType = "";
                            String lockInPeriod = "";
                            if (StringUtil.isNullOrEmpty(rate.rateType)) {
                                ipa_textViewRateValue.setText("Please select");
                            } else {
                                if ("1".equalsIgnoreCase(rate.rateType)) {
                                    rateType = "Fixed";
                                } else if ("2".equalsIgnoreCase(rate.rateType)) {
                                    rateType = "Floating";
                                }
                            }
                            if (!StringUtil.isNullOrEmpty(rate.lockInPeriod)) {
                                int year = Integer.parseInt(rate.lockInPeriod);
                                if(year >1)
                                    lockInPeriod = year + " Yrs";
                                else
                                    lockInPeriod = year + " Yr";
                            }
                            ipa_textViewRateValue.setText(rateType + " " + lockInPeriod);
                        }

                        // A blank address is shown as "Not Keyed in".
                        if (!StringUtil.isNullOrEmpty(ipa_applicationPO.address)) {
                            ipa_textViewPropertyAddressValue.setText(ipa_applicationPO.address);
                        } else {
                            ipa_textViewPropertyAddressValue.setText("Not Keyed in");
                        }


                        // Submitted: the label comes from the first bankerStatus entry whose key
                        // matches, and the details button is shown. Not submitted: the button is
                        // hidden.
                        if (ipa_applicationPO.submitted) {
                            for (CategoryInfo item : bankerStatus) {
                                if (item.key == ipa_applicationPO.bankerStatus) {
                                    ipa_textViewIPAApplicationStatus.setText(item.value);
                                    break;
                                }
                            }
                            btnIPADetail.setVisibility(View.VISIBLE);
                        } else {
                            ipa_textViewIPAApplicationStatus.setText("Awaiting Submission");
                            btnIPADetail.setVisibility(View.GONE);
                        }
                        // Status letters are compared without regard to case. Only "C" shows the
                        // details button, and its listener is set again on each refresh.
                        if (ipa_applicationPO.valuationRequest != null) {
                            if ("P".equalsIgnoreCase(ipa_applicationPO.valuationRequest.status) || "M".equalsIgnoreCase(ipa_applicationPO.valuationRequest.status)) {
                                ipa_textViewSrxValuationValue.setText("Please make payment");
                                ipa_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.gray));
                                btnViewSrxValuationDetail_ipa.setVisibility(View.GONE);
                            } else if ("S".equalsIgnoreCase(ipa_applicationPO.valuationRequest.status)) {
                                ipa_textViewSrxValuationValue.setText("Purchased.");
                                btnViewSrxValuationDetail_ipa.setVisibility(View.GONE);
                                ipa_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.gray));
                            } else if ("C".equalsIgnoreCase(ipa_applicationPO.valuationRequest.status)) {
                                ipa_textViewSrxValuationValue.setText("Ready");
                                ipa_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.green));
                                btnViewSrxValuationDetail_ipa.setVisibility(View.VISIBLE);

                                // responds on the status for valuation
                                btnViewSrxValuationDetail_ipa.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, SrxValuationStatusActivity.class);
                                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        startActivity(intent);
                                    }
                                });

                            }
                        } else {
                            ipa_textViewSrxValuationValue.setText("Please purchase");
                            ipa_textViewSrxValuationValue.setTextColor(getResources().getColor(R.color.gray));
                            btnViewSrxValuationDetail_ipa.setVisibility(View.GONE);
                        }
                        // The first bankruptcyStatus entry whose key equals titleDeedStatus
                        // supplies the text. With no match the text keeps its last value.
                        for (CategoryInfo item : bankruptcyStatus) {
                            if (item.key == ipa_applicationPO.titleDeedStatus) {
                                ipa_textViewIPABankruptcyValue.setText(item.value);
                                break;
                            }
                        }
                        // Statuses 2 and 3 are the only ones the details click handles, so only
                        // they show the button.
                        if (ipa_applicationPO.titleDeedStatus == 2 || ipa_applicationPO.titleDeedStatus == 3) {
                            btnViewBankruptcyDetail_ipa.setVisibility(View.VISIBLE);
                        } else {
                            btnViewBankruptcyDetail_ipa.setVisibility(View.GONE);
                        }

                        // Status 3 needs a title deed to open the result screen. Status 2 shows
                        // the dialog in title-deed mode.
                        btnViewBankruptcyDetail_ipa.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ipa_applicationPO.titleDeedStatus == 3 && ipa_applicationPO.titleDeed != null) {
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyCheckResultActivity.class);
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    startActivity(intent);
                                } else if (ipa_applicationPO.titleDeedStatus == 2) {
                                    showSuccessDialog(ipa_applicationPO, true);
                                }
                            }
                        });
                    }

                    @Override
                    public String validateData() {
                        return null;
                    }

                    @Override
                    public void overrideTitle() {
                        // Header for the IPA page, taken from the first consent's name.
                        if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                            ClientPortfolioConsentPO consent = portfolioConsentsList.get(0);
                            {
                                textViewClientFolderName.setText(consent.name + " > Financing >\n In-Principle Approval (IPA)");
                            }
                        }
                    }

                    @Override
                    public void setTopRightAction(TextView textViewTopRight) {
                    }

                });
                return loanIPAView;

            }
	
	/**
	 * Builds the mortgage analysis page with address, indicative calculator and valuation rows.
	 * Its progress comes from mortgage_analysis_applicationPO.
	 */
	private View initializeMortgageAnalysis(){
		// Inflated once. The three row views are captured by the handler's loadPage, which wires
		// their clicks.
		final View view = View.inflate(this, R.layout.activity_finanacing_detail, null);
		final View view_address_layout = view.findViewById(R.id.layout_view_address);
		final View view_indicative_ipa_layout = view.findViewById(R.id.layout_indicative_ipa);
		final View view_xValue_layout = view.findViewById(R.id.xValueLayout);
		pBprogressBarPropertyAddressOptional = (ProgressBar) view.findViewById(R.id.progressBar_address);
		pBorderSRXValuation = (ProgressBar) view.findViewById(R.id.progressBar_quality_srx_valuation);
		pBindicativeIPACalculator= (ProgressBar) view.findViewById(R.id.progressBar_quality_indicative_ipa_calculator);
		textViewProgressAddress=(TextView) view.findViewById(R.id.textViewPercentagePropertyAddress);
		textViewProgressSRXValuation = (TextView) view.findViewById(R.id.textViewPercentageOrderSRXValuation);
		textViewProgressIPACalculator=(TextView) view.findViewById(R.id.textViewPercentageIndicativeIPACalculator);
		btnDownloadIndicativeIPACert =  (ImageView) view.findViewById(R.id.imageViewDownloadIPA);
		
		// The handler's loadPage wires the rows and then calls refreshPage. refreshPage resets the
		// drawables and reads the progress items.
		view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
			
			@Override
			public void setTopRightAction(TextView textView) {
				
			}
			
			// Drawables are reset on every refresh. Bars whose key is absent keep the value they
			// had before.
			@Override
			public void refreshPage() {
				pBprogressBarPropertyAddressOptional.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
				pBorderSRXValuation.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
				pBindicativeIPACalculator.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
				
				// Keys matched without regard to case: property, valuation and ipaCalculator.
				// Example: value 60 gives the label "60% Completed", with no space, unlike the IPA
				// and loan pages.
				if(mortgage_analysis_applicationPO!=null && mortgage_analysis_applicationPO.progressItems!=null && 
						mortgage_analysis_applicationPO.progressItems.size()>0){
					for (int i = 0; i < mortgage_analysis_applicationPO.progressItems.size(); i++) {
						MortgageProgress item = mortgage_analysis_applicationPO.progressItems.get(i);
						
						if("property".equalsIgnoreCase(item.key)){
							pBprogressBarPropertyAddressOptional.setProgress(item.value);
							textViewProgressAddress.setText(item.value+"% Completed");
						} else if("srxValuation".equalsIgnoreCase(item.key)){
							pBorderSRXValuation.setProgress(item.value);
							textViewProgressSRXValuation.setText(item.value+"% Completed");
						} else if("ipaCalculator".equalsIgnoreCase(item.key)){
							pBindicativeIPACalculator.setProgress(item.value);
							textViewProgressIPACalculator.setText(item.value+"% Completed");
						}
					}	
				}
			}
			
			@Override
			public void overrideTitle() {
				// Header for the analysis page, taken from the first consent's name.
				if(portfolioConsentsList!=null && portfolioConsentsList.size() > 0) {
					ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
					textViewClientFolderName.setText(clientPortfolioConsentPO.name+" > Financing >\n Mortgage Needs Analysis");
				}
			}
			
			
			@Override
			public String validateData() {
				return null;
			}
			
			
			@Override
			public void loadPage() {
				// Address editing for the analysis application, sent with APP_TYPE 3.
				view_address_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Mortgage_Financing_Activity.this,
								EnterPropertyAddressActivity.class);
						intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
						intent.putExtra("portfolioItems", portfolioItemPO);
						intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
						intent.putExtra("APP_TYPE", 3); // Mortgage Analysis
						startActivityForResult(intent,EDIT_PROPERTY_ADDRESS);
					}
				});
			
				view_indicative_ipa_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Indicative calculator. It returns under MORTGAGE_ANALYSIS_REQUEST, and
						// onActivityResult stores the result only on RESULT_OK.
						Intent intent = new Intent(Mortgage_Financing_Activity.this,
								IndicativeIPACalculatorActivity.class);
						intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
						intent.putExtra("portfolioItems", portfolioItemPO);
						intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
						startActivityForResult(intent, MORTGAGE_ANALYSIS_REQUEST);
					}
				});
				
				view_xValue_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Same valuation routing as on the IPA and loan pages, keyed on the
						// analysis application and returning under REQUEST_VALUATION_MORTGAGE.
						if (mortgage_analysis_applicationPO == null) {
							final Intent intent = new Intent(Mortgage_Financing_Activity.this,
									EDMValuationReport.class);
							intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
							intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
							startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
						} else {
							// null starts a new request. Otherwise "P"/"M" opens payment, "S"
							// opens photo upload and "C" opens the result, compared with equals,
							// so status must be non-null.
							SrxValuationRequestPO srxValuationRequestPO = mortgage_analysis_applicationPO.valuationRequest;
							//if null request!
							if (srxValuationRequestPO == null) {
								final Intent intent = new Intent(Mortgage_Financing_Activity.this,
										EDMValuationReport.class);
								intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
								intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
								startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
							}
							// status "P" or "M": open the payment screen
							else if (srxValuationRequestPO.status.equals("P") || srxValuationRequestPO.status.equals("M")) {
								final Intent intent = new Intent(Mortgage_Financing_Activity.this,
										ValuationPaymentActivity.class);
								intent.putExtra("valuationRequestId", srxValuationRequestPO.id);
								final XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
								xValuationRequestPo.projectName = srxValuationRequestPO.projectName;
								xValuationRequestPo.fullAddress = srxValuationRequestPO.fullAddress;
								xValuationRequestPo.sizeSqft = srxValuationRequestPO.sizeSqft;
								xValuationRequestPo.renovationCost = srxValuationRequestPO.renovationCost;
								xValuationRequestPo.renovationYear = srxValuationRequestPO.renovationYear;
								xValuationRequestPo.srxValuationRequestId = srxValuationRequestPO.id;
								xValuationRequestPo.dateRequestedReadable = srxValuationRequestPO.dateCreate;
								xValuationRequestPo.pesSize = srxValuationRequestPO.pesSize;
								xValuationRequestPo.postalCode = srxValuationRequestPO.postalCode;
								xValuationRequestPo.propertyType = srxValuationRequestPO.propertyType;
								String priceCharge = srxValuationRequestPO.price;
								intent.putExtra("ValuationRequest", xValuationRequestPo);
								intent.putExtra("priceCharge", priceCharge);
								startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
							}
							// status "S": open the photo upload screen
							else if (srxValuationRequestPO.status.equals("S")) {
								final XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
								xValuationRequestPo.projectName = srxValuationRequestPO.projectName;
								xValuationRequestPo.fullAddress = srxValuationRequestPO.fullAddress;
								xValuationRequestPo.sizeSqft = srxValuationRequestPO.sizeSqft;
								xValuationRequestPo.renovationCost = srxValuationRequestPO.renovationCost;
								xValuationRequestPo.renovationYear = srxValuationRequestPO.renovationYear;
								xValuationRequestPo.dateRequestedReadable = srxValuationRequestPO.dateCreate;
								xValuationRequestPo.srxValuationRequestId = srxValuationRequestPO.id;
								final Intent intent = new Intent(Mortgage_Financing_Activity.this,
										ValuationPhotoUploadActivity.class);
								intent.putExtra("ValuationRequest", xValuationRequestPo);
								startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
							}
							// status "C": open the X-value screen
							else if (srxValuationRequestPO.status.equals("C")) {
								final Intent intent = new Intent(Mortgage_Financing_Activity.this,
										NewXValueActivity.class);
								intent.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_VALUATION);
								final XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
								xValuationRequestPo.projectName = srxValuationRequestPO.projectName;
								xValuationRequestPo.pesSize = srxValuationRequestPO.pesSize;
								xValuationRequestPo.propertyType = srxValuationRequestPO.propertyType;
								xValuationRequestPo.postalCode = srxValuationRequestPO.postalCode;
								xValuationRequestPo.sizeSqft = srxValuationRequestPO.sizeSqft;
								xValuationRequestPo.srxValuationPrice = srxValuationRequestPO.srxValuationPrice;
								xValuationRequestPo.srxValuationStatus = srxValuationRequestPO.status;
								xValuationRequestPo.srxValuationRequestId = srxValuationRequestPO.id;
								xValuationRequestPo.renovationCost = srxValuationRequestPO.renovationCost;
								xValuationRequestPo.renovationYear = srxValuationRequestPO.renovationYear;
								xValuationRequestPo.xValue = "";
								xValuationRequestPo.xListing = srxValuationRequestPO.xListing;
								xValuationRequestPo.listingPrice = srxValuationRequestPO.listingPrice;
								xValuationRequestPo.goodWillPercent = srxValuationRequestPO.goodWillPercent;
								xValuationRequestPo.id = srxValuationRequestPO.id;
								xValuationRequestPo.fullAddress = srxValuationRequestPO.fullAddress;
								xValuationRequestPo.dateRequestedReadable = srxValuationRequestPO.dateCreate;
								System.out.println("srxValuationRequestId 1" + xValuationRequestPo.srxValuationRequestId);
								intent.putExtra("VALUATION_REQUEST", xValuationRequestPo);
								startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
							}
						}
					}
				});
				
				// Draws the progress once the rows are wired.
				refreshPage();
			}
		});
		return view;
	}

	/**
	 * Builds the closing summary: balances for purchaser and vendor plus a progress figure. The
	 * server loads these each time the page is shown.
	 */
	private View initializeHomeClosing() {
		final View view = View.inflate(this, R.layout.activity_home_closing, null);
		final View view_address_layout = view.findViewById(R.id.layout_account_template);
		purchaser_amount = (TextView) view.findViewById(R.id.purchaser_amount);
		vendor_amount  = (TextView) view.findViewById(R.id.vendor_amount);
		home_closing_report_status = (TextView) view.findViewById(R.id.home_closing_report_status);
		// The summary's bar shares its id name with the analysis calculator bar, but it is looked
		// up inside this page's own view.
		progressBarCompleted = (ProgressBar) view.findViewById(R.id.progressBar_quality_indicative_ipa_calculator);
		textViewPercentageIndicativeIPACalculator=(TextView) view.findViewById(R.id.textViewPercentageIndicativeIPACalculator);
		btnViewReport = (Button) view.findViewById(R.id.btnViewReport);
		btnSendToClient = (Button) view.findViewById(R.id.btnSendToClient);
		
		// refreshPage and overrideTitle do nothing here. Each visit reloads in loadPage instead,
		// and the header keeps whatever the previous page wrote.
		view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
			
			@Override
			public void setTopRightAction(TextView textView) {
				
			}
			
			@Override
			public void refreshPage() {
			}
			
			@Override
			public void overrideTitle() {
				
			}
			
			@Override
			public String validateData() {
				return null;
			}
			
			@Override
			public void loadPage() {
				System.out.println("Completion Account Template");
				// One request per subitem of type 4. Each reply overwrites applicationClosingPO
				// and the shown figures, so when there are several, the last reply wins.
				if(portfolioItemPO!=null && portfolioItemPO.subitems!=null){
					for (int i = 0; i < portfolioItemPO.subitems.size(); i++) {
						ApplicationPO applicationPO = portfolioItemPO.subitems.get(i);
						// application type 4: home closing
						if(applicationPO.applicationType==4 ){
							int applicationClosingId = applicationPO.id;
							String idAsString = Integer.toString(applicationClosingId);
							
							System.out.println("loadMortgageApplicationClosing");
							Map<String, String> params = new HashMap<String, String>();
							params.put("action", "loadMortgageApplicationClosing");
							params.put("id", idAsString);
							
							String url = PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this)+"/mobile/cobroke/mortgage.cobroke";
							// The reply object is read under the key "result" and parsed into
							// ApplicationClosingPO with Gson.
							SimpleRequestResponseTask task = new SimpleRequestResponseTask(Mortgage_Financing_Activity.this,
									url, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
								@Override
								public void handleResponse(JSONObject responseObj) throws Exception {
									
									Type type = new TypeToken<ApplicationClosingPO>() {}.getType();
									Gson gson = new Gson();
									ApplicationClosingPO application_closing_obj = gson.fromJson(responseObj.getString("result"), type);
									applicationClosingPO = application_closing_obj;
									// US grouping with a leading dollar sign. Example: 1250000
									// becomes "$1,250,000".
									String purchaser_amount_str = "$" + NumberFormat.getNumberInstance(Locale.US).format(application_closing_obj.balancePurchaser);
									String vendor_amount_str = "$" + NumberFormat.getNumberInstance(Locale.US).format(application_closing_obj.balanceVendor);
									// A progress of 65 gives "65% Completed". That text goes into
									// two views, and the bar is set to the same number.
									String home_closing_report_status_str = application_closing_obj.progress +"% Completed";
									purchaser_amount.setText(purchaser_amount_str);
									vendor_amount.setText(vendor_amount_str);
									home_closing_report_status.setText(home_closing_report_status_str);
									progressBarCompleted.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
									progressBarCompleted.setProgress(application_closing_obj.progress);
									textViewPercentageIndicativeIPACalculator.setText(home_closing_report_status_str);
									System.out.println(application_closing_obj);
									
								}
							});
							task.setCheckResponse(true).setCloseWhenError(false).execute();
						}
					}
				}
				
				((Button) findViewById(R.id.btnViewReport)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// applicationClosingPO must already hold the loaded record when this is
						// tapped, because its id is read here. The buttons are looked up through
						// the activity, so the first matching view in the attached hierarchy gets
						// each listener.
						MortageReportUtil.downloadReport(applicationClosingPO.id, "9", Mortgage_Financing_Activity.this, lo_applicationPO, false, "Home_Closing_Report");
					}
				});
				((Button) findViewById(R.id.btnSendToClient)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MortageReportUtil.downloadProgressReport(applicationClosingPO.id,  Mortgage_Financing_Activity.this, lo_applicationPO, true);
					}
				});
				
				// The account row opens page 5, the editable closing form.
				view_address_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(5, false);
					}
				});
				refreshPage();
			}
		});
		return view;
	}
    // end CoBroking related

    private View initializeHomeClosingFakeImage() {
        // Builds the closing form: amount fields, four add/less switches, eight date pickers and a
        // submit button. Its refreshPage reloads the saved values.
        View v = View.inflate(this, R.layout.fake_image_layout, null);
        // This local hides the field of the same name inside the handlers below, so submit fills
        // this one object. The object is reused on each submit, and every field is written again
        // each time.
        final ApplicationClosingPO applicationClosingPO = new ApplicationClosingPO();
        editTextSalePrice = (EditText) v.findViewById(R.id.editTextSalePrice);
        editTextOptionMoney = (EditText) v.findViewById(R.id.editTextOptionMoney);
        editTextOptionExcerciseMoney = (EditText) v.findViewById(R.id.editTextOptionExcerciseMoney);
        editTextOptionTotal = (EditText) v.findViewById(R.id.editTextOptionTotal);
        editTextCpfRefund = (EditText) v.findViewById(R.id.editTextCpfRefund);
        editTextRedemptionMonies = (EditText) v.findViewById(R.id.editTextRedemption);
        editTextCpfTotal = (EditText) v.findViewById(R.id.editTextCpfTotal);

        // Each group's first child means add and any other child means subtract. The groups drive
        // operatorOne to operatorFour.
        final RadioGroup radioAddLessOne = (RadioGroup) v.findViewById(R.id.radioAddLessOne);
        final RadioGroup radioAddLessTwo = (RadioGroup) v.findViewById(R.id.radioAddLessTwo);
        final RadioGroup radioAddLessThree = (RadioGroup) v.findViewById(R.id.radioAddLessThree);
        final RadioGroup radioAddLessFour = (RadioGroup) v.findViewById(R.id.radioAddLessFour);

        editTextPropertyTax = (EditText) v.findViewById(R.id.editTextPropertyTax);
        editTextMaintenanceFees = (EditText) v.findViewById(R.id.editTextMaintenanceFees);
        editTextGroundRent = (EditText) v.findViewById(R.id.editTextGroundRent);
        editTextAppointmentRental = (EditText) v.findViewById(R.id.editTextAppointmentRental);

        editTextBalanceDueToPurchaser = (EditText) v.findViewById(R.id.editTextBalanceDueToPurchaser);

        editTextSolicitorsInvoiceNo = (EditText) v.findViewById(R.id.editTextSolicitorsInvoiceNo);
        editTextVendorsAmount = (EditText) v.findViewById(R.id.editTextVendorsAmount);
        editTextMortgageesInvoiceNo = (EditText) v.findViewById(R.id.editTextMortgageesInvoiceNo);
        editTextMortgageesAmount = (EditText) v.findViewById(R.id.editTextMortgageesAmount);
        editTextCpfInvoiceNo = (EditText) v.findViewById(R.id.editTextCpfInvoiceNo);
        editTextCpfAmountInvoiceNo = (EditText) v.findViewById(R.id.editTextCpfAmountInvoiceNo);
        editTextAgentCommision = (EditText) v.findViewById(R.id.editTextAgentCommision);
        editTextAgentCommisionAmount = (EditText) v.findViewById(R.id.editTextAgentCommisionAmount);
        editTextBalanceToVendor = (EditText) v.findViewById(R.id.editTextBalanceToVendor);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

        // Dates are shown as day, three-letter English month and four-digit year, the text the
        // server later receives.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // Every picker opens on the date this page was built, not on the date currently shown in
        // its field.
        Calendar newCalendar = Calendar.getInstance();

        propertyTaxDateStart = (TextView) v.findViewById(R.id.propertyTaxDateStart);
        // TYPE_NULL keeps the keyboard away, so the picker is the only way to set the date. Each
        // field requests focus in turn, and the last one ends up focused.
        propertyTaxDateStart.setInputType(InputType.TYPE_NULL);
        propertyTaxDateStart.requestFocus();

        propertyTaxDateEnd = (TextView) v.findViewById(R.id.propertyTaxDateEnd);
        propertyTaxDateEnd.setInputType(InputType.TYPE_NULL);
        propertyTaxDateEnd.requestFocus();

        maintenanceFeesDateStart = (TextView) v.findViewById(R.id.maintenanceFeesDateStart);
        maintenanceFeesDateStart.setInputType(InputType.TYPE_NULL);
        maintenanceFeesDateStart.requestFocus();

        maintenanceFeesDateEnd = (TextView) v.findViewById(R.id.maintenanceFeesDateEnd);
        maintenanceFeesDateEnd.setInputType(InputType.TYPE_NULL);
        maintenanceFeesDateEnd.requestFocus();

        groundRentDateStart = (TextView) v.findViewById(R.id.groundRentDateStart);
        groundRentDateStart.setInputType(InputType.TYPE_NULL);
        groundRentDateStart.requestFocus();

        groundRentDateEnd = (TextView) v.findViewById(R.id.groundRentDateEnd);
        groundRentDateEnd.setInputType(InputType.TYPE_NULL);
        groundRentDateEnd.requestFocus();

        appointmentRentalDateStart = (TextView) v.findViewById(R.id.appointmentRentalDateStart);
        appointmentRentalDateStart.setInputType(InputType.TYPE_NULL);
        appointmentRentalDateStart.requestFocus();

        appointmentRentalDateEnd = (TextView) v.findViewById(R.id.appointmentRentalDateEnd);
        appointmentRentalDateEnd.setInputType(InputType.TYPE_NULL);
        appointmentRentalDateEnd.requestFocus();


        // The stored salePrice follows the field on every focus change, gained or lost.
        editTextSalePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                salePrice = editTextSalePrice.getText().toString();
            }
        });

        // When focus leaves either option field, the option total is recomputed. Example: "10,000"
        // and "40,000" give 50000, written back without commas.
        editTextOptionMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    optionMoney = editTextOptionMoney.getText().toString();
                    optionExcerciseMoney = editTextOptionExcerciseMoney.getText().toString();
                    // computeTotal throws NumberFormatException on decimal text, so amounts are
                    // entered as whole numbers.
                    int optionTotal = computeTotal(optionMoney, optionExcerciseMoney);
                    String optionTotalString = Integer.toString(optionTotal);

                    editTextOptionTotal.setText(optionTotalString);

                    System.out.println("Option Money total: "+optionTotal);
                }
            }
        });

        // Same recomputation when focus leaves the exercise-money field, so the total follows both
        // inputs.
        editTextOptionExcerciseMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    optionMoney = editTextOptionMoney.getText().toString();
                    optionExcerciseMoney = editTextOptionExcerciseMoney.getText().toString();
                    int optionTotal = computeTotal(optionMoney, optionExcerciseMoney);
                    String optionTotalString = Integer.toString(optionTotal);

                    editTextOptionTotal.setText(optionTotalString);

                    System.out.println("Option Money total: "+optionTotal);
                }
            }
        });
        // When focus leaves the refund field, the CPF total becomes refund plus redemption money.
        editTextCpfRefund.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    cpfRefund = editTextCpfRefund.getText().toString();
                    redemptionMonies = editTextRedemptionMonies.getText().toString();
                    int cpfTotal = computeTotal(cpfRefund, redemptionMonies);
                    String cpfTotalString = Integer.toString(cpfTotal);

                    editTextCpfTotal.setText(cpfTotalString);

                    System.out.println("CPF total: "+cpfTotal);
                }
            }
        });
        // Same recomputation when focus leaves the redemption field.
        editTextRedemptionMonies.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    cpfRefund = editTextCpfRefund.getText().toString();
                    redemptionMonies = editTextRedemptionMonies.getText().toString();
                    int cpfTotal = computeTotal(cpfRefund, redemptionMonies);
                    String cpfTotalString = Integer.toString(cpfTotal);

                    editTextCpfTotal.setText(cpfTotalString);

                    System.out.println("Redemption Monies: "+cpfTotal);
                }
            }
        });

        // On a change, the sign is stored and all current amounts are reread, so
        // computeHomeClosing sees the new operator together with the latest field text.
        radioAddLessOne.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessOne.findViewById(checkedId);
                        // indexOfChild gives the checked button's position among the group's
                        // children, so the layout must keep the add button first.
                        int radioOne = radioAddLessOne.indexOfChild(radioButton);
                        operatorOne = (radioOne == 0) ? "+" : "-";

                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        // The arguments are in computeHomeClosing's order: three deductions, four
                        // signed items with their four signs, then four invoice amounts.
                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Controls the maintenance fee sign (operatorTwo), and otherwise does the same as the
        // first group.
        radioAddLessTwo.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessTwo.findViewById(checkedId);
                        int radioOne = radioAddLessTwo.indexOfChild(radioButton);
                        operatorTwo = (radioOne == 0) ? "+" : "-";

                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Controls the ground rent sign (operatorThree).
        radioAddLessThree.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessThree.findViewById(checkedId);
                        int radioOne = radioAddLessThree.indexOfChild(radioButton);
                        operatorThree = (radioOne == 0) ? "+" : "-";

                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Controls the rental sign (operatorFour).
        radioAddLessFour.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessFour.findViewById(checkedId);
                        int radioOne = radioAddLessFour.indexOfChild(radioButton);
                        operatorFour = (radioOne == 0) ? "+" : "-";

                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Leaving the property tax field reruns the computation with the current operators. Locals
        // are used here, so the scratch fields keep their earlier values.
        editTextPropertyTax.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // reads the current values without storing them in the fields
                    String salePriceValue = editTextSalePrice.getText().toString();
                    String lessTotalValue = editTextOptionTotal.getText().toString();
                    String cpfTotalValue = editTextCpfTotal.getText().toString();

                    String propertyTaxValue = editTextPropertyTax.getText().toString();
                    String maintenanceFeeValue = editTextMaintenanceFees.getText().toString();
                    String groundRentValue = editTextGroundRent.getText().toString();
                    String rentalValue = editTextAppointmentRental.getText().toString();

                    String vendorAmountValue = editTextVendorsAmount.getText().toString();
                    String mortgageAmountValue = editTextMortgageesAmount.getText().toString();
                    String cpfAmountValue = editTextCpfAmountInvoiceNo.getText().toString();
                    String agentCommissionValue = editTextAgentCommisionAmount.getText().toString();

                    computeHomeClosing(salePriceValue, lessTotalValue, cpfTotalValue, propertyTaxValue, maintenanceFeeValue, groundRentValue, rentalValue, operatorOne, operatorTwo, operatorThree, operatorFour, vendorAmountValue, mortgageAmountValue, cpfAmountValue, agentCommissionValue);
                }
            }
        });

        // The picker writes the chosen day into its TextView using dateFormatter. monthOfYear is
        // zero-based, which matches Calendar.set.
        fromDatePropertyTax = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                propertyTaxDateStart.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Tapping the date text opens its picker; the text itself cannot be typed into.
        propertyTaxDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDatePropertyTax.show();
            }
        });

        toDatePropertyTax = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                propertyTaxDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        propertyTaxDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDatePropertyTax.show();
            }
        });

        fromDateMaintenanceFees = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                maintenanceFeesDateStart.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        maintenanceFeesDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDateMaintenanceFees.show();
            }
        });

        toDateMaintenanceFees = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                maintenanceFeesDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        maintenanceFeesDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDateMaintenanceFees.show();
            }
        });

        fromDateGroundRentDateStart = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                groundRentDateStart.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        groundRentDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDateGroundRentDateStart.show();
            }
        });

        toDateGroundRentDateEnd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                groundRentDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        groundRentDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDateGroundRentDateEnd.show();
            }
        });

        fromDateAppointmentRentalDateStart = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                appointmentRentalDateStart.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        appointmentRentalDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDateAppointmentRentalDateStart.show();
            }
        });

        toDateAppointmentRentalDateEnd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                appointmentRentalDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        appointmentRentalDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDateAppointmentRentalDateEnd.show();
            }
        });


        // Collects every form value into applicationClosingPO and sends it with isSubmission
        // "false". Needs a non-empty portfolioConsentsList and a non-null portfolioItemPO, because
        // their ids are read first.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Request parameters: the action name, the closing record serialised by Gson, and
                // the submission flag.
                final Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "addUpdateMortgageApplicationClosing");
                // CoBroking related
                ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
                // The closing record is tied to the first consent and the current portfolio item.
                applicationClosingPO.clientPortfolioConsentId = consentPO.id;
                applicationClosingPO.clientPortfolioItemId = portfolioItemPO.id;
                // end CoBroking related
                salePrice = editTextSalePrice.getText().toString();
                // Every value is read again here rather than taken from focus handlers, so fields
                // edited without losing focus are still included.
                optionMoney = editTextOptionMoney.getText().toString();
                optionExcerciseMoney = editTextOptionExcerciseMoney.getText().toString();
                cpfRefund = editTextCpfRefund.getText().toString();
                redemptionMonies = editTextRedemptionMonies.getText().toString();
                lessTotal = editTextOptionTotal.getText().toString();
                cpfTotal = editTextCpfTotal.getText().toString();

                propertyTax = editTextPropertyTax.getText().toString();
                // Date texts are read as shown; placeholders are mapped to empty strings below.
                propertyTaxDateFrom = propertyTaxDateStart.getText().toString();
                propertyTaxDateTo = propertyTaxDateEnd.getText().toString();
                maintenanceFee = editTextMaintenanceFees.getText().toString();
                maintenanceFeeDateFrom = maintenanceFeesDateStart.getText().toString();
                maintenanceFeeDateTo = maintenanceFeesDateEnd.getText().toString();
                groundRent = editTextGroundRent.getText().toString();
                groundRentDateFrom = groundRentDateStart.getText().toString();
                groundRentDateTo = groundRentDateEnd.getText().toString();
                rental = editTextAppointmentRental.getText().toString();
                rentalDateFrom = appointmentRentalDateStart.getText().toString();
                rentalDateTo = appointmentRentalDateEnd.getText().toString();

                vendorSolicitorInvoice = editTextSolicitorsInvoiceNo.getText().toString();
                vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                mortgageSolicitorInvoice = editTextMortgageesInvoiceNo.getText().toString();
                mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                cpfSolicitorInvoice = editTextCpfInvoiceNo.getText().toString();
                cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                agentCommissionCompany = editTextAgentCommision.getText().toString();
                agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();
                balancePurchaser = editTextBalanceDueToPurchaser.getText().toString();
                balanceVendor = editTextBalanceToVendor.getText().toString();

                // Commas are stripped before parsing, so "1,200,000" becomes 1200000. Empty text
                // becomes 0. Decimal text such as "1,200.50" makes parseInt throw.
                applicationClosingPO.purchasePrice = !StringUtil.isNullOrEmpty(salePrice) ? Integer.parseInt(salePrice.replace(",", "")) : 0;
                applicationClosingPO.optionMoney = !StringUtil.isNullOrEmpty(optionMoney) ? Integer.parseInt(optionMoney.replace(",", "")) : 0;
                applicationClosingPO.optionExerciseMoney = !StringUtil.isNullOrEmpty(optionExcerciseMoney) ? Integer.parseInt(optionExcerciseMoney.replace(",", "")) : 0;
                applicationClosingPO.cpfRefund = !StringUtil.isNullOrEmpty(cpfRefund) ? Integer.parseInt(cpfRefund.replace(",", "")) : 0;
                applicationClosingPO.redemptionMoney = !StringUtil.isNullOrEmpty(redemptionMonies) ? Integer.parseInt(redemptionMonies.replace(",", "")) : 0;

                // CoBroking related
                applicationClosingPO.propertyTax = !StringUtil.isNullOrEmpty(propertyTax) ? Integer.parseInt(propertyTax.replace(",", "")) : 0;
                // The placeholder "Start Date" or "End Date" means no date was picked, so an empty
                // string is sent.
                applicationClosingPO.propertyTaxDateFrom = propertyTaxDateFrom.equals("Start Date") ? "" : propertyTaxDateFrom;
                applicationClosingPO.propertyTaxDateTo = propertyTaxDateTo.equals("End Date") ? "" : propertyTaxDateTo;
                applicationClosingPO.maintenanceFee = !StringUtil.isNullOrEmpty(maintenanceFee) ? Integer.parseInt(maintenanceFee.replace(",", "")) : 0;
                applicationClosingPO.maintenanceFeeDateFrom = maintenanceFeeDateFrom.equals("Start Date") ? "" : maintenanceFeeDateFrom;
                applicationClosingPO.maintenanceFeeDateTo = maintenanceFeeDateTo.equals("End Date") ? "" : maintenanceFeeDateTo;
                applicationClosingPO.groundRent = !StringUtil.isNullOrEmpty(groundRent) ? Integer.parseInt(groundRent.replace(",", "")) : 0;
                applicationClosingPO.groundRentDateFrom = groundRentDateFrom.equals("Start Date") ? "" : groundRentDateFrom;
                applicationClosingPO.groundRentDateTo = groundRentDateTo.equals("End Date") ? "" : groundRentDateTo;
                applicationClosingPO.rental = !StringUtil.isNullOrEmpty(rental) ? Integer.parseInt(rental.replace(",", "")) : 0;
                applicationClosingPO.rentalDateFrom = rentalDateFrom.equals("Start Date") ? "" : rentalDateFrom;
                applicationClosingPO.rentalDateTo = rentalDateTo.equals("End Date") ? "" : rentalDateTo;
                applicationClosingPO.vendorSolicitorInvoice = vendorSolicitorInvoice;
                // Invoice numbers are sent as typed, while their amounts are parsed like the other
                // amounts.
                applicationClosingPO.vendorSolicitorInvoiceAmount = !StringUtil.isNullOrEmpty(vendorSolicitorInvoiceAmount) ? Integer.parseInt(vendorSolicitorInvoiceAmount.replace(",", "")) : 0;
                applicationClosingPO.mortgageSolicitorInvoice = mortgageSolicitorInvoice;
                applicationClosingPO.mortgageSolicitorInvoiceAmount = !StringUtil.isNullOrEmpty(mortgageSolicitorInvoiceAmount) ? Integer.parseInt(mortgageSolicitorInvoiceAmount.replace(",", "")) : 0;
                applicationClosingPO.cpfSolicitorInvoice = cpfSolicitorInvoice;
                applicationClosingPO.cpfSolicitorInvoiceAmount = !StringUtil.isNullOrEmpty(cpfSolicitorInvoiceAmount) ? Integer.parseInt(cpfSolicitorInvoiceAmount.replace(",", "")) : 0;
                applicationClosingPO.agentCommissionCompany = agentCommissionCompany;
                applicationClosingPO.agentCommissionAmount = !StringUtil.isNullOrEmpty(agentCommissionAmount) ? Integer.parseInt(agentCommissionAmount.replace(",", "")) : 0;
                // end CoBroking related
                parameters.put("applicationClosing", new Gson().toJson(applicationClosingPO));
                parameters.put("isSubmission", String.valueOf(false));
                // Saves go to the mortgage endpoint under the same base URL as the loads.
                String requestUrl = PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke";
                SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject result) throws Exception {
                        // The saved record is parsed into a local and goes no further; the form
                        // shows the user's own input.
                        if (result.has("result")) {
                            Type type = new TypeToken<ApplicationClosingPO>() { }.getType();
                            ApplicationClosingPO applicationClosingPO = new Gson().fromJson(result.getString("result"), type);
                        }
                    }
                };
                (new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, requestUrl, parameters, "result", handler)).setCheckResponse(true).setCloseWhenError(false).execute();
            }
        });

        // CoBroking related
        v.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            // Showing the page only triggers refreshPage, which reloads the saved record.
            @Override
            public void loadPage() {
                refreshPage();
            }

            @Override
            public void refreshPage() {
                // One load per subitem of type 4. Each reply overwrites the form, so the last
                // reply wins.
                if (portfolioItemPO != null && portfolioItemPO.subitems != null) {
                    for (ApplicationPO applicationPO : portfolioItemPO.subitems) {
                        if (applicationPO.applicationType == 4) {
                            String applicationId = Integer.toString(applicationPO.id);
                            final Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("action", "loadMortgageApplicationClosing");
                            parameters.put("id", applicationId);
                            String requestUrl = PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke";
                            SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                @Override
                                public void handleResponse(JSONObject result) throws Exception {
                                    Type type = new TypeToken<ApplicationClosingPO>() { }.getType();
                                    ApplicationClosingPO applicationClosingPO = new Gson().fromJson(result.getString("result"), type);
                                    // The sale price is written with Integer.toString, so it has
                                    // no commas or decimals.
                                    editTextSalePrice.setText(Integer.toString(applicationClosingPO.purchasePrice));
                                    // Double.toString renders a whole amount with a trailing ".0",
                                    // so 10000 appears as "10000.0".
                                    editTextOptionMoney.setText(Double.toString(applicationClosingPO.optionMoney));
                                    editTextOptionExcerciseMoney.setText(Double.toString(applicationClosingPO.optionExerciseMoney));
                                    // Totals are recomputed from the loaded parts rather than read
                                    // from the server.
                                    editTextOptionTotal.setText(Double.toString(applicationClosingPO.optionMoney + applicationClosingPO.optionExerciseMoney));
                                    editTextCpfTotal.setText(Double.toString(applicationClosingPO.cpfRefund + applicationClosingPO.redemptionMoney));
                                    // Dates are written as received. A null date field shows as
                                    // empty in the TextView.
                                    propertyTaxDateStart.setText(applicationClosingPO.propertyTaxDateFrom);
                                    propertyTaxDateEnd.setText(applicationClosingPO.propertyTaxDateTo);
                                    maintenanceFeesDateStart.setText(applicationClosingPO.maintenanceFeeDateFrom);
                                    maintenanceFeesDateEnd.setText(applicationClosingPO.maintenanceFeeDateTo);
                                    groundRentDateStart.setText(applicationClosingPO.groundRentDateFrom);
                                    groundRentDateEnd.setText(applicationClosingPO.groundRentDateTo);
                                    appointmentRentalDateStart.setText(applicationClosingPO.rentalDateFrom);
                                    appointmentRentalDateEnd.setText(applicationClosingPO.rentalDateTo);
                                    editTextSolicitorsInvoiceNo.setText(applicationClosingPO.vendorSolicitorInvoice);
                                    editTextVendorsAmount.setText(Double.toString(applicationClosingPO.vendorSolicitorInvoiceAmount));
                                    editTextMortgageesInvoiceNo.setText(applicationClosingPO.mortgageSolicitorInvoice);
                                    editTextMortgageesAmount.setText(Double.toString(applicationClosingPO.mortgageSolicitorInvoiceAmount));
                                    editTextCpfInvoiceNo.setText(applicationClosingPO.cpfSolicitorInvoice);
                                    editTextCpfAmountInvoiceNo.setText(Double.toString(applicationClosingPO.cpfSolicitorInvoiceAmount));
                                    editTextAgentCommision.setText(applicationClosingPO.agentCommissionCompany);
                                    editTextAgentCommisionAmount.setText(Double.toString(applicationClosingPO.agentCommissionAmount));
                                    // The balances come straight from the server; this page does
                                    // not compute them.
                                    editTextBalanceToVendor.setText(Integer.toString(applicationClosingPO.balanceVendor));
                                    editTextBalanceDueToPurchaser.setText(Integer.toString(applicationClosingPO.balancePurchaser));
                                }
                            };
                            (new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, requestUrl, parameters, "result", handler)).setCheckResponse(true).setCloseWhenError(false).execute();
                        }
                    }
                }
            }

            // The form has no validation here; submit reads the fields directly.
            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            // The form leaves the header text as the previous page set it.
            @Override
            public void overrideTitle() {

            }
        });
        // end CoBroking related

        return v;
    }


    /**
     * Builds the overview page: status rows for analysis, rate, banker, address, valuation, IPA,
     * loan and closing, and a list of the four stages. Its handler's loadPage wires everything and
     * parses mortgageCommonData on every visit.
     */
    private View initializeFinance() {
        // The layout is inflated once; loadPage may run many times against these same views.
        View finance = View.inflate(this, R.layout.mortgage_financing_layout, null);
        listViewFinancing = (ListView) finance.findViewById(R.id.listViewClientFolder);
        error_layout = finance.findViewById(R.id.error_layout);
        btnSignContestForm = (Button) finance.findViewById(R.id.btnSignContestForm);
        textViewErrorMessage = (TextView) finance.findViewById(R.id.textViewErrorMessage);
        imageViewCancelContestForm = (ImageView) finance.findViewById(R.id.imageViewCancelContest);
        download_srx_valuation_report = finance.findViewById(R.id.downloadReportLayout);
        // Segmented control for residential or commercial. Its listener is set in loadPage.
        financingType = (SegmentedGroup) finance.findViewById(R.id.financingType);
        imageViewInfo = (ImageView) finance.findViewById(R.id.imageViewInfo);
        layoutMortgage = (LinearLayout) finance.findViewById(R.id.layoutMortgage);
        layoutPreApproval = (LinearLayout) finance.findViewById(R.id.layoutPreApproval);
        btnHomeClosing = (Button) finance.findViewById(R.id.btnHomeClosing);
        mortgageRateStatusText=(TextView)finance.findViewById(R.id.mortgageRateStatus);
        btnMortgageAnalysis = (Button) finance.findViewById(R.id.btnMortgageAnalysis);
        doMNA = (LinearLayout) finance.findViewById(R.id.doMNA);
        promptPreApproval = (LinearLayout)finance.findViewById(R.id.promptPreApproval);
        doItLaterMNA = (UnderlinedTextView)finance.findViewById(R.id.doItLaterMNA);
        clientName = (TextView)finance.findViewById(R.id.clientName);
        ipaStatusText = (TextView)finance.findViewById(R.id.ipaStatusText);
        btnIPA = (Button) finance.findViewById(R.id.btnIPA);
        btnLO = (Button) finance.findViewById(R.id.btnLO);
        loanStatusText = (TextView) finance.findViewById(R.id.loanStatusText);
        bankerName = (TextView) finance.findViewById(R.id.bankerName);
        btnBanker = (Button) finance.findViewById(R.id.btnBanker);
        propertyAddressStatus = (TextView)finance.findViewById(R.id.propertyAddressStatus);
        textXvalue = (TextView)finance.findViewById(R.id.textXvalue);
        btnPropertyAddress = (Button) finance.findViewById(R.id.btnPropertyAddress);
        mortgageAnalysisStatus = (TextView) finance.findViewById(R.id.mortgageAnalysisStatus);
        btnSrxVal = (Button) finance.findViewById(R.id.btnSRXValuation);
        srxValuationStatus = (TextView)finance.findViewById(R.id.srxValuationStatus);
        mortgageNeedsAnalysis = (TextView)finance.findViewById(R.id.mortgageNeedsAnalysis);
        mortgageNeedsAnalysisDesc = (TextView)finance.findViewById(R.id.mortgageNeedsAnalysisDesc);
        preApprovalLoan = (TextView)finance.findViewById(R.id.preApprovalLoan);
        preApprovalLoanDesc = (TextView)finance.findViewById(R.id.preApprovalLoanDesc);
        bgBankLoan = (LinearLayout)finance.findViewById(R.id.bgBankLoan);
        bgIPA = (LinearLayout)finance.findViewById(R.id.bgIPA);
        bgFullRecommended = (LinearLayout)finance.findViewById(R.id.bgFullRecommended);
        crossImageLockFinancing = (ImageView)finance.findViewById(R.id.crossImageLockFinancing);
        layoutMNAS = (LinearLayout)finance.findViewById(R.id.layoutMNAS);
        layoutIPAStatus = (LinearLayout)finance.findViewById(R.id.layoutIPAStatus);
        layoutHomeClosing = (LinearLayout)finance.findViewById(R.id.layoutHomeClosing);
        crossImage=(ImageView)finance.findViewById(R.id.crossImage);
        layoutMortgageRate = (LinearLayout)finance.findViewById(R.id.layoutMortgageRate);
        crossImageFullRecommended=(ImageView)finance.findViewById(R.id.crossImageFullRecommended);
        lastUpdated=(TextView)finance.findViewById(R.id.lastUpdated);
        lockIcon=(ImageView)finance.findViewById(R.id.lockIcon);
        lockIconMNA=(ImageView)finance.findViewById(R.id.lockIconMNA);
        layoutIPAPendingDocs=(LinearLayout)finance.findViewById(R.id.layoutIPAPendingDocs);
        btnIPAPendingDocs = (Button) finance.findViewById(R.id.btnIPAPendingDocs);
        getExpressBankLoan=(LinearLayout)finance.findViewById(R.id.getExpressBankLoan);
        getFullBankLoan=(LinearLayout)finance.findViewById(R.id.getFullBankLoan);
        bgFullRecommendedBankLoan =(LinearLayout)finance.findViewById(R.id.bgFullRecommendedBankLoan);
        btnSkipBankLoan=(Button)finance.findViewById(R.id.btnSkipBankLoan);
        crossImageBankLoan=(ImageView)finance.findViewById(R.id.crossImageBankLoan);
        crossImageFullRecommendedBankLoan =(ImageView)finance.findViewById(R.id.crossImageFullRecommendedBankLoan);
        getExpress=(LinearLayout)finance.findViewById(R.id.getExpress);
        getFull=(LinearLayout)finance.findViewById(R.id.getFull);
        btnSkip=(Button)finance.findViewById(R.id.btnSkip);
        // The two switch buttons are captured, so loadPage can tick commercial and disable
        // residential for a commercial loan.
        RadioButton financingResidential = (RadioButton)finance.findViewById(R.id.financingResidential);
        RadioButton financingCommercial = (RadioButton)finance.findViewById(R.id.financingCommercial);
        // The adapter calls loadPage each time the pager returns to index 0, so listeners here are
        // set again on each visit.
        finance.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // An unsigned consent for the current flow shows the lock icon and the error
                // banner.
                if(!isRefinancingSigned && !isNewLoan){
                    lockIcon.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.VISIBLE);
                }else if (!isNewLoanSigned) {
                    lockIcon.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.VISIBLE);
                }
                // The commercial view hides the analysis, IPA and closing rows and relabels the
                // approval row as a bank loan.
                if(!isResidential) {
                    layoutMortgage.setVisibility(View.GONE);
                    preApprovalLoan.setText("Apply Bank Loan");
                    preApprovalLoanDesc.setText("Get financing");
                    layoutMNAS.setVisibility(View.GONE);
                    layoutIPAStatus.setVisibility(View.GONE);
                    layoutHomeClosing.setVisibility(View.GONE);

                }else if(!isNewLoan && isResidential){
                    // The refinancing view relabels the analysis and approval rows and hides the
                    // rows that only a new loan uses.
                    layoutMortgage.setVisibility(View.GONE);
                    mortgageNeedsAnalysis.setText("Refinancing Calculator");
                    mortgageNeedsAnalysisDesc.setText("Find out how much you can");
                    preApprovalLoan.setText("Apply Refinancing");
                    preApprovalLoanDesc.setText("Refinance to enjoy greater savings.");
                    layoutMNAS.setVisibility(View.GONE);
                    layoutIPAStatus.setVisibility(View.GONE);
                    layoutHomeClosing.setVisibility(View.GONE);
                }
                // Fetches the maximum loan amount for the analysis row; the reply is handled in
                // loadIndicativeIpa.
                if(mortgage_analysis_applicationPO != null){
                    loadIndicativeIpa(mortgage_analysis_applicationPO);
                }
                // The label uses the saved date when one is present; a dateUpd entry in
                // mortgageCommonData can replace it below.
                if (!StringUtil.isNullOrEmpty(lastDateUpd)){
                    lastUpdated.setText("Last Updated: " + lastDateUpd);
                }

                // Each top-level key of mortgageCommonData drives one row. A JSONException at any
                // key stops the loop there, and the rows already set keep their values.
                if(!StringUtil.isNullOrEmpty(mortgageCommonData)){
                    try {

                        // Parsed again on each visit, so the rows follow the latest text stored in
                        // the field.
                        JSONObject jsonObjects = new JSONObject(mortgageCommonData);
                        Map<String, String> mapLocalMOnth = new HashMap<String, String>();
                        // Every value is read as a string, and nested objects are parsed again
                        // from that text.
                        Iterator iterKey = jsonObjects.keys();
                        while(iterKey.hasNext()){
                            String key = (String)iterKey.next();
                            String value = jsonObjects.getString(key);
                            mapLocalMOnth.put(key, value);
                            // The dateUpd value must itself be a JSON object holding a dateUpd
                            // member. Plain text here raises a JSONException and ends the parse.
                            if(key.equals("dateUpd")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    JSONObject jsonObjectDateUpd = new JSONObject(value);
                                    if(jsonObjectDateUpd.has("dateUpd") && !jsonObjectDateUpd.isNull("dateUpd")) {
                                        lastUpdated.setText(jsonObjectDateUpd.getString("dateUpd"));
                                    }
                                }

                            }
                            // A non-empty banker entry shows the banker's name in green.
                            // getString("name") throws when the name is absent.
                            if (key.equals("mortgageBanker")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    JSONObject jsonObjectBanker = new JSONObject(value);
                                    bankerName.setTextColor(Color.parseColor("#00A651"));
                                   bankerName.setText(jsonObjectBanker.getString("name"));
                                    // The banker button is hidden when the new-loan consent is
                                    // unsigned.
                                    if(!isNewLoanSigned){
                                        btnBanker.setVisibility(View.GONE);
                                    }
                               }

                            }
                            // Property details relabel the address button and fill
                            // propertyDetails, currentAddress and clientPortfolioItemId.
                            if (key.equals("propertyDetails")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    btnPropertyAddress.setText("Edit");
                                    propertyDetails = new JSONObject(value);
                                    if (propertyDetails.has("address") && !propertyDetails.isNull("address")) {
                                        propertyAddressStatus.setText(propertyDetails.getString("address"));
                                        hasPropertyDetails=true;
                                        currentAddress = propertyDetails.getString("address");
                                        // getString throws when clientPortfolioItemId is absent,
                                        // and that ends the parse of the remaining keys.
                                        clientPortfolioItemId = propertyDetails.getString("clientPortfolioItemId");
                                        // With a signed consent and an IPA, the button opens
                                        // address editing for the IPA. With only a loan, it is
                                        // just relabelled here.
                                        if(ipa_applicationPO != null && isNewLoanSigned){
                                            if(propertyDetails.has("address")){
                                                 btnPropertyAddress.setVisibility(View.VISIBLE);
                                                 btnPropertyAddress.setText("View Details");
                                                    btnPropertyAddress.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                                                            if(isNewLoan){
                                                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                                            }else{
                                                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                                            }
                                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                                            intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                                            intent.putExtra("APP_TYPE",1);
                                                            startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                                                        }
                                                    });


                                            }
                                        }else if(lo_applicationPO!= null && isNewLoanSigned){
                                            if(propertyDetails.has("address")) {
                                                btnPropertyAddress.setVisibility(View.VISIBLE);
                                                btnPropertyAddress.setText("View Details");

                                            }
                                        }
                                    }

                                    if(propertyDetails.has("xValue")){
                                        textXvalue.setVisibility(View.VISIBLE);
                                        // xValue must be integer text, for example "1250000",
                                        // which shows "X-Value: $1,250,000". "0" hides the label.
                                        // A decimal string throws NumberFormatException, which the
                                        // JSONException handler below does not catch.
                                        int xValue = Integer.parseInt(propertyDetails.getString("xValue"));
                                        if(xValue != 0){
                                            textXvalue.setText("X-Value: "+new DecimalFormat("$###,###,###").format(xValue));
                                        }else{
                                            textXvalue.setVisibility(View.GONE);
                                        }
                                    }

                                }

                            }
                            // The label is set only when the nested mortgageRateBankPackage member
                            // is present. It reads lockInPeriod from the outer object, so
                            // lockInPeriod "5" shows "Fixed 5 Years".
                            if (key.equals("mortgageRateBankPackage")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    JSONObject jsonObject = new JSONObject(value);
                                    if(jsonObject.has("mortgageRateBankPackage") && !jsonObject.isNull("mortgageRateBankPackage")){
                                        mortgageRateStatusText.setText("Fixed "+jsonObject.getString("lockInPeriod")+" Years");
                                    }
                                }

                            }
                            if(key.equals("titleDeed")) {
                                if(!StringUtil.isNullOrEmpty(value)){

                                    JSONObject jsonObjectTitleDeed = new JSONObject(value);
                                    Type listType = new TypeToken<TitleDeedPO>() {}.getType();
                                    // The same text is also turned into a TitleDeedPO with Gson
                                    // and kept in titleDeepPo.
                                    titleDeepPo = new Gson().fromJson(value, listType);
                                    // An address marks that a title deed exists and stores its id
                                    // text in applicationId.
                                    if(jsonObjectTitleDeed.has("address") && !jsonObjectTitleDeed.isNull("address")) {
                                        hasTitleDeed = true;
                                        applicationId = jsonObjectTitleDeed.getString("id");
                                    }
                                    // The status must be integer text because parseInt reads it
                                    // into tdStatus.
                                    if(jsonObjectTitleDeed.has("status") && !jsonObjectTitleDeed.isNull("status")) {
                                        tdStatus = Integer.parseInt(jsonObjectTitleDeed.getString("status"));

                                        if(tdStatus != 2){
                                            switch (tdStatus){
                                                case 3:
                                                    break;
                                                case 4:
                                                    break;
                                                case 5:
                                                    break;
                                                case 6:
                                                    break;
                                                case 7:
                                                    break;
                                                case 8:
                                                    break;
                                                case 9:
                                                    break;
                                                case 10:
                                                    break;
                                                case 0:
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }


                                    }
                                }

                            }
                            // The valuation entry sets the valuation row's text, colour and button
                            // from its status and price.
                            if(key.equals("valuationRequest") && !StringUtil.isNullOrEmpty(value)) {
                                   JSONObject jsonObjectValuation = new JSONObject(value);

                                   // Absent status or price members leave empty strings, which
                                   // match none of the branches below.
                                   String status="";
                                   if(jsonObjectValuation.has("status") && !jsonObjectValuation.isNull("status")){
                                       status = jsonObjectValuation.getString("status");
                                   }
                                   String price ="";
                                   if(jsonObjectValuation.has("price") && !jsonObjectValuation.isNull("price")){
                                       price = jsonObjectValuation.getString("price");

                                   }

                                        if (status.equals("C")) {
                                            btnSrxVal.setText("View Details");
                                            // Status "C" shows the price, which must be integer
                                            // text. For "850000" it shows "$850,000".
                                            srxValuationStatus.setText(new DecimalFormat("$###,###,###").format(Integer.parseInt(price)));
                                            srxValuationStatus.setTypeface(null, Typeface.BOLD);
                                            srxValuationStatus.setTextColor(Color.parseColor("#00A651"));
                                        } else if (status.equals("P") || status.equals("M")) {
                                            // Statuses "P" and "M" both mean payment is due.
                                            btnSrxVal.setText("Pay Now");
                                            srxValuationStatus.setText("Awaiting Payment");
                                            srxValuationStatus.setTypeface(null, Typeface.BOLD);
                                            srxValuationStatus.setTextColor(Color.parseColor("#E20535"));
                                        } else if (status.equals("S")) {
                                            // Status "S" hides the button while the valuer works.
                                            srxValuationStatus.setText("Pending from Valuer");
                                            srxValuationStatus.setTypeface(null, Typeface.BOLD);
                                            srxValuationStatus.setTextColor(Color.parseColor("#FF9800"));
                                            btnSrxVal.setVisibility(View.GONE);
                                        }
                                // Routes by the loan application's valuation request, the same way
                                // as the IPA and loan pages. Without a loan application it opens a
                                // new request instead.
                                btnSrxVal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // When a loan application exists, this handler reads its
                                        // own request object, not the JSON parsed above.
                                        if (lo_applicationPO != null) {
                                            SrxValuationRequestPO valReq = lo_applicationPO.valuationRequest;
                                            if (valReq == null) {

                                                Intent intent=new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                                intent.putExtra("FROM TYPE","VALUATION_REQUEST");
                                                intent.putExtra("APPLICATION_PO",
                                                        lo_applicationPO);
                                                startActivityForResult(intent, REQUEST_VALUATION_LO);


                                            } else {
                                                if (valReq.status.equals("P") || valReq.status.equals("M")) {
                                                    // user is not yet paid, proceed Payment page
                                                    XValuationRequestPo valuationRequestPo = new XValuationRequestPo();
                                                    valuationRequestPo.projectName = valReq.projectName;
                                                    valuationRequestPo.fullAddress = valReq.fullAddress;
                                                    valuationRequestPo.sizeSqft = valReq.sizeSqft;
                                                    valuationRequestPo.renovationCost = valReq.renovationCost;
                                                    valuationRequestPo.renovationYear = valReq.renovationYear;
                                                    valuationRequestPo.srxValuationRequestId=valReq.id;
                                                    valuationRequestPo.dateRequestedReadable = valReq.dateCreate;
                                                    valuationRequestPo.pesSize = valReq.pesSize;
                                                    valuationRequestPo.postalCode = valReq.postalCode;
                                                    valuationRequestPo.propertyType = valReq.propertyType;
                                                    String priceCharge = valReq.price;

                                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, ValuationPaymentActivity.class);
                                                    intent.putExtra("valuationRequestId", valReq.id);
                                                    intent.putExtra("ValuationRequest", valuationRequestPo);
                                                    intent.putExtra("priceCharge", priceCharge);
                                                    startActivityForResult(intent, REQUEST_VALUATION_LO);
                                                } else if (valReq.status.equals("S")) {
                                                    // proceed to Photo Upload page
                                                    XValuationRequestPo valuationRequestPo = new XValuationRequestPo();
                                                    valuationRequestPo.projectName = valReq.projectName;
                                                    valuationRequestPo.fullAddress = valReq.fullAddress;
                                                    valuationRequestPo.sizeSqft = valReq.sizeSqft;
                                                    valuationRequestPo.renovationCost = valReq.renovationCost;
                                                    valuationRequestPo.renovationYear = valReq.renovationYear;
                                                    valuationRequestPo.srxValuationRequestId=valReq.id;
                                                    valuationRequestPo.dateRequestedReadable = valReq.dateCreate;

                                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, ValuationPhotoUploadActivity.class);
                                                    intent.putExtra("ValuationRequest", valuationRequestPo);
                                                    startActivityForResult(intent, REQUEST_VALUATION_LO);
                                                } else if (valReq.status.equals("C")) {

                                                    // user goes to my X-Value page
                                                    Intent myXvalue = new Intent(Mortgage_Financing_Activity.this, NewXValueActivity.class);
                                                    myXvalue.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_VALUATION);

                                                    XValuationRequestPo valuationRequestPo = new XValuationRequestPo();
                                                    valuationRequestPo.projectName = valReq.projectName;
                                                    valuationRequestPo.pesSize = valReq.pesSize;
                                                    valuationRequestPo.propertyType = valReq.propertyType;
                                                    valuationRequestPo.postalCode = valReq.postalCode;
                                                    valuationRequestPo.sizeSqft = valReq.sizeSqft;
                                                    valuationRequestPo.srxValuationPrice=valReq.srxValuationPrice;
                                                    valuationRequestPo.srxValuationStatus = valReq.status;
                                                    valuationRequestPo.srxValuationRequestId = valReq.id;
                                                    valuationRequestPo.renovationCost = valReq.renovationCost;
                                                    valuationRequestPo.renovationYear = valReq.renovationYear;
                                                    valuationRequestPo.xValue = "";
                                                    valuationRequestPo.xListing = valReq.xListing;
                                                    valuationRequestPo.listingPrice = valReq.listingPrice;
                                                    valuationRequestPo.goodWillPercent = valReq.goodWillPercent;
                                                    valuationRequestPo.id = valReq.id;
                                                    valuationRequestPo.fullAddress = valReq.fullAddress;
                                                    valuationRequestPo.dateRequestedReadable = valReq.dateCreate;
                                                    System.out.println("srxValuationRequestId 1" + valuationRequestPo.srxValuationRequestId);
                                                    myXvalue.putExtra("VALUATION_REQUEST", valuationRequestPo);
                                                    startActivityForResult(myXvalue, REQUEST_VALUATION_LO);

                                                }
                                            }
                                        } else {

                                            Intent intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                            intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                                            intent.putExtra("APPLICATION_PO", forSrxValuation);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            intent.putExtra("portfolioItems", portfolioItemPO);
                                            intent.putExtra("isFromMortgage", true);
                                            startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
                                        }
                                    }
                                });
                               }else{
                                   // This else belongs to the valuationRequest test, so it runs
                                   // for every other key. It sets a listener that opens a new
                                   // valuation request for lo_applicationPO.
                                   btnSrxVal.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           Intent intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                           intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                                           intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                           intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                           intent.putExtra("portfolioItems", portfolioItemPO);
                                           intent.putExtra("isFromMortgage", true);
                                           startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);

                                       }
                                   });
                               }

                        }

                    } catch (JSONException e) {
                        // Only JSONException is caught here, and the rest of loadPage still runs.
                        // A NumberFormatException from parseInt is not caught and ends loadPage.
                        e.printStackTrace();
                    }
                }
                // Set after the JSON block, this replaces any valuation listener set there,
                // because a view keeps one click listener. After loadPage, the valuation button
                // opens a new valuation request for lo_applicationPO.
                btnSrxVal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                        intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isFromMortgage", true);
                        startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);

                    }
                });
                // Closing the prompt only hides it; nothing is saved.
                crossImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptPreApproval.setVisibility(View.GONE);
                    }
                });
                // The header and client name come from the portfolio when it has a name.
                // overrideTitle may write the header again afterwards from the first consent.
                if(clientPortfolioPO != null && !StringUtil.isNullOrEmpty(clientPortfolioPO.name)){
                    textViewClientFolderName.setText(clientPortfolioPO.name+" > Financing");
                    clientName.setText(clientPortfolioPO.name);
                }
                // Without a signed new-loan consent, both application buttons are hidden.
                if(!isNewLoanSigned){
                    btnLO.setVisibility(View.GONE);
                    btnIPA.setVisibility(View.GONE);
                }else{
                    // A submitted IPA decides what the IPA and loan buttons offer. The repeated
                    // signed check is already true inside this branch.
                    if (ipa_applicationPO != null && ipa_applicationPO.submitted && isNewLoanSigned) {


                        // bankerStatus 2, which loadApplicationStatus shows as "Pending Docs",
                        // shows the pending-documents row. Its button reopens the IPA form at the
                        // supporting documents.
                        if (ipa_applicationPO.bankerStatus==2){
                            btnIPA.setVisibility(View.GONE);
                            ipaStatusText.setTextColor(Color.parseColor("#FF0000"));
                            ipaStatusText.setText("Pending Docs");
                            layoutIPAPendingDocs.setVisibility(View.VISIBLE);
                            btnIPAPendingDocs.setOnClickListener(new View.OnClickListener() {
                                @Override

                                public void onClick(View view) {
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                                    if (isNewLoan) {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                    } else {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                    }
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APP_TYPE",1);
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    intent.putExtra("gotoSupportingDocs",true);
                                    startActivityForResult(intent, REQUEST_IPA);
                                }
                            });
                        }else{
                            // Any other submitted status shows its text and offers conversion to a
                            // loan. The IPA button then opens the status screen for status 10 and
                            // the submission dialog for all other statuses.
                            btnIPA.setText("View Details");
                            btnLO.setText("Convert to Loan");
                            btnLO.setVisibility(View.VISIBLE);
                            ipaStatusText.setTextColor(Color.parseColor("#00A651"));
                            ipaStatusText.setText(loadApplicationStatus(ipa_applicationPO.bankerStatus));
                            btnIPA.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(ipa_applicationPO.bankerStatus == 10){
                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                        intent.putExtra("APP_TYPE",1);
                                        startActivity(intent);
                                    }else{
                                        showSuccessDialog(ipa_applicationPO, false);
                                    }

                                }
                            });



                        }



                    } else {
                        // An IPA that is absent or not yet submitted makes the button open the
                        // express/full choice overlay.
                        btnIPA.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bgIPA.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                crossImageLockFinancing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgIPA.setVisibility(View.GONE);
                    }
                });


                // Express stores the express flag through StorageUtil before opening the IPA form,
                // so the next screen can read it.
                getExpress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         System.out.println("Express");
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                        if (isNewLoan) {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                        } else {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                        }
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APP_TYPE",1);
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        intent.putExtra("isExpress",true);
                        intent.putExtra("isBanker",false);
                        StorageUtil.setIsExpress(Mortgage_Financing_Activity.this,true);
                        startActivityForResult(intent, REQUEST_IPA);
                    }
                });
                // Full swaps the choice overlay for the recommendation overlay and clears the
                // express flag.
                getFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgIPA.setVisibility(View.GONE);
                        bgFullRecommended.setVisibility(View.VISIBLE);
                        StorageUtil.setIsExpress(Mortgage_Financing_Activity.this,false);
                    }
                });
                // Skip goes straight to the mortgage finder without banker selection, for the IPA.
                btnSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Full");
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                        intent.putExtra("APP_TYPE",1);

                        if (isNewLoan) {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                        } else {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                        }
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isExpress", false);
                        startActivityForResult(intent, VIEW_RATE);
                    }
                });
                // Closes the recommendation overlay; nothing is saved.
                crossImageFullRecommended.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgFullRecommended.setVisibility(View.GONE);
                    }
                });
                // A submitted loan shows its status text. Status 10 or 3 opens the status screen;
                // other statuses show the dialog.
                if (lo_applicationPO != null && lo_applicationPO.submitted && isNewLoanSigned) {
                    loanStatusText.setTextColor(Color.parseColor("#00A651"));
                    loanStatusText.setText(loadApplicationStatus(lo_applicationPO.bankerStatus));
                    btnLO.setText("View Details");
                    btnLO.setVisibility(View.VISIBLE);
                    btnLO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lo_applicationPO.bankerStatus == 10 || lo_applicationPO.bankerStatus == 3) {
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                intent.putExtra("APP_TYPE",2);
                                startActivity(intent);
                            } else {
                                showSuccessDialog(lo_applicationPO, false);
                            }

                        }
                    });
                } else if (lo_applicationPO != null && !lo_applicationPO.submitted && isNewLoanSigned) {
                    // An unsubmitted loan resumes its route: applicationMode 2 reopens the express
                    // form, and any other mode opens the finder.
                    btnLO.setVisibility(View.VISIBLE);
                    btnLO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lo_applicationPO.applicationMode == 2) {
                                System.out.println("Commercial - Express");
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                                if (isNewLoan) {
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                } else {
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                }
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("APP_TYPE",2);
                                intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intent.putExtra("isExpress",true);
                                intent.putExtra("isBanker",false);
                                intent.putExtra("isResidential",isResidential);
                                startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                            } else {
                                System.out.println("Commercial - Full");
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                                intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                intent.putExtra("APP_TYPE",2);
                                if (isNewLoan) {
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                } else {
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                }
                                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("isExpress", false);
                                intent.putExtra("isResidential", isResidential);
                                startActivityForResult(intent, VIEW_RATE);
                            }

                        }
                    });
                }

                // The property address button appears only when both consent flags are true;
                // otherwise it is hidden.
                if(isNewLoanSigned && isRefinancingSigned){
                    // For a commercial loan the button is only made visible, keeping its current
                    // listener.
                    if (!isResidential  && lo_applicationPO != null && isNewLoanSigned){
                        btnPropertyAddress.setVisibility(View.VISIBLE);
                    }else if(lo_applicationPO != null) {
                        // Mode 2 opens address editing in express mode, sending the loan's own
                        // APP_TYPE, either 2 or REFINANCING_APPLICATION_TYPE.
                        if (lo_applicationPO.applicationMode == 2) {
                            btnPropertyAddress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                                    if (isNewLoan) {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                    } else {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                    }
                                    if(lo_applicationPO.applicationType == REFINANCING_APPLICATION_TYPE){
                                        intent.putExtra("APP_TYPE", REFINANCING_APPLICATION_TYPE);
                                    }else {
                                        intent.putExtra("APP_TYPE", 2);
                                    }
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("isExpress", true);
                                    intent.putExtra("isBanker", false);
                                    intent.putExtra("isResidential", isResidential);
                                    intent.putExtra("hideHeader", true);
                                    intent.putExtra("isAddUpdatePropertyDetails", true);
                                    // String.valueOf turns a null propertyDetails into the text
                                    // "null". The branch further down sends an empty string
                                    // instead.
                                    intent.putExtra("propertyDetails", String.valueOf(propertyDetails));
                                    intent.putExtra("isNewLoan", isNewLoan);
                                    startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                                }
                            });
                        } else {
                            // Other modes open address editing in full mode with APP_TYPE 2.
                            btnPropertyAddress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                                    if (isNewLoan) {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                    } else {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                    }
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                    intent.putExtra("APP_TYPE", 2);
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("isExpress", false);
                                    intent.putExtra("isBanker", false);
                                    intent.putExtra("isResidential", isResidential);
                                    intent.putExtra("hideHeader", true);
                                    intent.putExtra("isNewLoan", isNewLoan);
                                    startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                                }
                            });

                        }
                    }else{

                            // With no loan application, the button adds or updates property
                            // details for the portfolio.
                            btnPropertyAddress.setVisibility(View.VISIBLE);
                            btnPropertyAddress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Mortgage_Financing_Activity.this, EnterPropertyAddressActivity.class);
                                    if (isNewLoan) {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                    } else {
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                    }
                                    intent.putExtra("portfolioItems", portfolioItemPO);
                                    intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                    intent.putExtra("isAddUpdatePropertyDetails", true);
                                    intent.putExtra("propertyDetails", propertyDetails != null ? propertyDetails.toString() : "");
                                    intent.putExtra("isNewLoan", isNewLoan);
                                    startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                                }
                            });
                    }
                }else{
                    btnPropertyAddress.setVisibility(View.GONE);
                }








                // The analysis row stores the MNA flag and opens the calculator on its MNA tab. It
                // returns under MORTGAGE_ANALYSIS_REQUEST.
                layoutMortgage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Mortgage Needs Analysis");
                        StorageUtil.setIsMNA(Mortgage_Financing_Activity.this,true);
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IndicativeIPACalculatorActivity.class);

                        if (isNewLoan) {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                        } else {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                        }
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("selectedTab", "MNA");
                        startActivityForResult(intent, MORTGAGE_ANALYSIS_REQUEST);
                    }
                });

                // View-only rate screen for the first application present, in the order IPA, loan,
                // analysis. APP_TYPE is 1 for the IPA and 2 for the other two.
                layoutMortgageRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Mortgage Rate");
                        if (ipa_applicationPO != null) {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                            intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                            intent.putExtra("APP_TYPE",1);
                            if (isNewLoan) {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                            } else {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                            }
                            intent.putExtra("isNewLoan", isNewLoan);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("isExpress", false);
                            intent.putExtra("viewRateOnly", true);
                            startActivityForResult(intent, VIEW_RATE);
                        } else if (lo_applicationPO != null) {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            intent.putExtra("APP_TYPE",2);
                            if (isNewLoan) {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                            } else {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                            }
                            intent.putExtra("isNewLoan", isNewLoan);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("isExpress", false);
                            intent.putExtra("viewRateOnly", true);
                            startActivityForResult(intent, VIEW_RATE);
                        } else {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                            intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
                            intent.putExtra("APP_TYPE",2);
                            if (isNewLoan) {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                            } else {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                            }
                            intent.putExtra("isNewLoan", isNewLoan);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("isExpress", false);
                            intent.putExtra("viewRateOnly", true);
                            startActivityForResult(intent, VIEW_RATE);
                        }
                    }

                });
                // Clears the stored rate and the MNA flag, then branches on flow: residential
                // refinancing, commercial, or a residential new loan.
                layoutPreApproval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Prompt Apply Bank Pre-Approval");
                        StorageUtil.setMortgageRate(Mortgage_Financing_Activity.this,null);
                        StorageUtil.setIsMNA(Mortgage_Financing_Activity.this,false);

                        // Refinancing: with no loan application, the bank-loan chooser appears
                        // only when refinancing is signed.
                        if (!isNewLoan && isResidential) {
                            if(lo_applicationPO == null){
                                if(isRefinancingSigned) {
                                    bgBankLoan.setVisibility(View.VISIBLE);
                                }
                            }else{
                                // A submitted refinancing opens the status screen only when
                                // bankerStatus is 10 or 3 and the type is
                                // REFINANCING_APPLICATION_TYPE. Every other combination shows the
                                // dialog.
                                if(lo_applicationPO.submitted){
                                    if(lo_applicationPO.bankerStatus == 10 || lo_applicationPO.bankerStatus == 3){
                                        if(lo_applicationPO.applicationType == REFINANCING_APPLICATION_TYPE){
                                            Intent intent = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                            intent.putExtra("APP_TYPE",2);
                                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                            startActivity(intent);
                                        }else{
                                            showSuccessDialog(lo_applicationPO, false);
                                        }
                                    }else{
                                        showSuccessDialog(lo_applicationPO, false);
                                    }

                                }else{
                                    // An unsubmitted refinancing resumes by mode: 2 is express, 1
                                    // is full. Any other mode does nothing.
                                    if (lo_applicationPO.applicationMode == 2) {
                                        System.out.println("Refinancing - Express");

                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        if (isNewLoan) {
                                            intent.putExtra("APP_TYPE", 2);
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                        } else {
                                            intent.putExtra("APP_TYPE", REFINANCING_APPLICATION_TYPE);
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                        }
                                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        intent.putExtra("isExpress",true);
                                        intent.putExtra("isNewLoan", false);
                                        intent.putExtra("isBanker",false);
                                        startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                                    } else if (lo_applicationPO.applicationMode == 1) {
                                        System.out.println("Full");
                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                        if (isNewLoan) {
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                            intent.putExtra("APP_TYPE",2);
                                        } else {
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                            intent.putExtra("APP_TYPE",REFINANCING_APPLICATION_TYPE);
                                        }
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        intent.putExtra("isExpress", false);
                                        intent.putExtra("isNewLoan", false);
                                        startActivityForResult(intent, VIEW_RATE);
                                    }
                                }
                            }

                        } else if (!isResidential) {
                            // Commercial: a submitted loan opens the status screen only for status
                            // 10. An unsubmitted one resumes by mode, and without a loan the
                            // bank-loan chooser opens.
                            if(lo_applicationPO != null){

                                if(lo_applicationPO.submitted){
                                    if(lo_applicationPO.bankerStatus == 10 ){
                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, ApplicationStatusActivity.class);
                                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                        intent.putExtra("APP_TYPE",2);
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        startActivity(intent);
                                    }else{
                                        showSuccessDialog(lo_applicationPO, false);
                                    }

                                }else{
                                    if (lo_applicationPO.applicationMode == 2) {
                                        System.out.println("Commercial - Express");
                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                                        if (isNewLoan) {
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                        } else {
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                        }
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        intent.putExtra("APP_TYPE",2);
                                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        intent.putExtra("isExpress",true);
                                        intent.putExtra("isBanker",false);
                                        intent.putExtra("isResidential",false);
                                        startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                                    } else {
                                        System.out.println("Commercial - Full");
                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                        intent.putExtra("APP_TYPE",2);
                                        if (isNewLoan) {
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                        } else {
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                        }
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        intent.putExtra("isExpress", false);
                                        intent.putExtra("isResidential",false);
                                        startActivityForResult(intent, VIEW_RATE);
                                    }

                                }

                            }else{
                                bgBankLoan.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Residential new loan: without an analysis, the prompt appears only
                            // for a signed consent. With an analysis, the process screen opens.
                            if (mortgage_analysis_applicationPO == null) {
                                if(isNewLoanSigned) {
                                    promptPreApproval.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);

                                if (isNewLoan) {
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                } else {
                                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                }
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                // The process screen receives the applicationPO field, not one of
                                // the three application fields.
                                intent.putExtra("APPLICATION_PO", applicationPO);
                                intent.putExtra("isResidential", isResidential);
                                startActivityForResult(intent, REQUEST_IPA);
                            }
                        }
                    }
                });
                // Opens the calculator on its MNA tab for the analysis application.
                doMNA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IndicativeIPACalculatorActivity.class);
                        if (isNewLoan) {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                        } else {
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                        }
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra("selectedTab", "MNA");
                        startActivityForResult(intent, MORTGAGE_ANALYSIS_REQUEST);
                    }
                });

                // "Do it later" only hides the prompt.
                doItLaterMNA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Prompt Apply Bank Pre-Approval");
                        promptPreApproval.setVisibility(View.GONE);
                    }
                });
                // A commercial loan ticks the commercial button, disables the residential one and
                // sets isResidential to false.
                if(lo_applicationPO != null){
                    if(lo_applicationPO.commercialInd){
                        financingCommercial.setChecked(true);
                        financingResidential.setEnabled(false);
                        isResidential = false;
                    }
                }else {
                    // Reached only when there is no loan application. The switch is reset to
                    // residential when an analysis or IPA exists.
                    if (mortgage_analysis_applicationPO != null || ipa_applicationPO != null || lo_applicationPO != null) {
                        financingCommercial.setChecked(false);

                        financingResidential.setEnabled(true);
                        isResidential = true;
                    }
                }

                // The valuation button is shown when the new-loan consent is signed; otherwise its
                // visibility stays as the layout set it.
                if(isNewLoanSigned){
                    btnSrxVal.setVisibility(View.VISIBLE);
                }

                if (isNewLoanSigned && isRefinancingSigned && hasTitleDeed){
                    if (tdStatus == 2) {
                    } else if (lo_applicationPO != null) {
                    }

                }

                // The express bank loan stores the express flag and opens the loan form. The
                // commercial version sends APP_TYPE 2; the residential version sends 2 or
                // REFINANCING_APPLICATION_TYPE depending on isNewLoan.
                getExpressBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StorageUtil.setIsExpress(Mortgage_Financing_Activity.this,true);
                        if(!isResidential) {
                            System.out.println("Express");
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                            if (isNewLoan) {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                            } else {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                            }
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            intent.putExtra("APP_TYPE",2);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra("isExpress",true);
                            intent.putExtra("isBanker",false);
                            intent.putExtra("isResidential",false);
                            startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                        }else{
                            System.out.println("Express");
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            if (isNewLoan) {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                intent.putExtra("APP_TYPE",2);
                            } else {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                                intent.putExtra("APP_TYPE",REFINANCING_APPLICATION_TYPE);
                            }
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            intent.putExtra("isExpress",true);
                            intent.putExtra("isBanker",false);
                            intent.putExtra("isNewLoan", false);
                            intent.putExtra("stepNum","1");
                            startActivityForResult(intent, REQUEST_LOAN_APPLICATION);
                        }
                    }
                });
                // A full commercial loan goes to the finder. For residential, the chooser overlay
                // is replaced by the recommendation overlay.
                getFullBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StorageUtil.setIsExpress(Mortgage_Financing_Activity.this, false);
                        if (!isResidential) {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                            intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            intent.putExtra("APP_TYPE",2);
                            if (isNewLoan) {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                            } else {
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                            }
                            intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            intent.putExtra("isExpress", false);
                            intent.putExtra("isResidential",false);
                            startActivityForResult(intent, VIEW_RATE);

                        }else {
                            bgBankLoan.setVisibility(View.GONE);
                            bgFullRecommendedBankLoan.setVisibility(View.VISIBLE);
                        }


                    }
                });
                // Skipping the recommendation opens the finder with the APP_TYPE and consents of
                // the current flow.
                btnSkipBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("Full");
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        if (isNewLoan) {
                            intent.putExtra("APP_TYPE",2);
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                        } else {
                            intent.putExtra("APP_TYPE",REFINANCING_APPLICATION_TYPE);
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                        }
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isExpress", false);
                        intent.putExtra("isNewLoan", false);
                        startActivityForResult(intent, VIEW_RATE);
                    }
                });
                crossImageBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgBankLoan.setVisibility(View.GONE);
                    }
                });
                crossImageFullRecommendedBankLoan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgFullRecommendedBankLoan.setVisibility(View.GONE);
                    }
                });
                // Without a signed new-loan consent, the home closing button is hidden.
                if(!isNewLoanSigned){
                    btnHomeClosing.setVisibility(View.GONE);
                }
                // Opens page 5, the closing form.
                btnHomeClosing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPagerPages.setCurrentItem(5,false);
                    }
                });
                // The report uses the first saved application, in the order analysis, IPA, loan.
                // If none has a non-zero id, an alert asks for an analysis first.
                download_srx_valuation_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int applicationId = 0;
                        if(mortgage_analysis_applicationPO !=null && mortgage_analysis_applicationPO.id!=0) {
                            applicationId = mortgage_analysis_applicationPO.id;
                        }else if(ipa_applicationPO !=null && ipa_applicationPO.id!=0) {
                            applicationId = ipa_applicationPO.id;
                        }else if(lo_applicationPO !=null && lo_applicationPO.id!=0) {
                            applicationId = lo_applicationPO.id;
                        }
                        if(applicationId != 0) {
                            MortageReportUtil.downloadProgressReport(applicationId, Mortgage_Financing_Activity.this, null, false);
                        } else {
                            UIUtil.getAlertDialog(Mortgage_Financing_Activity.this, "Agent Connect", "Perform Mortgage Analysis for your client first").show();
                        }
                    }
                });

                // Shows the consent banner for the first consent; see checkContestForm for when it
                // appears.
                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                    ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
                    checkContestForm(portfolioConsentPO);
                }

                // Collapses the banner without changing the consent.
                imageViewCancelContestForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIUtil.collapse(error_layout);
                    }
                });

                // A new loan sends the first consent itself. Refinancing sends the portfolio id
                // and client name, which needs clientPortfolioPO. Without consents the click does
                // nothing.
                btnSignContestForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, ContestFormActivity.class);
                        if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                            if (isNewLoan) {
                                intent.putExtra("CLIENT_PORTFOLIO_CONSENT", portfolioConsentsList.get(0));
                                intent.putExtra("isNewLoan", isNewLoan);

                                startActivityForResult(intent, REQUEST_CONSENT_FORM);
                            } else {
                                int portfolioID = clientPortfolioPO.id;
                                String clientName=clientPortfolioPO.name;
                                intent.putExtra("portfolioId", portfolioID);
                                intent.putExtra("clientName",clientName);
                                intent.putExtra("isNewLoan", isNewLoan);
                                startActivityForResult(intent, REQUEST_CONSENT_FORM);
                            }
                        }
                    }
                });
                // A fresh list on each load; the switch listener below works on these new row
                // objects.
                financingFolderInfoList = new ArrayList<>();

                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                    StringUtil.isNullOrEmpty(portfolioConsentsList.get(0).signatureUrl);
                }


                // Rows start with progress "0". appType 3, 1 and 2 link rows to applications; 0
                // marks home closing. Only the analysis row starts unlocked.
                FinancingFolderInfo infoMortgage = new FinancingFolderInfo("Mortgage Needs Analysis", "Find out indicative Loan Amount.", "0", false, 3);
                FinancingFolderInfo infoIPA = new FinancingFolderInfo("In-Principle Approval (IPA)", "Have a peace of mind with an in-principle approval.", "0", true, 1);
                FinancingFolderInfo infoloanApplication = new FinancingFolderInfo("Loan Approval Process", "Property decided? Finalize your loan.", "0", true, 2);
                FinancingFolderInfo infoHomeClosing = new FinancingFolderInfo("Home Closing", "Checklist to protect your investment.", "0", true, 0);


                // A signature on the first consent unlocks all four rows.
                if(portfolioConsentsList != null && portfolioConsentsList.size() > 0){
                    if(!StringUtil.isNullOrEmpty(portfolioConsentsList.get(0).signatureUrl)){
                        infoMortgage.locked=false;
                        infoIPA.locked=false;
                        infoloanApplication.locked=false;
                        infoHomeClosing.locked=false;

                    }

                }

                // Residential lists all four rows in adapter order. Commercial lists only the loan
                // row, which the adapter treats as position 2.
                if(isResidential){
                    financingFolderInfoList.add(infoMortgage);
                    financingFolderInfoList.add(infoIPA);
                    financingFolderInfoList.add(infoloanApplication);
                    financingFolderInfoList.add(infoHomeClosing);


                }else{
                    financingFolderInfoList.add(infoloanApplication);

                }


                // A new adapter each load, bound to the list that was just built.
                financlingFolderAdapter = new FinancingAdapter();
                listViewFinancing.setAdapter(financlingFolderAdapter);
                financlingFolderAdapter.notifyDataSetChanged();

                // Removing and re-adding the rows keeps the adapter order for either choice and
                // avoids duplicates.
                financingType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        financingFolderInfoList.remove(infoMortgage);
                        financingFolderInfoList.remove(infoIPA);
                        financingFolderInfoList.remove(infoloanApplication);
                        financingFolderInfoList.remove(infoHomeClosing);

                        if (checkedId == R.id.financingResidential){
                            System.out.println("Residential here");
                            financingFolderInfoList.add(infoMortgage);
                            financingFolderInfoList.add(infoIPA);
                            financingFolderInfoList.add(infoloanApplication);
                            financingFolderInfoList.add(infoHomeClosing);

                            isResidential = true;
                        }
                        else if(checkedId == R.id.financingCommercial){
                            System.out.println("Commercial here");
                            financingFolderInfoList.add(infoloanApplication);

                            isResidential = false;
                        }
                        financlingFolderAdapter.notifyDataSetChanged();
                    }

                });

                refreshPage();
            }

            // Refreshes the consent banner and copies each application's progress into the row
            // whose appType matches. Example: analysis progress 60 sets that row to "60".
            @Override
            public void refreshPage() {
                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                    ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
                    checkContestForm(portfolioConsentPO);
                }
                // A row whose appType matches none of the three applications keeps its progress
                // text.
                for (FinancingFolderInfo folderInfo : financingFolderInfoList) {
                    if(mortgage_analysis_applicationPO != null && folderInfo.appType == mortgage_analysis_applicationPO.applicationType) {
                        folderInfo.progress = String.valueOf(mortgage_analysis_applicationPO.progress);
                    } else if(ipa_applicationPO != null&& folderInfo.appType == ipa_applicationPO.applicationType) {
                        folderInfo.progress = String.valueOf(ipa_applicationPO.progress);
                    } else if(lo_applicationPO != null&& folderInfo.appType == lo_applicationPO.applicationType) {
                        folderInfo.progress = String.valueOf(lo_applicationPO.progress);
                    }
                }

                financlingFolderAdapter.notifyDataSetChanged();
            }
            @Override
            public String validateData() {

                return null;
            }

            // The overview header is the first consent's name followed by "Financing".
            @Override
            public void overrideTitle() {
                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                    ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
                    textViewClientFolderName.setText(portfolioConsentPO.name+" > \nFinancing");
                }
            }

            @Override
            public void setTopRightAction(TextView topRightAction) {
            }
        });

        return finance;

    }
    /**
     * Asks the server for the indicative IPA of the given analysis application and writes the
     * maximum loan into the analysis row.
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
                    // maximumLoanAmount is text parsed as a double and then formatted. "450000"
                    // shows "Max Loan: $450,000".
                    mortgageAnalysisStatus.setText("Max Loan: " + formatter.format(Double.parseDouble(indicativePO.maximumLoanAmount)));
                }
            }
        }).execute();
    }

    /**
     * index must be within pages, and the view there must carry a handler tag. Every page built by
     * initializeViewPager sets one.
     */
    private PageDataViewHandler getPageDataViewHandler(int index) {
        return (PageDataViewHandler) pages.get(index).getTag(R.id.viewPager_pages);
    }

    /**
     * Files each returned ApplicationPO by type and rebuilds portfolioItemPO.subitems from the
     * three fields, then refreshes the current page. Every branch that rebuilds needs
     * portfolioItemPO to be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a RESULT_OK the pager moves to the IPA page without animation, whether or not an
        // application came back.
        if (requestCode == REQUEST_APPLICATION_PROCESS_IPA) {
            if (resultCode == RESULT_OK) {
              viewPagerPages.setCurrentItem(IPA,false);
                if (data != null) {
                    if (data.hasExtra("APPLICATION_PO")) {
                        // Types 3, 2 and 1 replace the matching field. Any other type, such as
                        // REFINANCING_APPLICATION_TYPE, leaves the fields unchanged.
                        ApplicationPO applicationPO = (ApplicationPO) data.getSerializableExtra("APPLICATION_PO");
                        if (applicationPO.applicationType == 3) {
                            this.mortgage_analysis_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 2) {
                            this.lo_applicationPO = applicationPO;
                        } else if (applicationPO.applicationType == 1) {
                            this.ipa_applicationPO = applicationPO;
                        }

                        // The list is rebuilt in the order analysis, loan, IPA. Any other subitem,
                        // such as the type 4 used by the closing pages, is not kept in the rebuilt
                        // list.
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
            // Same handling for the loan process, moving the pager to LOAN_APPLICATION.
            if (resultCode == RESULT_OK) {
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
            // The form's result is stored whatever the result code, as long as an application came
            // back.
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
                    // This branch alone checks the returned application for null before filing it.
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


            // A returned consent replaces element 0, so the list must hold at least one consent.
            // The banner is then redrawn for it.
            if (data != null) {
                if (data.hasExtra("ConsentForm")) {
                    ClientPortfolioConsentPO clientPortfolioConsentPO = (ClientPortfolioConsentPO) data.getSerializableExtra("ConsentForm");
                    this.portfolioConsentsList.set(0, clientPortfolioConsentPO);
                    checkContestForm(clientPortfolioConsentPO);
                }
            }


        } else if (requestCode == EDIT_PROPERTY_ADDRESS && resultCode == RESULT_OK) {
            // Address results are stored only on RESULT_OK.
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
            // Calculator results update the analysis application only on RESULT_OK.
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

        } else if (requestCode == VIEW_RATE && resultCode == RESULT_OK) {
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
            // These branches refresh here and again at the end of the method, so refreshPage runs
            // twice for them.
            getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        } else if (requestCode == VIEW_BANKRUPTCY_CHECK && resultCode == RESULT_OK) {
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
        // Every result, handled or not, redraws the visible page from the current fields.
        getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
        // The base class sees the result after this activity has updated its fields and pages.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only in the refinancing flow, and only for a consent with a signature URL. The message
     * follows isRefinancingSigned, which only getParametersFromIntent sets, and the signed case
     * also unlocks every overview row.
     */
    private void checkContestForm(ClientPortfolioConsentPO clientPortfolioConsentPO) {
        if (clientPortfolioConsentPO != null) {
            // For a new loan, or a consent without a signature URL, the banner is left as it is.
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
     * Loads a copy of an existing application and opens the process screen for it. appType 1 fills
     * ipa_applicationPO and appType 2 fills lo_applicationPO.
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
                ApplicationPO applicationPO = new Gson().fromJson(response.getString("result"), type);
                // Any other appType stores nothing and opens no screen.
                if (appType == 1) {
                    ipa_applicationPO = applicationPO;
                    if (ipa_applicationPO != null) {
                        // An application with no applicants gets one main applicant built from the
                        // first consent's nric, name, email and phone. When there are no consents,
                        // it stays without applicants.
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

                    // The process screen returns under REQUEST_APPLICATION_PROCESS_IPA, so a
                    // RESULT_OK moves the pager to the IPA page.
                    Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                    intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                    intent.putExtra("portfolioItems", portfolioItemPO);
                    intent.putExtra("APP_TYPE", 1);
                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);
                } else if (appType == 2) {
                    // The loan path does the same with lo_applicationPO and also passes
                    // isResidential.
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
                    intent.putExtra("isResidential", isResidential);
                    intent.putExtra("APP_TYPE", 2);
                    intent.putExtra("APPLICATION_PO", lo_applicationPO);
                    startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                }

            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Layout that holds the header, the pager and the header buttons wired in setViews.
     */
    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage__financing_;
    }

    /**
     * Reads the server's skipped stages for the current item and sets the skip flags. A skipped
     * analysis also turns the summary bar yellow at 100.
     */
    private void loadClientPortfolioItem(int itemType) {

        Map<String, String> params = new HashMap<>();
        params.put("action", "loadClientPortfolioItem");
        params.put("portfolioItemId", String.valueOf(portfolioItemPO.id));
        // The request uses the current item's id and itemType "1", so portfolioItemPO must be set.
        params.put("itemType", "1");

        new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/client.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {

                JSONObject itemObject = (JSONObject) jsonObject.get("result");

                if (itemObject.get("skippedSubitems") != null) {

                    String str = String.valueOf(itemObject.get("skippedSubitems"));
                    // Strips - + . ^ : and commas, and then looks for single digits. Example:
                    // "[1,4]" becomes "[14]", which marks analysis and home closing as skipped.
                    // Identifiers are single digits, so "12" would count as both 1 and 2.
                    str = str.replaceAll("[-+.^:,]", "");
                    if (str.indexOf('1') != -1) {     //1 - (Mortgage Analysis)
                        System.out.println("Skip MA");
                        isToskipMA = true;
                        progressBarCompleted.setProgressDrawable(getResources().getDrawable(R.drawable.progress_mortgage_yellow));
                        progressBarCompleted.setProgress(100);
                        loadSkipSettings();
                    } else {
                        // When analysis is not skipped, the bar is drawn in gray at 0.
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
     * Opens a full-screen confirmation for a submitted application or, when isTitleDeed is true,
     * for a title-deed request. Its buttons download or send the progress report, open the archive
     * or close the dialog.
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
                // Downloads the progress report for this application without sending it to the
                // client.
                MortageReportUtil.downloadProgressReport(applicationPO.id, Mortgage_Financing_Activity.this, null, false);
            }
        });

        // Sends the progress report to the client, passing the application along.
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

        if (isTitleDeed) {
            textViewSubmissionTitle.setText(getString(R.string.title_deed_success_message));
            textViewStatusDetail.setText(getString(R.string.title_deed_success_desp));

            textViewClientFolderName.setText(getString(R.string.title_search_and_bankruptcy_check));
            TextView textViewSubmittedTime = (TextView) dialog.findViewById(R.id.textViewSubmittedTime);
            // Title-deed mode reads titleDeed.dateRequested, so the application must carry a title
            // deed.
            textViewSubmittedTime.setText(applicationPO.titleDeed.dateRequested);

        } else {
            // The title follows applicationType 2, 1 or REFINANCING_APPLICATION_TYPE. Any other
            // type keeps the layout's default title.
            if (applicationPO.applicationType == 2) {
                textViewSubmissionTitle.setText(getString(R.string.lo_application_submitted));
                textViewClientFolderName.setText("LO Application Submitted");
            } else if (applicationPO.applicationType == 1) {
                textViewSubmissionTitle.setText(getString(R.string.ipa_application_submitted));
                textViewClientFolderName.setText("IPA Application Submitted");
            } else if (applicationPO.applicationType == REFINANCING_APPLICATION_TYPE) {
                textViewSubmissionTitle.setText(getString(R.string.refinancing_application_submitted));
                textViewClientFolderName.setText("Refinancing Application Submitted");
            }
            textViewStatusDetail.setText(getString(R.string.ipa_submitted_notice));

            TextView textViewSubmittedTime = (TextView) dialog.findViewById(R.id.textViewSubmittedTime);
            textViewSubmittedTime.setText(applicationPO.dateSubmission);
        }
        // The Next button's label names the section for the same three types. The button only
        // closes the dialog.
        if (applicationPO.applicationType == 2) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Financing > Loan Application");
        } else if (applicationPO.applicationType == 1) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Financing > IPA");
        } else if (applicationPO.applicationType == REFINANCING_APPLICATION_TYPE) {
            ((Button) dialog.findViewById(R.id.btnNext)).setText("Go to Client Refinancing");
        }

        dialog.findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Mortgage_Financing_Activity.this, ArchiveActivity.class);
                // The archive prefers the current item's id and falls back to the application's
                // own item id.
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
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads one application by id, files it by type 3, 2 or 1, rebuilds subitems and refreshes the
     * visible page. The refresh happens even when the reply parses to null.
     */
    private void loadMortgageApplication(String applicationPOId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadMortgageApplication");
        params.put("id", applicationPOId);

        new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke", params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject jsonObject) throws Exception {

                ApplicationPO applicationPO = new Gson().fromJson(jsonObject.getString("result"), ApplicationPO.class);

                if (applicationPO != null) {

                    if (applicationPO.applicationType == 3)
                        mortgage_analysis_applicationPO = applicationPO;
                    else if (applicationPO.applicationType == 2)
                        lo_applicationPO = applicationPO;
                    else if (applicationPO.applicationType == 1)
                        ipa_applicationPO = applicationPO;

                    // Same rebuild order as in onActivityResult: analysis, loan, IPA.
                    portfolioItemPO.subitems = new ArrayList<ApplicationPO>();

                    if (mortgage_analysis_applicationPO != null)
                        portfolioItemPO.subitems.add(mortgage_analysis_applicationPO);

                    if (lo_applicationPO != null)
                        portfolioItemPO.subitems.add(lo_applicationPO);

                    if (ipa_applicationPO != null)
                        portfolioItemPO.subitems.add(ipa_applicationPO);
                }
                Mortgage_Financing_Activity.this.getPageDataViewHandler(viewPagerPages.getCurrentItem()).refreshPage();
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

    /**
     * Tells the server to mark or unmark a stage as skipped. The reply is ignored, and the adapter
     * updates the row itself.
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

    /**
     * Loads a closing record and then refreshes the visible page; the parsed record stays local to
     * the handler.
     */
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
     * Sums two amount texts after removing commas, treating null or empty text as 0. Example:
     * "1,000" and "2,500" give 3500. Decimal text throws NumberFormatException. A sum past the int
     * range wraps: "2,000,000,000" plus "200,000,000" gives -2094967296.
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
        // v1 is the sale price and sets base. v2 and v3 are deducted. v4 to v7 add or subtract
        // according to their signs, and v8 to v11 are deducted. Example: 1,000,000 minus 50,000
        // minus 200,000 plus 1,200 minus 800 minus 5,000 gives 745,400. sv4 to sv7 are compared by
        // reference with the literal "+", so callers must pass that literal, as the operator
        // fields do.
        int total = 0;
        int base = 0;
        if (!StringUtil.isNullOrEmpty(v1)) {
            base = Integer.parseInt(v1.replace(",", ""));
        }
        // With v2 empty, total stays 0 and v3 is then taken from base.
        if (!StringUtil.isNullOrEmpty(v2)) {
            total = base - Integer.parseInt(v2.replace(",", ""));
        }
        if (!StringUtil.isNullOrEmpty(v3)) {
            int fixedValue = Integer.parseInt(v3.replace(",", ""));
            // A total of exactly 0 counts as "not started". Example: v1 100 and v2 100 give 0, and
            // v3 10 then gives 100 minus 10, which is 90.
            if (total != 0)
                total = total - fixedValue;
            else
                total = base - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v4)) {
            int fixedValue = Integer.parseInt(v4.replace(",", ""));
            // v4 is applied to total without falling back to base. With v1 "1000" and v2, v3
            // empty, a "+" v4 of "500" gives 500.
            if (sv4 == "+")
                total = total + fixedValue;
            else
                total = total - fixedValue;
        }
        if (!StringUtil.isNullOrEmpty(v5)) {
            int fixedValue = Integer.parseInt(v5.replace(",", ""));
            // From v5 onward, a non-zero total becomes the new base before the signed amount is
            // applied.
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
        // Invoice amounts are always deducted, each from the running total or from base when the
        // total is 0.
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
        // The agent commission is deducted from the total, or from base when the total is 0.
        if (!StringUtil.isNullOrEmpty(v11)) {
            int fixedValue = Integer.parseInt(v11.replace(",", ""));
            total = (total != 0 ? total : base) - fixedValue;
        }
        System.out.println(total);
        return total;
    }

    /**
     * Marks a stage as skipped: "Not Applicable" in red italics and a filled blue skip button. It
     * styles the textViewPercentage and skipButton fields, so it affects whichever row getView
     * bound last.
     */
    private void loadSkipSettings() {
        textViewPercentage.setText("Not Applicable");
        textViewPercentage.setTextColor(Color.RED);
        textViewPercentage.setTypeface(null, Typeface.ITALIC);

        // setBackgroundDrawable is the older API; the skip button handlers also use it to restore
        // the outlined look.
        skipButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_rounded_button));
        skipButton.setTextColor(Color.WHITE);
    }

    /**
     * Reloads consents and new-loan items for a portfolio, falling back to the first consent's
     * portfolio id. It returns without a request when neither id is known.
     */
    private void loadClientPortfolioItems(final ClientPortfolioPO clientPortfolioPO) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "loadClientPortfolioItemsAndConsents");

        if (clientPortfolioPO == null || clientPortfolioPO.id == 0) {
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
                // A consent whose clientPortfolioId is 0 counts as having no portfolio.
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
                // The empty list is replaced at once by the parsed one.
                portfolioConsentsList = new ArrayList<>();
                portfolioConsentsList = new Gson().fromJson(object.getString("portfolioConsents"), objectType);

                if (object.has("portfolioItems") && !object.isNull("portfolioItems")) {
                    JSONObject jsonObjectItem = object.getJSONObject("portfolioItems");

                    Type itemListType = new TypeToken<List<ClientPortfolioItemPO>>() {
                    }.getType();

                    // Only the new-loan key "1" is read. Its element 0 becomes the current item,
                    // and its subitems are filed by type, with type 2 as the loan.
                    if (jsonObjectItem != null && jsonObjectItem.has("1")) {
                        clientPortfolioItemPOList = new Gson().fromJson(jsonObjectItem.getString("1"), itemListType);
                        System.out.println(clientPortfolioItemPOList.get(0));
                        portfolioItemPO = clientPortfolioItemPOList.get(0);
                        for (ApplicationPO applicationPO : portfolioItemPO.subitems) {
                            if (applicationPO.applicationType == 3)
                                mortgage_analysis_applicationPO = applicationPO;
                            else if (applicationPO.applicationType == 1)
                                ipa_applicationPO = applicationPO;
                            else if (applicationPO.applicationType == 2)
                                lo_applicationPO = applicationPO;
                        }
                    }

                    // Appends an overview page to pages without clearing it, so later pager
                    // positions shift by one if pages already held views.
                    pages.add(initializeFinance());
                }
            }

        }).setCheckResponse(false).execute();
    }

    /**
     * Turns a numeric banker status into display text. Example: 10 gives "IPA Approved". Codes
     * outside 1 to 12 give an empty string.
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

	// Adapter //
	private class FinancingAdapter extends BaseAdapter {

		/**
		 * Row count follows financingFolderInfoList, and a null list shows no rows.
		 */
		@Override
		public int getCount() {
			return financingFolderInfoList == null ? 0 : financingFolderInfoList.size();
		}

		/**
		 * getItem and getItemId are not used by this list, so they return null and 0.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled row views are reused. Listeners and flags are set again below for every
			// bind.
			if (view == null) {
				view = View.inflate(Mortgage_Financing_Activity.this, R.layout.mortgage_analysis_row, null);
			}
			TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
			TextView textViewDetail = (TextView) view.findViewById(R.id.textViewDetail);
			// The percentage text and skip button are stored in fields so loadSkipSettings can
			// restyle them. Each bind points those fields at this row.
			textViewPercentage = (TextView) view.findViewById(R.id.textViewPercentage);
			final ProgressBar progressBarCompleted = (ProgressBar) view.findViewById(R.id.progressBar_address);
			ImageView imageViewLock = (ImageView) view.findViewById(R.id.imageViewLock);
			progressBarCompleted.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));

			RadioButton financingResidential = (RadioButton)view.findViewById(R.id.financingResidential);
			RadioButton financingCommercial = (RadioButton)view.findViewById(R.id.financingCommercial);
			skipButton = (Button) view.findViewById(R.id.skipButton);

			// Rows are read by position, so position must be within the list.
			FinancingFolderInfo financingFolderInfo = financingFolderInfoList.get(position);

			

			textViewName.setText(financingFolderInfo.name);
			textViewDetail.setText(financingFolderInfo.detail);
			textViewPercentage.setText(financingFolderInfo.progress + "% completed");
			// An empty progress becomes "0" before parsing, so the bar gets a number.
			if (StringUtil.isNullOrEmpty(financingFolderInfo.progress))
				financingFolderInfo.progress="0";
			progressBarCompleted.setProgress(Integer.parseInt(financingFolderInfo.progress));
			// The lock icon follows the row's locked flag. The rows for positions 1 to 3 also
			// ignore clicks while locked.
			if (financingFolderInfo.locked)
				imageViewLock.setVisibility(View.VISIBLE);
			else
				imageViewLock.setVisibility(View.GONE);

			// Every row is handled as the loan row when isResidential is false; the commercial
			// list holds only that row.
			if(!isResidential){
				position=2; // ONLY LOAN APPLICATION
			}
			// The analysis row always reacts, locked or not, because this branch has no lock
			// check.
			if (position == 0) {
				// A skipped analysis is drawn as a full yellow bar with the skip styling.
				if (isToskipMA) {
					progressBarCompleted.setProgressDrawable(getResources().getDrawable(
							  R.drawable.progress_mortgage_yellow));
					progressBarCompleted.setProgress(100);																							
					loadSkipSettings();
				}
				
				final int mortgagePosition = position;
				
				skipButton.setOnClickListener(new OnClickListener() { // Skip															
					@Override
					public void onClick(View v) {
						System.out.println("Skip - Mortgage Analysis");
						// Skip requests use the current item's id, item type 1 and stage "1", so
						// portfolioItemPO must be set.
						skipPortfolioItemId = portfolioItemPO.id;
						skipItemType = 1;
						skipSubItemIdentifier = "1";
						
						// Toggling back sends false, resets the bar to 0 and restores the outlined
						// button. Skipping sends true and fills the bar.
						if (isToskipMA) {
							skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, false);
							progressBarCompleted.setProgressDrawable(getResources().getDrawable(
									  R.drawable.progress_mortgage_yellow));
							progressBarCompleted.setProgress(0);
							textViewPercentage.setText(0+ "% completed");
							textViewPercentage.setTextColor(Color.GRAY);
							skipButton.setBackgroundDrawable(getResources().getDrawable(
									  R.drawable.border_blue_button_tracker));
							skipButton.setTextColor(Color.GRAY);
							isToskipMA = false;
						} else {	
							skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, true);
							progressBarCompleted.setProgressDrawable(getResources().getDrawable(
									  R.drawable.progress_mortgage_yellow));
							progressBarCompleted.setProgress(100);
							if (mortgagePosition == 0)
								loadSkipSettings();
							
							isToskipMA = true;
						}
						
					}
				});

				// Tapping the row opens the analysis page with animation; setCurrentItem works
				// even though swiping is off.
				view.setOnClickListener(new OnClickListener() { // Row onClick
					@Override
					public void onClick(View v) {
						viewPagerPages.setCurrentItem(MORTGAGE_ANALYSIS, true);			
						
					}
				});
			} else if (position == 1) {
				// The IPA row reacts only when unlocked.
				if (!financingFolderInfo.locked) {
					if (isToskipIPA) {																								
						progressBarCompleted.setProgressDrawable(getResources().getDrawable(
								  R.drawable.progress_mortgage_yellow));
						progressBarCompleted.setProgress(100);
						loadSkipSettings();
					}
					
					final int ipaPosition = position;
					
					// Skip toggling for the IPA sends stage "2", with the same visual changes as
					// the analysis row.
					skipButton.setOnClickListener(new OnClickListener() { // Skip
																		
						
						@Override
						public void onClick(View v) {
							System.out.println("Skip - IPA");
							skipPortfolioItemId = portfolioItemPO.id;
							skipItemType = 1;
							skipSubItemIdentifier = "2";	
							
							if (isToskipIPA) {																														
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, false);
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(0);								
								textViewPercentage.setText(0+ "% completed");
								textViewPercentage.setTextColor(Color.GRAY);
								skipButton.setBackgroundDrawable(getResources().getDrawable(
										  R.drawable.border_blue_button_tracker));
								skipButton.setTextColor(Color.GRAY);
								isToskipIPA = false;								
							} else {	
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, true);																																		
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(100);							
								if (ipaPosition == 1)
									loadSkipSettings();
								
								isToskipIPA = true;
							}						
						}
					});

					view.setOnClickListener(new OnClickListener() { // Row onClick																		
						@Override
						public void onClick(View v) {
							// An IPA with a rate package opens the IPA page.
							if (ipa_applicationPO != null && ipa_applicationPO.mortgageRateBankPackage != null ) {
								viewPagerPages.setCurrentItem(IPA, false);
							} else {
								// An unsaved IPA is started from a copy of a saved analysis when
								// one exists, otherwise from a blank process. A saved IPA without
								// a rate package does nothing.
								if (ipa_applicationPO == null||ipa_applicationPO.id == 0) {
									
									if (mortgage_analysis_applicationPO != null && mortgage_analysis_applicationPO.id != 0) {
										loadMortgageApplicationCopy(mortgage_analysis_applicationPO.id, 1);
									} else {
										Intent i = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
										i.putExtra("APPLICATION_PO", ipa_applicationPO);
										i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);																					
										i.putExtra("portfolioItems", portfolioItemPO);
										i.putExtra("APP_TYPE", 1);
										i.putExtra("APPLICATION_PO", ipa_applicationPO);											
										startActivityForResult(i, REQUEST_APPLICATION_PROCESS_IPA);
									}
								}
							}
						}
					});
				}
			} else if (position == 2) { // Loan Application
				// The loan row reacts only when unlocked, and it has no skip button.
				if (!financingFolderInfo.locked) {
					skipButton.setVisibility(View.GONE);

					view.setOnClickListener(new OnClickListener() { // Row onClick
						@Override
						public void onClick(View v) {
							// A loan with a rate package opens the loan page. An unsaved loan is
							// copied from a saved IPA or started blank, with the same rules as the
							// IPA row.
							if (lo_applicationPO != null && lo_applicationPO.mortgageRateBankPackage != null) {
								viewPagerPages.setCurrentItem(LOAN_APPLICATION, false);
							} else {
								if (lo_applicationPO == null||lo_applicationPO.id == 0) {
									if (ipa_applicationPO != null && ipa_applicationPO.id != 0) {
										loadMortgageApplicationCopy(ipa_applicationPO.id, 2);
									} else {
										Intent i = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
										i.putExtra("APPLICATION_PO", lo_applicationPO);
										i.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);																					
										i.putExtra("portfolioItems", portfolioItemPO);
										i.putExtra("isResidential", isResidential);
										i.putExtra("APP_TYPE", 2);
										i.putExtra("APPLICATION_PO", lo_applicationPO);											
										startActivityForResult(i, REQUEST_APPLICATION_PROCESS_LO);											
									}
								}
							}
						}
					});
				}
			} else if (position == 3) { // Home Closing
				// The home closing row reacts only when unlocked. Its skip toggling sends stage
				// "4".
				if (!financingFolderInfo.locked) {
					
					if (isToskipHC) {																								
						progressBarCompleted.setProgressDrawable(getResources().getDrawable(
								  R.drawable.progress_mortgage_yellow));
						progressBarCompleted.setProgress(100);
						loadSkipSettings();
					}
					
					final int homeClosingPosition = position;
					
					skipButton.setOnClickListener(new OnClickListener() { // Skip																			
						
						@Override
						public void onClick(View v) {
							System.out.println("Skip - Home Closing");
							skipPortfolioItemId = portfolioItemPO.id;
							skipItemType = 1;
							skipSubItemIdentifier = "4";
							
							if (isToskipHC) {
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, false);
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(0);
								textViewPercentage.setText(0+ "% completed");
								textViewPercentage.setTextColor(Color.GRAY);
								skipButton.setBackgroundDrawable(getResources().getDrawable(
										  R.drawable.border_blue_button_tracker));
								skipButton.setTextColor(Color.GRAY);
								isToskipHC = false;
							} else {	
								skipUnskipPortfolioSubitem(skipPortfolioItemId, skipItemType, skipSubItemIdentifier, true);
								progressBarCompleted.setProgressDrawable(getResources().getDrawable(
										  R.drawable.progress_mortgage_yellow));
								progressBarCompleted.setProgress(100);								
								if (homeClosingPosition == 3)
									loadSkipSettings();
								
								isToskipHC = true;
							}
						}
					});

					// Tapping the row opens page 4, the closing summary.
					view.setOnClickListener(new OnClickListener() { // Row onClick																		
						@Override
						public void onClick(View v) {																	
							viewPagerPages.setCurrentItem(4, false);									
						}
					});
				}
			}
			// The same view is returned whether it was inflated or recycled, now bound to this
			// position.
			return view;
		}
	};


}
