package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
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
 * Hosts the In-Principle Approval (IPA) page. initializeIPA builds the page view, and the handler
 * tagged onto it fills the view from ipa_applicationPO and starts the follow-up screens.
 */
public class Mortgage_Financing_Activity extends BaseActivity {

    // flag for result for IPA (In-Principle Approval) step
    private static int REQUEST_IPA = 7;
    // flag for result for edit property step
    private static int EDIT_PROPERTY_ADDRESS = 10;
    // flag for result for valuation step
    private static int REQUEST_VALUATION_IPA = 13;
    /**
     * Request code for the product review screen. Like the others, it must stay unique among the
     * codes this activity passes to startActivityForResult, so results can be told apart.
     */
    private static int REQUEST_APPLICATION_PROCESS_IPA = 10121;
    // UI
    TextView textViewClientFolderName;

    // progress bar for the IPA flow
    private ProgressBar ipa_pb_maybank_product_review, ipa_pb_select_banker_review, ipa_pb_property_address, ipa_pb_srx_valuation, ipa_pb_ipa_application_form, ipa_pb_bankruptcy_check;
    private TextView ipa_textView_progress_maybank_product_review, ipa_textView_progress_select_banker_review, ipa_textView_progress_property_address, ipa_textView_progress_srx_valuation, ipa_textView_progress_ipa_application_form,ipa_textViewIPABankruptcyValue;
    private TextView ipa_textViewRateValue, ipa_textViewBankerValue, ipa_textViewPropertyAddressValue, ipa_textViewSrxValuationValue, ipa_textViewIPAApplicationStatus,ipa_textViewCreditReportValue,ipa_textViewOnLeave,ipa_textViewLeaveFromTo;
    private TextView  btnViewContactBanker;
    private TextView ipa_pb_textView_progress_bankruptcy_check;
    // status for Order SRX valuation
    private TextView srxValuationStatus;
    // bankruptcy, valuation, IPA button status
    private Button  btnViewSrxValuationDetail_ipa, btnViewBankruptcyDetail_ipa, btnIPADetail;
    private TextView  textViewPercentageIndicativeIPACalculator;
    private TextView  textViewPercentage;

    /**
     * The application shown on the page. A null value means nothing has been saved yet, and
     * refreshPage then only updates the progress bars.
     */
    ApplicationPO ipa_applicationPO;
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    ClientPortfolioItemPO portfolioItemPO;
    /**
     * Lookup tables of key/value pairs. refreshPage iterates both without a null check, so they
     * must be set before the page refreshes.
     */
    List<CategoryInfo> bankerStatus;
    List<CategoryInfo> bankruptcyStatus;

    String dateCreate;

    /**
     * Initialize the IPA view
     *
     * @return the view for IPA
     */
    private  View initializeIPA() {
                // Inflated with no parent, so the caller decides where the returned view is
                // attached.
                final View loanIPAView = View.inflate(this, R.layout.mortgage_ipa_layout, null);

                // get the progress bar
                ipa_pb_maybank_product_review = (ProgressBar) loanIPAView.findViewById(R.id.progressBarMayBankReview);
                ipa_pb_select_banker_review = (ProgressBar) loanIPAView.findViewById(R.id.progressBar_select_banker);
                ipa_pb_property_address = (ProgressBar) loanIPAView.findViewById(R.id.progressBar_address);
                ipa_pb_srx_valuation = (ProgressBar) loanIPAView.findViewById(R.id.pb_ipa_quality_srx_valuation);
                ipa_pb_ipa_application_form = (ProgressBar) loanIPAView.findViewById(R.id.progressBar_ipa_app_form);
                ipa_pb_bankruptcy_check = (ProgressBar) loanIPAView.findViewById(R.id.pb_ipa_quality_bankruptcy);
                // Get the IPA View
                final View layoutMayBankReview = loanIPAView.findViewById(R.id.layout_maybank_product_review);
                final View layoutSelectBanker = loanIPAView.findViewById(R.id.layout_select_banker);
                final View  layoutOrderSrxValuation, layoutEnterPropertyAddress, layoutIpaApplicationForm, layout_bankruptcy;

                layoutOrderSrxValuation = loanIPAView.findViewById(R.id.layout_order_srx_valuation);
                layoutEnterPropertyAddress = loanIPAView.findViewById(R.id.layout_view_address);
                layoutIpaApplicationForm = loanIPAView.findViewById(R.id.layout_IPA_application_form);
                layout_bankruptcy = loanIPAView.findViewById(R.id.layout_quality_bankruptcy);

        // This label is bound to the layout id textViewPercentageIndicativeIPACalculator, and the
        // property address label below is bound to textViewPercentage. The same-named fields are
        // not assigned here.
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
        btnViewContactBanker = (TextView) loanIPAView.findViewById(R.id.btnViewContactBanker);
        ipa_textViewCreditReportValue  = (TextView)loanIPAView.findViewById(R.id.textViewCreditReportValue);
        ipa_pb_textView_progress_bankruptcy_check = (TextView) loanIPAView.findViewById(R.id.textViewTitleSearchProgress);
        ipa_textViewOnLeave  = (TextView)loanIPAView.findViewById(R.id.textViewOnLeave);
        ipa_textViewLeaveFromTo  = (TextView)loanIPAView.findViewById(R.id.leaveFromTo);
        ipa_textViewIPABankruptcyValue  =(TextView)loanIPAView.findViewById(R.id.textViewTitleSearchValueIPA);

        btnViewSrxValuationDetail_ipa  = (Button)loanIPAView.findViewById(R.id.btnViewSrxValuation_IPA);
        btnViewBankruptcyDetail_ipa   = (Button)loanIPAView.findViewById(R.id.btnViewBankruptcyStatusIPA);
        btnIPADetail = (Button)loanIPAView.findViewById(R.id.btnViewIPAStatus);



        final View contactLayout = loanIPAView.findViewById(R.id.contactLayout);

                // Stored as a keyed tag on the page view. Whoever holds the view gets this handler
                // back with getTag(R.id.viewPager_pages).
                loanIPAView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

                    @Override
                    public void loadPage() {
                        // set the progress bar to green by default
                        ipa_pb_maybank_product_review.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        // Every load resets all six bars to the green drawable before refreshPage
                        // sets their values.
                        ipa_pb_select_banker_review.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_property_address.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_srx_valuation.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_ipa_application_form.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
                        ipa_pb_bankruptcy_check.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));

                        btnViewContactBanker.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                System.out.println("Contact Banker");
                                // This page only ever makes the contact layout visible. It stays
                                // shown until the view is rebuilt.
                                contactLayout.setVisibility(View.VISIBLE);

                            }
                        });

                        layoutMayBankReview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                intent = new Intent(Mortgage_Financing_Activity.this, IPAApplicationProcessActivity.class);
                                // The cast is needed because putExtra has no List overload. It
                                // throws ClassCastException if the list implementation is not
                                // Serializable.
                                intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                intent.putExtra("portfolioItems", portfolioItemPO);
                                intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                // APP_TYPE 1 is passed to every follow-up screen opened from this
                                // page.
                                intent.putExtra("APP_TYPE", 1);

                                startActivityForResult(intent, REQUEST_APPLICATION_PROCESS_IPA);

                            }
                        });

                        layoutEnterPropertyAddress.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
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
                                // With no application yet, a fresh valuation request is started.
                                // The APPLICATION_PO extra is then null.
                                if (ipa_applicationPO == null) {
                                    intent = new Intent(Mortgage_Financing_Activity.this, EDMValuationReport.class);
                                    intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
                                    intent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                    startActivityForResult(intent, REQUEST_VALUATION_IPA);
                                    return;
                                }

                                SrxValuationRequestPO srxValuationRequestPO = ipa_applicationPO.valuationRequest;
                                // The application exists but has no valuation request, so it goes
                                // to the same new-request screen as above.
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
                                    // The price is forwarded as the amount to charge, in the same
                                    // string form the request holds.
                                    final String amountMade = srxValuationRequestPO.price;
                                    Intent valuationPaymentIntent = new Intent(Mortgage_Financing_Activity.this, ValuationPaymentActivity.class);
                                    valuationPaymentIntent.putExtra("valuationRequestId", srxValuationRequestPO.id);
                                    valuationPaymentIntent.putExtra("ValuationRequest", valuationPo);
                                    valuationPaymentIntent.putExtra("priceCharge", amountMade);
                                    startActivityForResult(valuationPaymentIntent, REQUEST_VALUATION_IPA);
                                } else if (srxValuationRequestPO.status.equals("S")) {
                                    // This copy leaves out pesSize, postalCode and propertyType,
                                    // unlike the payment branch.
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
                                    // xValue is sent as an empty string. The record id and
                                    // srxValuationRequestId both carry the request id.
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
                                Intent selectBankerIntent = new Intent(Mortgage_Financing_Activity.this, Mortgage_Find_Mortgage_Activity.class);
                                selectBankerIntent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                                selectBankerIntent.putExtra("APPLICATION_PO", ipa_applicationPO);
                                selectBankerIntent.putExtra("APP_TYPE", 1);
                                selectBankerIntent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                selectBankerIntent.putExtra("portfolioItems", portfolioItemPO);
                                // Uses the literal 10, the same value as EDIT_PROPERTY_ADDRESS.
                                // Results from banker selection and from address editing arrive
                                // with the same request code.
                                startActivityForResult(selectBankerIntent, 10);

                            }
                        });

                        btnIPADetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // An id of 0 is treated the same as no application: the click is
                                // ignored.
                                if(ipa_applicationPO == null || ipa_applicationPO.id == 0) // haven't filled IPA
                                    return;

                                // Banker status 10 opens the full status screen. Any other status
                                // only shows the dialog.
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
                        // Dereferences ipa_applicationPO without a null check, so this click needs
                        // an application to exist. An existing title deed shows the result.
                        // Otherwise the check is started with request code 111.
                        if (ipa_applicationPO.titleDeed != null) {
                            // view detail
                            Intent resultIntent  = new Intent (Mortgage_Financing_Activity.this,BankruptcyCheckResultActivity.class);
                            resultIntent.putExtra("APPLICATION_PO", ipa_applicationPO);
                            resultIntent.putExtra("portfolioItems", portfolioItemPO);
                            startActivity(resultIntent);

                        } else {

                            Intent startTransaction = new Intent(Mortgage_Financing_Activity.this, BankruptcyActivity.class);
                            startTransaction.putExtra("APPLICATION_PO", ipa_applicationPO);
                            startActivityForResult(startTransaction, 111);
                        }
                    }
                });

                        // Listeners are attached first, then the data is drawn. loadPage therefore
                        // needs the fields it reads (application, lists, portfolio item) to be set
                        // before it runs.
                        refreshPage();

                    }

                    @Override
                    public void refreshPage() {
                        // show progress of IPA
                        if (ipa_applicationPO != null && ipa_applicationPO.progressItems != null && ipa_applicationPO.progressItems.size() > 0) {
                            for (int i = 0; i < ipa_applicationPO.progressItems.size(); i++) {
                                MortgageProgress getProgress = ipa_applicationPO.progressItems.get(i);
                                if ("productReview".equalsIgnoreCase(getProgress.key)) {
                                    ipa_pb_maybank_product_review.setProgress(getProgress.value);
                                    ipa_textView_progress_maybank_product_review.setText(getProgress.value + " % Completed");
                                } else if ("banker".equalsIgnoreCase(getProgress.key)) {
                                    ipa_pb_select_banker_review.setProgress(getProgress.value);
                                    ipa_textView_progress_select_banker_review.setText(getProgress.value + " % Completed");
                                } else if ("property".equalsIgnoreCase(getProgress.key)) {
                                    ipa_pb_property_address.setProgress(getProgress.value);
                                    ipa_textView_progress_property_address.setText(getProgress.value + " % Completed");
                                } else if ("srxValuation".equalsIgnoreCase(getProgress.key)) {
                                    ipa_pb_srx_valuation.setProgress(getProgress.value);
                                    ipa_textView_progress_srx_valuation.setText(getProgress.value + " % Completed");
                                } else if ("ipaForm".equalsIgnoreCase(getProgress.key)) {
                                    ipa_pb_ipa_application_form.setProgress(getProgress.value);
                                    ipa_textView_progress_ipa_application_form.setText(getProgress.value + " % Completed");
                                } else if ("titleDeed".equalsIgnoreCase(getProgress.key)) {
                                    ipa_pb_bankruptcy_check.setProgress(getProgress.value);
                                    ipa_pb_textView_progress_bankruptcy_check.setText(getProgress.value + " % Completed");
                                }
                            }
                        }
                        // Progress is handled before this return so the bars update even without
                        // an application. Everything below needs a non-null application.
                        if (ipa_applicationPO == null)
                            return;
                        // With no banker, the banker label and leave labels keep whatever they
                        // showed before.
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


                        if (ipa_applicationPO.mortgageRateBankPackage != null) {
                            MortgageRatePo rate = ipa_applicationPO.mortgageRateBankPackage;
                            String rateType = "";
                            String lockInPeriod = "";
                            if (StringUtil.isNullOrEmpty(rate.rateType)) {
                                ipa_textViewRateValue.setText("Please select");
                            } else {
                                // Rate type "1" shows as "Fixed" and "2" as "Floating". Any other
                                // value shows as an empty type.
                                if ("1".equalsIgnoreCase(rate.rateType)) {
                                    rateType = "Fixed";
                                } else if ("2".equalsIgnoreCase(rate.rateType)) {
                                    rateType = "Floating";
                                }
                            }
                            if (!StringUtil.isNullOrEmpty(rate.lockInPeriod)) {
                                // Throws NumberFormatException if lockInPeriod is not a whole
                                // number. Only values above 1 get the plural: "2" becomes "2 Yrs",
                                // while "1" and "0" give "1 Yr" and "0 Yr".
                                int year = Integer.parseInt(rate.lockInPeriod);
                                if(year >1)
                                    lockInPeriod = year + " Yrs";
                                else
                                    lockInPeriod = year + " Yr";
                            }
                            // Joined with a single space, e.g. "Fixed 2 Yrs". With no lock-in
                            // period the result is "Fixed " with a trailing space.
                            ipa_textViewRateValue.setText(rateType + " " + lockInPeriod);
                        }

                        if (!StringUtil.isNullOrEmpty(ipa_applicationPO.address)) {
                            ipa_textViewPropertyAddressValue.setText(ipa_applicationPO.address);
                        } else {
                            ipa_textViewPropertyAddressValue.setText("Not Keyed in");
                        }


                        if (ipa_applicationPO.submitted) {
                            // The first entry whose key equals bankerStatus supplies the label.
                            // With no match, the label keeps its previous text. The detail button
                            // is shown only for submitted applications.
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
                        if (ipa_applicationPO.valuationRequest != null) {
                            // The literal goes first and case is ignored here, so a null status
                            // matches none of the branches. In that case the label and button are
                            // left as they were.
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
                        // The first matching key supplies the bankruptcy label. With no match, the
                        // label keeps its previous text.
                        for (CategoryInfo item : bankruptcyStatus) {
                            if (item.key == ipa_applicationPO.titleDeedStatus) {
                                ipa_textViewIPABankruptcyValue.setText(item.value);
                                break;
                            }
                        }
                        // Only title deed statuses 2 and 3 offer the detail button.
                        if (ipa_applicationPO.titleDeedStatus == 2 || ipa_applicationPO.titleDeedStatus == 3) {
                            btnViewBankruptcyDetail_ipa.setVisibility(View.VISIBLE);
                        } else {
                            btnViewBankruptcyDetail_ipa.setVisibility(View.GONE);
                        }

                        btnViewBankruptcyDetail_ipa.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Status 3 opens the result only when a title deed is present.
                                // Status 3 without a title deed does nothing on click. Status 2
                                // shows the dialog.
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
                        // The title uses the first consent's name. With a null or empty list, the
                        // title is left unchanged.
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

}
