package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationClosingPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.MortgageProgress;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Mortgage financing activity. Builds the mortgage analysis and home closing
 * page views, wiring their progress bars, labels and click handlers to the
 * activity's state.
 */
public class Mortgage_Financing_Activity extends BaseActivity {
	
	List<ClientPortfolioConsentPO> portfolioConsentsList;
	ClientPortfolioItemPO portfolioItemPO;
	ApplicationPO mortgage_analysis_applicationPO;
	TextView textViewClientFolderName;
	private ProgressBar pBprogressBarPropertyAddressOptional;
	private ProgressBar pBorderSRXValuation;
	private ProgressBar pBindicativeIPACalculator;
	private TextView textViewProgressAddress;
	private TextView textViewProgressSRXValuation;
	private TextView textViewProgressIPACalculator;
	private ImageView btnDownloadIndicativeIPACert;
	private TextView srxValuationStatus;
	/**
	 * The request codes 10, 1212 and 15 must stay distinct so each returning result can be told
	 * apart.
	 */
	private static int EDIT_PROPERTY_ADDRESS = 10;
	
	private static int MORTGAGE_ANALYSIS_REQUEST = 1212;
	
	private static int REQUEST_VALUATION_MORTGAGE = 15;
	
	/**
	 * Builds the mortgage analysis page: progress for property address, valuation and indicative
	 * IPA, plus the click handlers that open each step's screen.
	 */
	private View initializeMortgageAnalysis(){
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
		
		// The handler is stored on the page view under the R.id.viewPager_pages key, so anything
		// reading this page's callbacks must use the same key.
		view.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
			
			@Override
			public void setTopRightAction(TextView textView) {
				
			}
			
			@Override
			public void refreshPage() {
				// The drawable is reset to green on every refresh, before any progress values are
				// applied.
				pBprogressBarPropertyAddressOptional.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
				pBorderSRXValuation.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
				pBindicativeIPACalculator.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
				
				// With no application or an empty progress list, the bars and labels keep whatever
				// they showed before.
				if(mortgage_analysis_applicationPO!=null && mortgage_analysis_applicationPO.progressItems!=null && 
						mortgage_analysis_applicationPO.progressItems.size()>0){
					for (int i = 0; i < mortgage_analysis_applicationPO.progressItems.size(); i++) {
						MortgageProgress item = mortgage_analysis_applicationPO.progressItems.get(i);
						
						// Keys are matched ignoring case, and unknown keys are skipped. If a key
						// repeats, its last entry wins. A value of 40 shows the bar at 40 and the
						// label "40% Completed".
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
				// Only the first consent's name goes into the title. An empty or null list leaves
				// the title unchanged.
				if(portfolioConsentsList!=null && portfolioConsentsList.size() > 0) {
					ClientPortfolioConsentPO clientPortfolioConsentPO = portfolioConsentsList.get(0);
					textViewClientFolderName.setText(clientPortfolioConsentPO.name+" > Financing >\n Mortgage Needs Analysis");
				}
			}
			
			
			@Override
			public String validateData() {
				// This page has no input to check, so validation always returns null.
				return null;
			}
			
			
			@Override
			public void loadPage() {
				view_address_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Mortgage_Financing_Activity.this,
								EnterPropertyAddressActivity.class);
						// The cast picks the Serializable overload of putExtra. It fails at
						// runtime if the list implementation is not Serializable.
						intent.putExtra("portfolioConsentsList", (Serializable)portfolioConsentsList);
						intent.putExtra("portfolioItems", portfolioItemPO);
						intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
						intent.putExtra("APP_TYPE", 3); // Mortgage Analysis
						// The result comes back to onActivityResult with request code
						// EDIT_PROPERTY_ADDRESS (10).
						startActivityForResult(intent,EDIT_PROPERTY_ADDRESS);
					}
				});
			
				view_indicative_ipa_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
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
						// A missing application and a missing valuation request both open the same
						// valuation report screen.
						if (mortgage_analysis_applicationPO == null) {
							final Intent intent = new Intent(Mortgage_Financing_Activity.this,
									EDMValuationReport.class);
							intent.putExtra("FROM TYPE", "VALUATION_REQUEST");
							intent.putExtra("APPLICATION_PO", mortgage_analysis_applicationPO);
							startActivityForResult(intent, REQUEST_VALUATION_MORTGAGE);
						} else {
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
								// The price goes as its own extra, next to the request object.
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
				
				// Refreshing here makes the progress show as soon as the page loads, without
				// waiting for a separate refresh call.
				refreshPage();
			}
		});
		return view;
	}
	
	/**
	 * This application is passed to the report download helpers together with the closing id.
	 */
	ApplicationPO lo_applicationPO;


	private Button btnViewReport;

	private Button btnSendToClient;
	private TextView purchaser_amount;
	private TextView vendor_amount;
	private TextView home_closing_report_status;
	private ProgressBar progressBarCompleted;
	String balancePurchaser;
	String balanceVendor;
	String dateCreate;
	ApplicationClosingPO applicationClosingPO;
	private TextView textViewPercentageIndicativeIPACalculator;

	/**
	 * Builds the home closing page. Purchaser and vendor balances and the completion percentage
	 * are filled in from a server request made when the page loads.
	 */
	private View initializeHomeClosing() {
		final View view = View.inflate(this, R.layout.activity_home_closing, null);
		final View view_address_layout = view.findViewById(R.id.layout_account_template);
		purchaser_amount = (TextView) view.findViewById(R.id.purchaser_amount);
		vendor_amount  = (TextView) view.findViewById(R.id.vendor_amount);
		home_closing_report_status = (TextView) view.findViewById(R.id.home_closing_report_status);
		// These IDs also appear in the mortgage analysis layout, but each lookup searches only its
		// own inflated view, so the references stay separate.
		progressBarCompleted = (ProgressBar) view.findViewById(R.id.progressBar_quality_indicative_ipa_calculator);
		textViewPercentageIndicativeIPACalculator=(TextView) view.findViewById(R.id.textViewPercentageIndicativeIPACalculator);
		btnViewReport = (Button) view.findViewById(R.id.btnViewReport);
		btnSendToClient = (Button) view.findViewById(R.id.btnSendToClient);
		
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
				// One request is sent for every subitem of application type 4. All responses write
				// into the same views, so with several such subitems the last response to arrive
				// is what stays on screen.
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
							// The application id is sent as a decimal string, for example 42
							// becomes "42".
							params.put("id", idAsString);
							
							String url = PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this)+"/mobile/cobroke/mortgage.cobroke";
							SimpleRequestResponseTask task = new SimpleRequestResponseTask(Mortgage_Financing_Activity.this,
									url, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
								@Override
								public void handleResponse(JSONObject responseObj) throws Exception {
									
									// The "result" field holds the closing record as a JSON
									// string, which Gson parses separately from the outer
									// response.
									Type type = new TypeToken<ApplicationClosingPO>() {}.getType();
									Gson gson = new Gson();
									ApplicationClosingPO application_closing_obj = gson.fromJson(responseObj.getString("result"), type);
									// Locale.US fixes the grouping to commas whatever the device
									// locale is. A balance of 1234567.5 shows as "$1,234,567.5".
									String purchaser_amount_str = "$" + NumberFormat.getNumberInstance(Locale.US).format(application_closing_obj.balancePurchaser);
									String vendor_amount_str = "$" + NumberFormat.getNumberInstance(Locale.US).format(application_closing_obj.balanceVendor);
									String home_closing_report_status_str = application_closing_obj.progress +"% Completed";
									purchaser_amount.setText(purchaser_amount_str);
									vendor_amount.setText(vendor_amount_str);
									home_closing_report_status.setText(home_closing_report_status_str);
									progressBarCompleted.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
									// The same percentage drives both the bar and the two status
									// labels, so they always agree.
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
						MortageReportUtil.downloadReport(applicationClosingPO.id, "9", Mortgage_Financing_Activity.this, lo_applicationPO, false, "Home_Closing_Report");
					}
				});
				((Button) findViewById(R.id.btnSendToClient)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MortageReportUtil.downloadProgressReport(applicationClosingPO.id,  Mortgage_Financing_Activity.this, lo_applicationPO, true);
					}
				});
				
				view_address_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the account template row moves the pager straight to page 5.
						viewPagerPages.setCurrentItem(5, false);
					}
				});
				refreshPage();
			}
		});
		return view;
	}

	private CustomViewPager viewPagerPages;
	
}
