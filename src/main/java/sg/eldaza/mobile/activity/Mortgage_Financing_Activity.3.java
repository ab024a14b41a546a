package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.MortgageProgress;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;

/**
 * Screen for a client's loan approval process. It shows per-step progress and opens one child
 * screen per step.
 */
public class Mortgage_Financing_Activity extends BaseActivity {

    TextView textViewClientFolderName;

    /**
     * Passed unchanged to most child screens. The first consent's name also heads the page title.
     */
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    ClientPortfolioItemPO portfolioItemPO;

    ApplicationPO lo_applicationPO;
    /**
     * Lookup tables from an integer status to display text. They are read by refreshPage and must
     * be filled before it runs.
     */
    List<CategoryInfo> bankerStatus;
    List<CategoryInfo> bankruptcyStatus;
    private Button btnViewSrxValuationDetail_Lo, btnViewBankruptcyDetail_Lo;


    private TextView lo_textViewOnLeaveLo;
    private TextView lo_textViewLeaveFromToLo;


    private ProgressBar lo_pb_maybank_product_review, lo_pb_select_banker_review, lo_pb_property_address,
            lo_pb_srx_valuation, lo_pb_lo_application_form, lo_pb_bankruptcy_bar;

    private TextView lo_textViewRateValue, lo_textViewBankerValue, lo_textViewPropertyAddressValue, lo_textViewSrxValuationValue, lo_textViewIPAApplicationStatus,
            lo_textViewCreditReportValue, lo_textView_Bankruptcy_Check, lo_textViewTitleSearchValue;

    private TextView lo_textView_progress_maybank_product_review, lo_textView_progress_select_banker_review, lo_textView_progress_property_address,
            lo_textView_progress_srx_valuation, lo_textView_progress_lo_application_form;

    private TextView ipa_textViewIPAApplicationStatus;
    private TextView srxValuationStatus;


    /**
     * Request codes given to startActivityForResult. Results come back tagged with these values.
     */
    private static int REQUEST_APPLICATION_PROCESS_LO = 5;
    private static int EDIT_PROPERTY_ADDRESS = 10;
    private static int REQUEST_LOAN_APPLICATION = 8;
    private static int REQUEST_VALUATION_LO = 14;
    /**
     * Starts true and is never changed in this class. It is passed to every child screen opened
     * from the step rows.
     */
    private boolean isResidential = true;
    String dateCreate;

    /**
     * Builds the loan approval page, wires its click handlers and fills in its
     * progress, banker, rate, valuation and bankruptcy details.
     */
    private View initializeLoanApplication() {
        View view = View.inflate(this, R.layout.mortgage_loan_application_layout, null);
        View view_production_review = view.findViewById(R.id.layout_product_review_lo);
        View view_select_banker_lo = view.findViewById(R.id.layout_select_banker_lo);
        View view_add_Address_lo = view.findViewById(R.id.layout_view_address_lo);
        View view_layout_application_form_lo = view.findViewById(R.id.layout_lo_application_form);
        View view_srx_valuation_form = view.findViewById(R.id.srx_valuation_layout);
        View layout_bankruptcy = view.findViewById(R.id.layout_quality_bankruptcy);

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
        lo_textView_Bankruptcy_Check = (TextView) view.findViewById(R.id.textViewTitleSearchProgress);
        lo_textViewTitleSearchValue = (TextView) view.findViewById(R.id.textViewTitleSearchValue);

        btnViewSrxValuationDetail_Lo = (Button) view.findViewById(R.id.btnViewValuationStatusLO);
        btnViewBankruptcyDetail_Lo = (Button) view.findViewById(R.id.btnViewBankruptcyStatus);


        lo_textViewOnLeaveLo = (TextView) view.findViewById(R.id.textViewOnLeaveLO);
        lo_textViewLeaveFromToLo = (TextView) view.findViewById(R.id.leaveFromToLO);
        Button btnViewLODetail = (Button) view.findViewById(R.id.btnViewLOStatus);

        // The page's behaviour travels with its view as a tag under the viewPager_pages id.
        // Whoever holds the inflated view reaches validateData, loadPage and refreshPage through
        // that tag, not through this activity.
        view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

            @Override
            public String validateData() {
                // This page has no input of its own to check, so it always returns null.
                return null;
            }

            @Override
            public void loadPage() {

                // Each bar gets its own getDrawable call, so each has a separate drawable to draw
                // its own level on.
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
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                        // The cast picks the Serializable overload of putExtra. The list must be a
                        // Serializable implementation at run time, or this throws
                        // ClassCastException on click.
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        // Every screen launched from this page that takes APP_TYPE receives 2.
                        intent.putExtra("APP_TYPE", 2);
                        startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_LO);
                    }

                });


                // Select Bank
                view_select_banker_lo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                        intent.putExtra("APPLICATION_PO", lo_applicationPO);
                        intent.putExtra("APP_TYPE", 2);
                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                        intent.putExtra("portfolioItems", portfolioItemPO);
                        intent.putExtra("isResidential", isResidential);
                        // Request code 10 is the same value as EDIT_PROPERTY_ADDRESS. A result
                        // from banker selection therefore arrives under the same code as one from
                        // the address editor.
                        startActivityForResult(intent, 10);
                    }
                });

                //Edit Property Address
                view_add_Address_lo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                        // With no application, or with no valuation request on it, both paths open
                        // the same request screen. In the first case the APPLICATION_PO extra is
                        // null.
                        if (lo_applicationPO == null) {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                            // The key here contains a space. The receiving screen must read "FROM
                            // TYPE" exactly, which is a different key from "FROM_TYPE" below.
                            intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            startActivityForResult(intent, REQUEST_VALUATION_LO);
                        } else {
                            SrxValuationRequestPO srxValuationRequest = lo_applicationPO.valuationRequest;
                            if (srxValuationRequest == null) {
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                                intent.putExtra("APPLICATION_PO", lo_applicationPO);
                                startActivityForResult(intent, REQUEST_VALUATION_LO);
                            } else if (srxValuationRequest.status.equals("P") || srxValuationRequest.status.equals("M")) {
                                // The pending-payment path copies the request into an
                                // XValuationRequestPo and passes its price separately as
                                // priceCharge.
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
                                Intent intent = new Intent(Mortgage_Financing_Activity.this, ValuationPhotoUploadActivity.class);
                                intent.putExtra("ValuationRequest", valuationRequest);
                                startActivityForResult(intent, REQUEST_VALUATION_LO);
                            } else if(srxValuationRequest.status.equals("C")) {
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
                        // Does nothing until an application exists with a non-zero id. Banker
                        // status 3 opens the status screen, and any other status shows the dialog.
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
                        // Reads lo_applicationPO without a null check, so this click needs an
                        // application to be loaded. A title deed already on record opens the
                        // result screen. Otherwise the check screen opens for a result under the
                        // literal request code 111.
                        if (lo_applicationPO.titleDeed != null) {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyCheckResultActivity.class);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            intent.putExtra("portfolioItems", portfolioItemPO);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Mortgage_Financing_Activity.this, BankruptcyActivity.class);
                            intent.putExtra("APPLICATION_PO", lo_applicationPO);
                            startActivityForResult(intent, 111);
                        }

                    }
                });
                // Runs last, so the bars and texts are filled only after every click handler is
                // wired.
                refreshPage();

            }

            @Override
            public void refreshPage() {

                // Each progress value is written straight to its bar and label. For example, a
                // value of 40 gives progress 40 and "40 % Completed". Keys match ignoring case.
                // Unknown keys are skipped, and a repeated key overwrites the earlier one because
                // the loop runs in list order.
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
                        if (!StringUtil.isNullOrEmpty(mortgageBanker.name)) {
                            lo_textViewBankerValue.setText(mortgageBanker.name);
                        } else {
                            lo_textViewBankerValue.setText("Please Select");
                        }
                        // Any non-empty leave status shows "leaveFrom to leaveTo". INVISIBLE keeps
                        // the leave rows' space in the layout, while GONE would collapse it.
                        if (!StringUtil.isNullOrEmpty(mortgageBanker.leaveStatus)) {
                            lo_textViewLeaveFromToLo.setText(mortgageBanker.leaveFrom + " to " + mortgageBanker.leaveTo);
                            lo_textViewOnLeaveLo.setVisibility(View.VISIBLE);
                            lo_textViewLeaveFromToLo.setVisibility(View.VISIBLE);
                        } else {
                            lo_textViewOnLeaveLo.setVisibility(View.INVISIBLE);
                            lo_textViewLeaveFromToLo.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (lo_applicationPO.mortgageRateBankPackage != null) {
                        MortgageRatePo mortgageBankPackage = lo_applicationPO.mortgageRateBankPackage;
                        String rateType = "";
                        String lockInPeriod = "";
                        if (!StringUtil.isNullOrEmpty(mortgageBankPackage.rateType)) {
                            // Only "1" and "2" map to a rate name. Any other value leaves the name
                            // empty, so a 2-year lock-in shows as " 2 Yrs".
                            if ("1".equalsIgnoreCase(mortgageBankPackage.rateType))
                                rateType = "Fixed";
                            else if ("2".equalsIgnoreCase(mortgageBankPackage.rateType))
                                rateType = "Floating";

                        } else {
                            lo_textViewRateValue.setText("Please select");
                        }
                        if (!StringUtil.isNullOrEmpty(mortgageBankPackage.lockInPeriod)) {
                            // parseInt throws NumberFormatException on a non-numeric lock-in.
                            // Plural starts above 1: "3" becomes "3 Yrs", while "1" and "0" become
                            // "1 Yr" and "0 Yr".
                            int l = Integer.parseInt(mortgageBankPackage.lockInPeriod);
                            if (l > 1) {
                                lockInPeriod = l + " Yrs";
                            } else
                                lockInPeriod = l + " Yr";
                        }

                        // With rateType "1" and lockInPeriod "2" this shows "Fixed 2 Yrs".
                        lo_textViewRateValue.setText(rateType + " " + lockInPeriod);
                    }
                    if (!StringUtil.isNullOrEmpty(lo_applicationPO.address)) {
                        lo_textViewPropertyAddressValue.setText(lo_applicationPO.address);
                    } else {
                        lo_textViewPropertyAddressValue.setText("Not Keyed in");
                    }
                    if (lo_applicationPO.submitted) {
                        btnViewLODetail.setVisibility(View.VISIBLE);
                        // bankerStatus must be non-null here, since a for-each over null throws.
                        // The first matching key wins. With no match, the label keeps its earlier
                        // text.
                        for (CategoryInfo categoryInfo : bankerStatus) {
                            if (categoryInfo.key == lo_applicationPO.bankerStatus) {
                                lo_textViewIPAApplicationStatus.setText(categoryInfo.value);
                                break;
                            }
                        }

                    } else {
                        ipa_textViewIPAApplicationStatus.setText("Awaiting Submission");
                        // GONE removes the status button from the layout until the application is
                        // submitted.
                        btnViewLODetail.setVisibility(View.GONE);
                    }
                    // An unrecognised valuation status changes neither the label nor the button.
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
                            // The listener is replaced on every refresh, so it always opens the
                            // status screen with the current application.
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

                  // bankruptcyStatus must be non-null. The first matching key sets the title
                  // search text, and no match leaves the text as it was.
                  for(CategoryInfo categoryInfo :bankruptcyStatus){
                       if( categoryInfo.key  == lo_applicationPO.titleDeedStatus) {
                           lo_textViewTitleSearchValue.setText(categoryInfo.value);
                           break;
                       }
                    }

                    // The detail button shows only for title deed status 2 or 3.
                    if (lo_applicationPO.titleDeedStatus != 2 && lo_applicationPO.titleDeedStatus != 3) {
                        btnViewBankruptcyDetail_Lo.setVisibility(View.GONE);
                    } else {
                        btnViewBankruptcyDetail_Lo.setVisibility(View.VISIBLE);
                    }
                    // Wired on every refresh whether or not the button is visible. Status 3 opens
                    // the result only when a title deed exists, status 2 shows the dialog, and
                    // anything else does nothing.
                    btnViewBankruptcyDetail_Lo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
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

                // The title uses the first consent's name. A null or empty list leaves the title
                // untouched.
                if (Mortgage_Financing_Activity.this.portfolioConsentsList != null
                        && Mortgage_Financing_Activity.this.portfolioConsentsList.size() > 0) {

                    ClientPortfolioConsentPO clientPortfolioConsentPO = Mortgage_Financing_Activity.this.portfolioConsentsList.get(0);
                    // For a name N the title reads "N > Financing >" with " Loan Approval Process"
                    // on a second line.
                    textViewClientFolderName.setText(clientPortfolioConsentPO.name + " > Financing >\n Loan Approval Process");
                }

            }

            // This page puts nothing in the top-right slot.
            @Override
            public void setTopRightAction(TextView textView) {


            }

        });

        return view;
    }
}
