package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.StorageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.UnderlinedTextView;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.TitleDeedPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;

/**
 * Financing step of a client folder. Depending on whether the case is residential or commercial
 * and whether it is a new loan or a refinancing, it shows the analysis, IPA, loan approval,
 * valuation and home-closing steps and routes each control to the matching screen.
 */
public class Mortgage_Financing_Activity extends BaseActivity {
    private LinearLayout doMNA, getExpressBankLoan, getFullBankLoan, bgFullRecommendedBankLoan;
    private Button btnSkipBankLoan;
    private ImageView crossImageBankLoan;
    private ImageView crossImageFullRecommendedBankLoan;
    private LinearLayout layoutIPAPendingDocs;
    private ImageView lockIcon;
    private ImageView lockIconMNA;
    Button btnMortgageAnalysis;
    private Button btnIPAPendingDocs;

    private TextView clientName;
    private TextView bankerName;
    private Button btnBanker;

    private TextView propertyAddressStatus;
    private Button btnPropertyAddress;

    private TextView mortgageAnalysisStatus;

    TextView mortgageRateStatusText;
    private String mortgageRateStatus;

    private UnderlinedTextView doItLaterMNA;

    private LinearLayout bgIPA;
    private ImageView crossImageLockFinancing;
    private LinearLayout getExpress, getFull;
    private LinearLayout bgFullRecommended;
    private ImageView crossImageFullRecommended;
    private Button btnSkip;
    View download_srx_valuation_report;
    private TextView preApprovalLoan, preApprovalLoanDesc;
    private TextView mortgageNeedsAnalysis;
    private TextView mortgageNeedsAnalysisDesc;

    private ImageView crossImage;
    private LinearLayout layoutPreApproval, layoutMortgage, layoutIPAStatus;
    private LinearLayout layoutHomeClosing;
    private LinearLayout layoutMortgageRate, layoutMNAS;
    private LinearLayout promptPreApproval;
    String dateCreate;
    String lastDateUpd;
    String mortgageCommonData;
    private boolean isNewLoan;
    private Button btnIPA;
    private Button btnLO;
    private Button btnSrxVal, btnHomeClosing;
    private SegmentedGroup financingType;
    private ImageView imageViewInfo;
    private LinearLayout bgBankLoan;
    private TextView lastUpdated;

    private TextView ipaStatusText;
    private TextView loanStatusText;
    private TextView textXvalue;
    private TextView srxValuationStatus;
    ApplicationPO lo_applicationPO;
    ApplicationPO ipa_applicationPO;
    ApplicationPO mortgage_analysis_applicationPO;
    ApplicationPO forSrxValuation;

    TitleDeedPO titleDeepPo;

    /**
     * Results come back tagged with these codes. The literal 10 used for the Find Mortgage screen
     * equals EDIT_PROPERTY_ADDRESS, so both kinds of result arrive under the same code.
     */
    private static int REQUEST_CONSENT_FORM = 9;
    private static int REQUEST_IPA = 7;
    private static int REQUEST_VALUATION_LO = 14;
    private static int REQUEST_VALUATION_MORTGAGE = 15;
    private static int REQUEST_LOAN_APPLICATION = 8;
    private static int EDIT_PROPERTY_ADDRESS = 10;
    TextView textViewClientFolderName;
    private static int MORTGAGE_ANALYSIS_REQUEST = 1212;

    public JSONObject propertyDetails;
    ListView listViewFinancing;
    public boolean hasPropertyDetails = false;
    public String currentAddress = "";
    public String clientPortfolioItemId = "";
    public String applicationId = "";
    public boolean hasTitleDeed = false;

    View error_layout;
    TextView textViewErrorMessage;
    ImageView imageViewCancelContestForm;

    Button btnSignContestForm;
    /**
     * Defaults to 1 until a title deed with a non-null status is parsed.
     */
    private int tdStatus = 1;
    /**
     * Defaults to residential; loadPage switches it when a loan application is flagged commercial
     * or when the tab changes.
     */
    private boolean isResidential = true;
    /**
     * Both consent flags default to true, so the page starts unlocked until they are set to false.
     */
    private boolean isRefinancingSigned = true;
    private boolean isNewLoanSigned = true;


    List<CategoryInfo> bankerStatus;


    // Portfolio items
    ClientPortfolioItemPO portfolioItemPO;

    // Client
    ClientPortfolioPO clientPortfolioPO;

    // Application
    private ApplicationPO applicationPO;

    // Portfolio Consent
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    List<ClientPortfolioConsentPO> portfolioConsentsListMortgage;
    List<ClientPortfolioConsentPO> portfolioConsentsListRefinancing;
    private CustomViewPager viewPagerPages;

    List<FinancingFolderInfo> financingFolderInfoList;

    FinancingAdapter financlingFolderAdapter;

    /**
     * One row of the financing list. appType is matched against an application's applicationType
     * to pick up its progress: 3 for the analysis, 1 for the IPA, 2 for the loan and 0 for home
     * closing. progress is kept as text, starting at "0".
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
     * Inflates the financing page and binds its views. All state-dependent rendering and click
     * wiring happens in the PageDataViewHandler stored as the view's tag under
     * R.id.viewPager_pages, so loadPage must run before the controls respond as described there.
     */
    private View initializeFinance() {
        View finance = View.inflate(this, R.layout.mortgage_financing_layout, null);
        listViewFinancing = (ListView) finance.findViewById(R.id.listViewClientFolder);
        error_layout = finance.findViewById(R.id.error_layout);
        btnSignContestForm = (Button) finance.findViewById(R.id.btnSignContestForm);
        textViewErrorMessage = (TextView) finance.findViewById(R.id.textViewErrorMessage);
        imageViewCancelContestForm = (ImageView) finance.findViewById(R.id.imageViewCancelContest);
        download_srx_valuation_report = finance.findViewById(R.id.downloadReportLayout);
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
        RadioButton financingResidential = (RadioButton)finance.findViewById(R.id.financingResidential);
        RadioButton financingCommercial = (RadioButton)finance.findViewById(R.id.financingCommercial);
        // loadPage reads the application objects, consent lists and flags from fields, so those
        // must be set before the page is loaded.
        finance.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // For a refinancing case, an unsigned refinancing consent shows the lock. In every
                // other case (including refinancing with a signed refinancing consent), an
                // unsigned new-loan consent shows it. Nothing here hides either view.
                if(!isRefinancingSigned && !isNewLoan){
                    lockIcon.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.VISIBLE);
                }else if (!isNewLoanSigned) {
                    lockIcon.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.VISIBLE);
                }
                // Commercial hides the analysis, IPA status and home-closing rows and relabels the
                // loan row. Residential refinancing hides the same rows and relabels both the
                // analysis and the loan rows. A residential new loan keeps the default layout.
                if(!isResidential) {
                    layoutMortgage.setVisibility(View.GONE);
                    preApprovalLoan.setText("Apply Bank Loan");
                    preApprovalLoanDesc.setText("Get financing");
                    layoutMNAS.setVisibility(View.GONE);
                    layoutIPAStatus.setVisibility(View.GONE);
                    layoutHomeClosing.setVisibility(View.GONE);

                }else if(!isNewLoan && isResidential){
                    layoutMortgage.setVisibility(View.GONE);
                    mortgageNeedsAnalysis.setText("Refinancing Calculator");
                    mortgageNeedsAnalysisDesc.setText("Find out how much you can");
                    preApprovalLoan.setText("Apply Refinancing");
                    preApprovalLoanDesc.setText("Refinance to enjoy greater savings.");
                    layoutMNAS.setVisibility(View.GONE);
                    layoutIPAStatus.setVisibility(View.GONE);
                    layoutHomeClosing.setVisibility(View.GONE);
                }
                if(mortgage_analysis_applicationPO != null){
                    loadIndicativeIpa(mortgage_analysis_applicationPO);
                }
                // This runs before the common data is parsed, so a nested dateUpd found in
                // mortgageCommonData takes precedence over lastDateUpd.
                if (!StringUtil.isNullOrEmpty(lastDateUpd)){
                    lastUpdated.setText("Last Updated: " + lastDateUpd);
                }

                if(!StringUtil.isNullOrEmpty(mortgageCommonData)){
                    // Any JSONException from a malformed value or a missing required key ends the
                    // whole loop, so the keys not yet visited are left unapplied. The order of
                    // keys() is not fixed, so which keys are lost depends on where the bad one
                    // falls.
                    try {

                        JSONObject jsonObjects = new JSONObject(mortgageCommonData);
                        Map<String, String> mapLocalMOnth = new HashMap<String, String>();
                        Iterator iterKey = jsonObjects.keys();
                        while(iterKey.hasNext()){
                            String key = (String)iterKey.next();
                            String value = jsonObjects.getString(key);
                            mapLocalMOnth.put(key, value);
                            // dateUpd holds a nested JSON object with its own "dateUpd" field.
                            // When that field is present it overwrites the "Last Updated: " text
                            // set above, and the new text has no prefix.
                            if(key.equals("dateUpd")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    JSONObject jsonObjectDateUpd = new JSONObject(value);
                                    if(jsonObjectDateUpd.has("dateUpd") && !jsonObjectDateUpd.isNull("dateUpd")) {
                                        lastUpdated.setText(jsonObjectDateUpd.getString("dateUpd"));
                                    }
                                }

                            }
                            // A recorded banker is shown in green. The change-banker button is
                            // hidden when the new-loan consent is unsigned.
                            if (key.equals("mortgageBanker")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    JSONObject jsonObjectBanker = new JSONObject(value);
                                    bankerName.setTextColor(Color.parseColor("#00A651"));
                                   bankerName.setText(jsonObjectBanker.getString("name"));
                                    if(!isNewLoanSigned){
                                        btnBanker.setVisibility(View.GONE);
                                    }
                               }

                            }
                            // Any non-empty propertyDetails value switches the button to "Edit",
                            // even if it has no address.
                            if (key.equals("propertyDetails")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    btnPropertyAddress.setText("Edit");
                                    propertyDetails = new JSONObject(value);
                                    // hasPropertyDetails, currentAddress and clientPortfolioItemId
                                    // are set only when the address is non-null.
                                    if (propertyDetails.has("address") && !propertyDetails.isNull("address")) {
                                        propertyAddressStatus.setText(propertyDetails.getString("address"));
                                        hasPropertyDetails=true;
                                        currentAddress = propertyDetails.getString("address");
                                        // getString throws JSONException when
                                        // clientPortfolioItemId is absent, which ends the parse of
                                        // every remaining key (see the catch below).
                                        clientPortfolioItemId = propertyDetails.getString("clientPortfolioItemId");
                                        // The View Details click handler for the property address
                                        // is wired here only when an IPA application exists and
                                        // the new-loan consent is signed. The loan-application
                                        // case below changes only the label and visibility.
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
                                        // xValue must be an integer string. For example, 1234567
                                        // shows as "X-Value: $1,234,567", while 0 hides the label
                                        // again right after it was made visible.
                                        int xValue = Integer.parseInt(propertyDetails.getString("xValue"));
                                        if(xValue != 0){
                                            textXvalue.setText("X-Value: "+new DecimalFormat("$###,###,###").format(xValue));
                                        }else{
                                            textXvalue.setVisibility(View.GONE);
                                        }
                                    }

                                }

                            }
                            // The outer value must itself hold a non-null mortgageRateBankPackage
                            // before the lock-in label is shown. For example, a lockInPeriod of
                            // "3" gives "Fixed 3 Years".
                            if (key.equals("mortgageRateBankPackage")) {
                                if(!StringUtil.isNullOrEmpty(value)){
                                    JSONObject jsonObject = new JSONObject(value);
                                    if(jsonObject.has("mortgageRateBankPackage") && !jsonObject.isNull("mortgageRateBankPackage")){
                                        mortgageRateStatusText.setText("Fixed "+jsonObject.getString("lockInPeriod")+" Years");
                                    }
                                }

                            }
                            // The title deed is read twice: once through Gson into titleDeepPo,
                            // and once as a JSONObject for the address, id and status checks.
                            if(key.equals("titleDeed")) {
                                if(!StringUtil.isNullOrEmpty(value)){

                                    JSONObject jsonObjectTitleDeed = new JSONObject(value);
                                    Type listType = new TypeToken<TitleDeedPO>() {}.getType();
                                    titleDeepPo = new Gson().fromJson(value, listType);
                                    // hasTitleDeed and applicationId are set only when the deed
                                    // carries a non-null address.
                                    if(jsonObjectTitleDeed.has("address") && !jsonObjectTitleDeed.isNull("address")) {
                                        hasTitleDeed = true;
                                        applicationId = jsonObjectTitleDeed.getString("id");
                                    }
                                    if(jsonObjectTitleDeed.has("status") && !jsonObjectTitleDeed.isNull("status")) {
                                        // The status must be an integer string. It replaces the
                                        // default tdStatus of 1.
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
                            // The valuation status and price each default to an empty string when
                            // missing or null, so an unknown status leaves the labels unchanged.
                            if(key.equals("valuationRequest") && !StringUtil.isNullOrEmpty(value)) {
                                   JSONObject jsonObjectValuation = new JSONObject(value);

                                   String status="";
                                   if(jsonObjectValuation.has("status") && !jsonObjectValuation.isNull("status")){
                                       status = jsonObjectValuation.getString("status");
                                   }
                                   String price ="";
                                   if(jsonObjectValuation.has("price") && !jsonObjectValuation.isNull("price")){
                                       price = jsonObjectValuation.getString("price");

                                   }

                                        // C is shown in green with the price and a View Details
                                        // button. P and M are shown in red as awaiting payment. S
                                        // is shown in orange as pending from the valuer, and the
                                        // button is hidden.
                                        if (status.equals("C")) {
                                            btnSrxVal.setText("View Details");
                                            // Status "C" expects price to be an integer string.
                                            // For example, 850000 is shown as "$850,000" in bold
                                            // green.
                                            srxValuationStatus.setText(new DecimalFormat("$###,###,###").format(Integer.parseInt(price)));
                                            srxValuationStatus.setTypeface(null, Typeface.BOLD);
                                            srxValuationStatus.setTextColor(Color.parseColor("#00A651"));
                                        } else if (status.equals("P") || status.equals("M")) {
                                            btnSrxVal.setText("Pay Now");
                                            srxValuationStatus.setText("Awaiting Payment");
                                            srxValuationStatus.setTypeface(null, Typeface.BOLD);
                                            srxValuationStatus.setTextColor(Color.parseColor("#E20535"));
                                        } else if (status.equals("S")) {
                                            srxValuationStatus.setText("Pending from Valuer");
                                            srxValuationStatus.setTypeface(null, Typeface.BOLD);
                                            srxValuationStatus.setTextColor(Color.parseColor("#FF9800"));
                                            btnSrxVal.setVisibility(View.GONE);
                                        }
                                btnSrxVal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // With a loan application, the target depends on its
                                        // valuation request. No request starts a new one; P or M
                                        // goes to payment; S goes to photo upload; C opens the
                                        // X-Value page. Any other status does nothing.
                                        if (lo_applicationPO != null) {
                                            SrxValuationRequestPO valReq = lo_applicationPO.valuationRequest;
                                            // A new valuation request is filed against the loan
                                            // application and reports back under
                                            // REQUEST_VALUATION_LO.
                                            if (valReq == null) {

                                                Intent intent=new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                                intent.putExtra("FROM TYPE","VALUATION_REQUEST");
                                                intent.putExtra("APPLICATION_PO",
                                                        lo_applicationPO);
                                                startActivityForResult(intent, REQUEST_VALUATION_LO);


                                            } else {
                                                // P and M are both treated as unpaid and open the
                                                // payment page with the stored price.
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
                        e.printStackTrace();
                    }
                }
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
                crossImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptPreApproval.setVisibility(View.GONE);
                    }
                });
                // The breadcrumb and client name are set only when the portfolio has a non-empty
                // name.
                if(clientPortfolioPO != null && !StringUtil.isNullOrEmpty(clientPortfolioPO.name)){
                    textViewClientFolderName.setText(clientPortfolioPO.name+" > Financing");
                    clientName.setText(clientPortfolioPO.name);
                }
                // An unsigned new-loan consent hides both the IPA and loan buttons; the IPA and
                // loan state below then only updates labels.
                if(!isNewLoanSigned){
                    btnLO.setVisibility(View.GONE);
                    btnIPA.setVisibility(View.GONE);
                }else{
                    // A submitted IPA with bankerStatus 2 shows "Pending Docs" in red and opens
                    // the IPA form straight at its supporting documents. Any other status shows
                    // View Details and offers conversion to a loan.
                    if (ipa_applicationPO != null && ipa_applicationPO.submitted && isNewLoanSigned) {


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
                            btnIPA.setText("View Details");
                            btnLO.setText("Convert to Loan");
                            btnLO.setVisibility(View.VISIBLE);
                            ipaStatusText.setTextColor(Color.parseColor("#00A651"));
                            ipaStatusText.setText(loadApplicationStatus(ipa_applicationPO.bankerStatus));
                            btnIPA.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only bankerStatus 10 opens the status screen; every other
                                    // status shows the success dialog.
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
                        // With no submitted IPA, the IPA button opens the express/full chooser
                        // overlay instead of a form.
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


                // Express stores the express flag before launching the IPA form with isExpress
                // true and isBanker false.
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
                // Full swaps the chooser overlay for the recommendation overlay and stores express
                // as false. The Find Mortgage screen opens only from the skip button.
                getFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgIPA.setVisibility(View.GONE);
                        bgFullRecommended.setVisibility(View.VISIBLE);
                        StorageUtil.setIsExpress(Mortgage_Financing_Activity.this,false);
                    }
                });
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
                        startActivityForResult(intent, 10);
                    }
                });
                crossImageFullRecommended.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgFullRecommended.setVisibility(View.GONE);
                    }
                });
                // A submitted loan application shows its status in green. bankerStatus 10 or 3
                // opens the status screen; other statuses show the success dialog.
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
                                startActivityForResult(intent, 10);
                            }

                        }
                    });
                }

                // The property-address button is shown only when both consents are signed;
                // otherwise it is hidden.
                if(isNewLoanSigned && isRefinancingSigned){
                    // Commercial with a loan application only shows the button; no click handler
                    // is attached in this branch.
                    if (!isResidential  && lo_applicationPO != null && isNewLoanSigned){
                        btnPropertyAddress.setVisibility(View.VISIBLE);
                    }else if(lo_applicationPO != null) {
                        // applicationMode 2 opens the editor in express mode with the current
                        // property details. APP_TYPE 5 is sent when the loan's applicationType is
                        // 5, and 2 otherwise.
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
                                    if(lo_applicationPO.applicationType == 5){
                                        intent.putExtra("APP_TYPE", 5);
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
                                    // "null", not an empty string.
                                    intent.putExtra("propertyDetails", String.valueOf(propertyDetails));
                                    intent.putExtra("isNewLoan", isNewLoan);
                                    startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                                }
                            });
                        } else {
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
                                    // An empty string is sent when no property details have been
                                    // loaded.
                                    intent.putExtra("propertyDetails", propertyDetails != null ? propertyDetails.toString() : "");
                                    intent.putExtra("isNewLoan", isNewLoan);
                                    startActivityForResult(intent, EDIT_PROPERTY_ADDRESS);
                                }
                            });
                    }
                }else{
                    btnPropertyAddress.setVisibility(View.GONE);
                }








                // The MNA flag is stored as true before the calculator opens; the pre-approval row
                // clears it again.
                layoutMortgage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Mortgage Needs Analysis");
                        StorageUtil.setIsMNA(Mortgage_Financing_Activity.this,true);
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IndicativeIPACalculatorActivity.class);

                        // The consent list follows the loan kind: the mortgage list for a new loan
                        // and the refinancing list otherwise. Every launch in this page uses the
                        // same choice.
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

                // Rates are viewed against the IPA application first, then the loan application,
                // then the analysis. APP_TYPE is 1 only for the IPA case, and viewRateOnly keeps
                // the target screen in view mode.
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
                            startActivityForResult(intent, 10);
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
                            startActivityForResult(intent, 10);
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
                            startActivityForResult(intent, 10);
                        }
                    }

                });
                // The stored mortgage rate and the MNA flag are cleared before any branch, so
                // every path starts from a clean selection.
                layoutPreApproval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Prompt Apply Bank Pre-Approval");
                        StorageUtil.setMortgageRate(Mortgage_Financing_Activity.this,null);
                        StorageUtil.setIsMNA(Mortgage_Financing_Activity.this,false);

                        // For residential refinancing with no loan application, the bank-loan
                        // chooser opens only when the refinancing consent is signed.
                        if (!isNewLoan && isResidential) {
                            if(lo_applicationPO == null){
                                if(isRefinancingSigned) {
                                    bgBankLoan.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if(lo_applicationPO.submitted){
                                    if(lo_applicationPO.bankerStatus == 10 || lo_applicationPO.bankerStatus == 3){
                                        // A finished refinancing (bankerStatus 10 or 3) opens the
                                        // status screen only when applicationType is 5; otherwise
                                        // the success dialog is shown.
                                        if(lo_applicationPO.applicationType == 5){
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
                                    // An unsubmitted refinancing resumes by mode: 2 opens the
                                    // express form, 1 opens Find Mortgage, and any other mode does
                                    // nothing.
                                    if (lo_applicationPO.applicationMode == 2) {
                                        System.out.println("Refinancing - Express");

                                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationFormActivity.class);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        if (isNewLoan) {
                                            intent.putExtra("APP_TYPE", 2);
                                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListMortgage);
                                        } else {
                                            intent.putExtra("APP_TYPE", 5);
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
                                            intent.putExtra("APP_TYPE",5);
                                        }
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        intent.putExtra("isExpress", false);
                                        intent.putExtra("isNewLoan", false);
                                        startActivityForResult(intent, 10);
                                    }
                                }
                            }

                        } else if (!isResidential) {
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
                                        startActivityForResult(intent, 10);
                                    }

                                }

                            }else{
                                bgBankLoan.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // For a residential new loan with no analysis yet, the analysis prompt
                            // appears only when the new-loan consent is signed. Once an analysis
                            // exists, the IPA process screen opens instead.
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
                                intent.putExtra("APPLICATION_PO", applicationPO);
                                intent.putExtra("isResidential", isResidential);
                                startActivityForResult(intent, REQUEST_IPA);
                            }
                        }
                    }
                });
                // Opens the needs-analysis calculator on the MNA tab with the current analysis
                // application, which may be null for a first analysis.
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

                // Dismissing only hides the analysis prompt; nothing is stored.
                doItLaterMNA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("Prompt Apply Bank Pre-Approval");
                        promptPreApproval.setVisibility(View.GONE);
                    }
                });
                // A loan application flagged commercialInd forces the Commercial tab, disables the
                // Residential option and sets isResidential to false. Otherwise, an existing
                // analysis or IPA resets the page to Residential.
                if(lo_applicationPO != null){
                    if(lo_applicationPO.commercialInd){
                        financingCommercial.setChecked(true);
                        financingResidential.setEnabled(false);
                        isResidential = false;
                    }
                }else {
                    if (mortgage_analysis_applicationPO != null || ipa_applicationPO != null || lo_applicationPO != null) {
                        financingCommercial.setChecked(false);

                        financingResidential.setEnabled(true);
                        isResidential = true;
                    }
                }

                // The valuation button is made visible only when the new-loan consent is signed;
                // it is never hidden in this step.
                if(isNewLoanSigned){
                    btnSrxVal.setVisibility(View.VISIBLE);
                }

                if (isNewLoanSigned && isRefinancingSigned && hasTitleDeed){
                    if (tdStatus == 2) {
                    } else if (lo_applicationPO != null) {
                    }

                }

                // The express flag is stored before either branch. Commercial sends APP_TYPE 2
                // with isResidential false; residential sends 2 for a new loan or 5 for
                // refinancing and starts at step "1".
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
                                intent.putExtra("APP_TYPE",5);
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
                // Commercial goes straight to Find Mortgage. Residential swaps the chooser overlay
                // for the recommendation overlay.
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
                            startActivityForResult(intent, 10);

                        }else {
                            bgBankLoan.setVisibility(View.GONE);
                            bgFullRecommendedBankLoan.setVisibility(View.VISIBLE);
                        }


                    }
                });
                // APP_TYPE is 2 for a new loan and 5 for refinancing, while isNewLoan is always
                // sent as false.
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
                            intent.putExtra("APP_TYPE",5);
                            intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsListRefinancing);
                        }
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isExpress", false);
                        intent.putExtra("isNewLoan", false);
                        startActivityForResult(intent, 10);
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
                // The home-closing button is hidden when the new-loan consent is unsigned; its
                // click handler is still attached below.
                if(!isNewLoanSigned){
                    btnHomeClosing.setVisibility(View.GONE);
                }
                btnHomeClosing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This jumps the pager to item 5 immediately, without a smooth scroll.
                        viewPagerPages.setCurrentItem(5,false);
                    }
                });
                download_srx_valuation_report.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The application id is chosen in priority order: analysis, then IPA, then
                        // loan. An id of 0 counts as absent; if all three are absent, an alert is
                        // shown instead of downloading.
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

                // Only the first consent in the list is passed to the contest-form check.
                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                    ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
                    checkContestForm(portfolioConsentPO);
                }

                imageViewCancelContestForm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIUtil.collapse(error_layout);
                    }
                });

                // Nothing happens when the consent list is empty. A new loan passes the first
                // consent; refinancing passes the portfolio id and client name, which requires
                // clientPortfolioPO to be non-null.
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
                // The folder list is rebuilt on every loadPage, so earlier progress values start
                // again from "0".
                financingFolderInfoList = new ArrayList<>();

                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                    StringUtil.isNullOrEmpty(portfolioConsentsList.get(0).signatureUrl);
                }


                FinancingFolderInfo infoMortgage = new FinancingFolderInfo("Mortgage Needs Analysis", "Find out indicative Loan Amount.", "0", false, 3);
                FinancingFolderInfo infoIPA = new FinancingFolderInfo("In-Principle Approval (IPA)", "Have a peace of mind with an in-principle approval.", "0", true, 1);
                FinancingFolderInfo infoloanApplication = new FinancingFolderInfo("Loan Approval Process", "Property decided? Finalize your loan.", "0", true, 2);
                FinancingFolderInfo infoHomeClosing = new FinancingFolderInfo("Home Closing", "Checklist to protect your investment.", "0", true, 0);


                // All four steps unlock together, and only when the first consent has a non-empty
                // signatureUrl. Otherwise the IPA, loan and home-closing steps stay locked.
                if(portfolioConsentsList != null && portfolioConsentsList.size() > 0){
                    if(!StringUtil.isNullOrEmpty(portfolioConsentsList.get(0).signatureUrl)){
                        infoMortgage.locked=false;
                        infoIPA.locked=false;
                        infoloanApplication.locked=false;
                        infoHomeClosing.locked=false;

                    }

                }

                // The list is built after isResidential was settled above. Residential shows all
                // four steps in order; commercial shows only the loan approval step.
                if(isResidential){
                    financingFolderInfoList.add(infoMortgage);
                    financingFolderInfoList.add(infoIPA);
                    financingFolderInfoList.add(infoloanApplication);
                    financingFolderInfoList.add(infoHomeClosing);


                }else{
                    financingFolderInfoList.add(infoloanApplication);

                }


                // A new adapter is created on each load; notifyDataSetChanged keeps it in step
                // with the list just built.
                financlingFolderAdapter = new FinancingAdapter();
                listViewFinancing.setAdapter(financlingFolderAdapter);
                financlingFolderAdapter.notifyDataSetChanged();

                financingType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // All four entries are removed before re-adding. remove() on an absent
                        // entry does nothing, so switching tabs never leaves duplicates, and the
                        // same objects keep their progress and locked state.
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

                // This runs last so progress is filled in only after the folder list and adapter
                // exist.
                refreshPage();
            }

            @Override
            public void refreshPage() {
                if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                    ClientPortfolioConsentPO portfolioConsentPO = portfolioConsentsList.get(0);
                    checkContestForm(portfolioConsentPO);
                }
                // The first match wins, in the order analysis, IPA, loan. A folder whose appType
                // matches no application keeps its previous progress, "0" on first build.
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

            @Override
            public void overrideTitle() {
                // The title comes from the first consent's name, with a line break before
                // "Financing". Nothing changes when the list is empty.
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
}
