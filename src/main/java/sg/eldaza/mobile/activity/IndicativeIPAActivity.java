/*
 * Displays an indicative loan eligibility result for one application: loan amount, maximum loan,
 * monthly instalment, tenure, and two ratio bars labelled MSR and TDSR. getParametersFromIntent
 * fills the model fields from the launching intent. setViews wires every button and then requests
 * the figures from the server, and the views are filled when the reply arrives. The buttons lead
 * to a consent form, an application process screen, the financing screen, a report download, a
 * disclaimer dialog or an archive, and most of them carry the application, portfolio, consent list
 * and portfolio item along. Going back returns the application as this activity's result.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.UnderlinedTextView;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.IndicativeIpaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public  class IndicativeIPAActivity extends BaseActivity {

	ClientPortfolioPO clientPortfolioPO;
	ApplicationPO applicationPO;
	/**
	 * Request codes: REQUEST_IPA starts the consent form and VIEW_RATE starts the application
	 * process screen, while the financing screen uses the literal 11.
	 */
	private static int REQUEST_IPA = 7;
	private static int REQUEST_LOAN_APPLICATION = 8;
	private static final int VIEW_RATE = 10;
	TextView textViewLoanAmountValue,textViewMSRProgress,textViewTDSRProgress;
	TextView textViewMaxLoanAmount,textViewMaxMSR,textViewMaxTDSR,textViewMonthlyInstallment,textViewTenureYear;
	ProgressBar progressBarMSR,progressBarTDSR;
	View layoutMSR,layoutIndicativeLoanAmount;
	LinearLayout bgTrans,getBankLoan,getIPA;
	UnderlinedTextView doItLater;
	/**
	 * Example: 350000.0 formats as "$350,000", and the pattern has no decimals, so cents are
	 * rounded away.
	 */
	DecimalFormat formatter = new DecimalFormat("$#,###");
	/**
	 * Starts true and is only ever set to false, in the go-home click handler, so once false it
	 * stays false for this instance.
	 */
	private boolean isNewLoanSigned = true;
	
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	private ClientPortfolioItemPO portfolioItemPO;
	
	@Override
	void getParametersFromIntent() {
		// applicationPO is dereferenced by loadIndicativeIpa and the report button, so the
		// launching intent must supply it.
		applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
		clientPortfolioPO = (ClientPortfolioPO) getIntent().getSerializableExtra("CLIENT_PORTFOLIO");
		// Optional extras: when one is absent the field stays null and is forwarded as null.
		if(getIntent().hasExtra("portfolioConsentsList"))
		{
			portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
		}
		if(getIntent().hasExtra("portfolioItems"))
		{
			portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
		}
	}

	@Override
	void setViews() {
		
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		textViewLoanAmountValue = (TextView) findViewById(R.id.textViewLoanAmountValue);
		textViewMaxLoanAmount = (TextView) findViewById(R.id.textViewMaxLoanValue);
		textViewMonthlyInstallment = (TextView) findViewById(R.id.textViewMonthlyInstallmentValue);
		textViewTenureYear = (TextView) findViewById(R.id.textViewLoanTenureValue);
		progressBarTDSR = (ProgressBar) findViewById(R.id.progressBar_tdsr_loan_lmt);
		progressBarMSR = (ProgressBar) findViewById(R.id.progressBar_msr_loan_lmt);
		layoutMSR = findViewById(R.id.msr_layout);
		layoutIndicativeLoanAmount = findViewById(R.id.idicativeLoanAmountLayout);
		textViewMSRProgress = (TextView) findViewById(R.id.textView_quality_msr);
		textViewTDSRProgress = (TextView) findViewById(R.id.textView_quality_tdsr);
		textViewMaxTDSR=(TextView) findViewById(R.id.textViewMaxTDSR);
		textViewMaxMSR=(TextView) findViewById(R.id.textViewMaxMSR);
		bgTrans = (LinearLayout)findViewById(R.id.bgTrans);
		doItLater = (UnderlinedTextView) findViewById(R.id.doItLater);
		// getIPA, getBankLoan and bgTrans are all bound to the same bgTrans view, so the listener
		// set through getBankLoan replaces the one set through getIPA. Both listeners start the
		// same screen with the same extras.
		getIPA = (LinearLayout) findViewById(R.id.bgTrans);
		getBankLoan = (LinearLayout) findViewById(R.id.bgTrans);
		
		findViewById(R.id.btnGoClientFinancingHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any consent of type 1 whose signatureUrl is null or empty marks the new loan as
				// unsigned. Example: a single type-1 consent with an empty URL turns the flag
				// false and opens the consent form.
				if(portfolioConsentsList!=null)
				{
					for(ClientPortfolioConsentPO po : portfolioConsentsList)
					{
						if(po.type == 1)
						{
							if(StringUtil.isNullOrEmpty(po.signatureUrl))
							{
								isNewLoanSigned = false;
							}
						}
					}
				}

				// When every type-1 consent is signed, or there is no list, the bgTrans view is
				// revealed, and its click continues to the application process.
				if(isNewLoanSigned)
				{
					bgTrans.setVisibility(View.VISIBLE);
				}
				else
				{
					Intent intent  = new Intent(IndicativeIPAActivity.this, ContestFormActivity.class);
					if(!ListUtil.isNullOrEmpty(portfolioConsentsList)) {
						// Forwards the first consent in the list, which is not necessarily the
						// unsigned type-1 one.
						intent.putExtra("CLIENT_PORTFOLIO_CONSENT", portfolioConsentsList.get(0));
					}
					
					startActivityForResult(intent, REQUEST_IPA);
				}
			}
		});
		getIPA.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndicativeIPAActivity.this, IPAApplicationProcessActivity.class);
				intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
				intent.putExtra("APPLICATION_PO", applicationPO);
				intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
				intent.putExtra("APP_TYPE", 5);
				// The cast is needed because putExtra has no List overload. A null list is
				// forwarded as null.
				intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
				intent.putExtra("portfolioItems",portfolioItemPO);
				startActivityForResult(intent, VIEW_RATE);
				
			}
		});
		getBankLoan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndicativeIPAActivity.this, IPAApplicationProcessActivity.class);
				intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, false);
				intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
				intent.putExtra("APPLICATION_PO", applicationPO);
				intent.putExtra("APP_TYPE", 5);
				intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
				intent.putExtra("portfolioItems",portfolioItemPO);
				startActivityForResult(intent, VIEW_RATE);
				
			}
		});
		doItLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndicativeIPAActivity.this, Mortgage_Financing_Activity.class);
				intent.putExtra("APPLICATION_PO", applicationPO);
				intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
				// the displayed maximum loan amount is passed on as text
				intent.putExtra("mortgageRateStatus", textViewMaxLoanAmount.getText().toString());
				intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
				intent.putExtra("portfolioItems",portfolioItemPO);
				intent.putExtra("isNewLoan", true);
				// 11 is a literal request code with no constant.
				startActivityForResult(intent, 11);
			}
		});
		
		findViewById(R.id.downloadReportLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads applicationPO.id directly and passes it along with "6" and a report name.
				MortageReportUtil.downloadReport(applicationPO.id, "6", IndicativeIPAActivity.this, applicationPO, false,"indicative_pre_qualification_cert");
			}
		});
		
		findViewById(R.id.textViewDisclaimer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtil.getAlertDialog(IndicativeIPAActivity.this, "Agent Connect", IndicativeIPAActivity.this.getString(R.string.indicative_calculator_disclaimer)).show();
			}
		});
		
		findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {			
			    Intent intent = new Intent(IndicativeIPAActivity.this, ArchiveActivity.class);
			    // The archive opens even without an application, in which case no extras are
			    // added.
			    if(applicationPO !=null){
					intent.putExtra("clientPortfolioItemId",applicationPO.clientPortfolioItemId);
					intent.putExtra("APPLICATION_PO", applicationPO);
			    }
			    startActivity(intent);
			    
			}
		});
		loadIndicativeIpa();
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before the base back handling runs, so the caller receives RESULT_OK
		// with the application every time the user goes back, including through the back arrow.
		Intent intent = new Intent();
		intent.putExtra("APPLICATION_PO", applicationPO);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	

	private void loadIndicativeIpa() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadIndicativeIpa");
		parameters.put("id", String.valueOf(applicationPO.id));
		SimpleRequestResponseTask requestResponseTask = 
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(IndicativeIPAActivity.this) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject jsonObj) throws Exception {
					// Without a "result" key the views keep whatever the layout shows.
					if (jsonObj.has("result")) {
						Type type = new TypeToken<IndicativeIpaPO>() {}.getType();
						IndicativeIpaPO indicativeIpaPO = new Gson().fromJson(jsonObj.getString("result"), type);
						// A missing or empty loanAmount counts as 0. That hides the loan amount
						// block, although its text is still set to "$0".
						Double amount = 0d;
						if(!StringUtil.isNullOrEmpty(indicativeIpaPO.loanAmount))
						{
							amount = Double.parseDouble(indicativeIpaPO.loanAmount);
						}
						if(amount <= 0)
						{
							layoutIndicativeLoanAmount.setVisibility(View.GONE);
						}
						else
						{
							layoutIndicativeLoanAmount.setVisibility(View.VISIBLE);
						}
						
						textViewLoanAmountValue.setText(formatter.format(amount));
						if(!StringUtil.isNullOrEmpty(indicativeIpaPO.maximumLoanAmount))
						{
							textViewMaxLoanAmount.setText(formatter.format(Double.parseDouble(indicativeIpaPO.maximumLoanAmount)));
						}
						else
						{
							// When there is no maximum, the raw null or empty value is shown
							// instead of a formatted amount. This same text is later passed on by
							// the do-it-later button.
							textViewMaxLoanAmount.setText(indicativeIpaPO.maximumLoanAmount);
						}
						
						// The instalment is formatted only when it parses as a number. Otherwise
						// its raw text is shown as sent.
						if(!StringUtil.isNullOrEmpty(indicativeIpaPO.monthlyInstallment) && CommonUtil.isDouble(indicativeIpaPO.monthlyInstallment))
						{
							textViewMonthlyInstallment.setText(formatter.format(Double.parseDouble(indicativeIpaPO.monthlyInstallment)));
						}
						else
						{
							textViewMonthlyInstallment.setText(indicativeIpaPO.monthlyInstallment);
						}							
						textViewTenureYear.setText(indicativeIpaPO.tenure + " years");
						
						// The rate is used as a percent while the maximum is a fraction scaled by
						// 100. Example: rate "30" and max "0.6" give totalMsr 60 and msrUsage 50,
						// so the bar shows 50, the max label reads "60 % ", the colour is yellow
						// and the text reads "30.0%".
						double msr = StringUtil.isNullOrEmpty(indicativeIpaPO.mortgageServicingRatioUtilisationRate) ? 0 : Double.parseDouble(indicativeIpaPO.mortgageServicingRatioUtilisationRate);
						double totalMsr = StringUtil.isNullOrEmpty(indicativeIpaPO.mortgageServicingRatioUtilisationRateMax) ? 0 : Double.parseDouble(indicativeIpaPO.mortgageServicingRatioUtilisationRateMax) * 100;
						Double msrUsage = totalMsr == 0 ? 0d : (msr/totalMsr) * 100;
						progressBarMSR.setProgress((int)Math.round(msrUsage));
						textViewMaxMSR.setText(String.valueOf(Math.round(totalMsr)) + " % ");
						// A zero usage, including when the maximum is missing, hides the whole MSR
						// block.
						if(msrUsage <= 0)
						{
							layoutMSR.setVisibility(View.GONE);
						}
						else
						{
							layoutMSR.setVisibility(View.VISIBLE);
						}
						
						// Colour bands on usage: up to 49 is green, above 49 up to 85 is yellow,
						// and above 85 is red.
						if(msrUsage <= 49)
						{
							progressBarMSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
						}
						else if(msrUsage > 49 && msrUsage <= 85)
						{
							progressBarMSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_yellow));
						}
						else
						{
							progressBarMSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red));
						}
						
						textViewMSRProgress.setText(String.valueOf(msr) + "%");			
						
						double tdsr = StringUtil.isNullOrEmpty(indicativeIpaPO.totalDebtServicingRatioUtilisationRate) ? 0 : Double.parseDouble(indicativeIpaPO.totalDebtServicingRatioUtilisationRate);
						double totaltdsr = StringUtil.isNullOrEmpty(indicativeIpaPO.totalDebtServicingRatioUtilisationRateMax) ? 0 : Double.parseDouble(indicativeIpaPO.totalDebtServicingRatioUtilisationRateMax) * 100;
						// Uses the same scaling as MSR. Example: rate 20 and max 0.55 give
						// totaltdsr 55 and usage about 36.4, so the bar shows 36 in green. The
						// TDSR block is never hidden.
						Double tdsrUsage = (tdsr/totaltdsr) * 100;
						progressBarTDSR.setProgress((int)Math.round(tdsrUsage));
						textViewMaxTDSR.setText(String.valueOf(Math.round(totaltdsr)) + " % ");
						if(tdsrUsage <= 49)
						{
							progressBarTDSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_green));
						}
						else if(tdsrUsage > 49 && tdsrUsage <= 85)
						{
							progressBarTDSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_yellow));
						}
						else
						{
							progressBarTDSR.setProgressDrawable(getResources().getDrawable(R.drawable.progress_red));
						}
						
						// String.valueOf on a double keeps the decimal point, so 20 shows as
						// "20.0%".
						textViewTDSRProgress.setText(String.valueOf(tdsr) + "%");
					}  	
				}
			});
			requestResponseTask.execute();
	}

	@Override
	int getRootLayout() {		
		return R.layout.indicative_ipa_layout;
	}

}
