package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.XDronePackageDetailAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.domain.DroneViewPackagePaymentOptionPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

	/**
	 * Each page view carries one of these as its R.id.viewPager_pages tag. validateData returns
	 * null or an empty string when the page may be left, or otherwise a message to show.
	 */
	private static interface PageDataViewHandler {
		public void refreshPage();
		public boolean showNextPageArrow();
		public void afterPageLoaded();
		public String validateData();
	}

	private CustomViewPager viewPager;
	private CheckBox chkV360_Acknowledge;
	private TextView textViewTitle, textView_stepHeader, paymentTitle, v360_credit_header, textViewQualityInfoForMoreLead, textViewTermsOfSale;
	private RelativeLayout relativeProgressBarLayout;
	private WebView v360View;
	protected String paymentUrl;
	private ProgressDialog progressDialog;
	private ListView listViewOptionsPayment;
	private XDronePackageDetailAdapter paymentOptionsAdapter;
	private DroneViewPackagePO selectedPackagePO;
	private DroneViewPackagePaymentOptionPO selectedBankedPO;
	private String fromType = "";
	private TextView editTextReferralCode;
	String saleReferralCode;
	private boolean afterPayment;
	private final List<View> pages;
	AlertDialog.Builder builder;

	/**
	 * Builds the credit card payment page, which shows the payment gateway in a web view.
	 */
	private View initialCreditCardPayment() {
		final ViewGroup cardPayView = (ViewGroup) View.inflate(
				SrxCirclesPostEditListingActivity.this,
				R.layout.credit_card_payment, null);

		v360_credit_header = (TextView) cardPayView.findViewById(R.id.v360_header_credit_card);
		v360View = (WebView) cardPayView.findViewById(R.id.webViewPayment);

		// Gateway pages rely on JavaScript and DOM storage.
		v360View.getSettings().setJavaScriptEnabled(true);
		v360View.getSettings().setBuiltInZoomControls(true);
		v360View.getSettings().setSupportZoom(true);
		v360View.getSettings().setLoadWithOverviewMode(true);
		v360View.getSettings().setSavePassword(false);
		v360View.getSettings().setDomStorageEnabled(true);
		v360View.requestFocus(View.FOCUS_DOWN);
		v360View.getSettings().setLightTouchEnabled(true);
		v360View.getSettings().setUseWideViewPort(true);

		cardPayView.setTag(R.id.viewPager_pages, new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				// Clears the previous gateway page and its back history before a new URL is
				// loaded.
				if (v360View != null) {
					v360View.clearHistory();
					v360View.clearView();
				}
				textViewTitle
						.setText(getString(R.string.vTourTitle));
				textView_stepHeader.setText("");
				relativeProgressBarLayout.setVisibility(View.GONE);
				textViewQualityInfoForMoreLead.setVisibility(View.GONE);
				if(selectedPackagePO!=null){
					if (!StringUtil.isEmpty(selectedPackagePO
							.getName())) {
						v360_credit_header.setText("360 Virtual Tour Package - ("
								+ selectedPackagePO.getName() + ")");
					} else {
						v360_credit_header.setText("360 Virtual Tour Package");
					}
				}
				// The dialog is built once and reused across refreshes. Cancelling it shows a
				// toast only.
				if (progressDialog == null) {
					progressDialog = UIUtil.getProgressDialog(
							SrxCirclesPostEditListingActivity.this, "", "", true);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									UIUtil.showToast(
											SrxCirclesPostEditListingActivity.this,
											getString(R.string.cancelled));
								}
							});
				}
				v360View.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// The web view loads every URL itself and returns true, so the checks
						// below run on each navigation. "/receipt/" is tested before "/Payment/",
						// so a URL containing both counts as a receipt.
						if (!StringUtil.isNullOrEmpty(url)) {
							view.loadUrl(url);
							Uri uri = Uri.parse(url);
							if (url.contains("/receipt/")) {
								afterPayment = true;
								new AlertDialog.Builder(SrxCirclesPostEditListingActivity.this).setTitle("Agent Connect")
												.setMessage("Your payment request has been submitted. It'll take a few minutes for the credit to be processed.")
												.setPositiveButton("OK",
														new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).create().show();
							} else if (url.contains("/Payment/")) {
								showSuccessfullDialog();
							} else {
								// Any other URL only triggers a status check when it carries an
								// easypayRef query parameter. Without one, nothing happens beyond
								// loading the page.
								final String easyPayRef = uri
										.getQueryParameter("easypayRef");
								if (!StringUtil.isNullOrEmpty(easyPayRef)) {
									final Map<String, String> requestParams = new HashMap<String, String>();
									requestParams.put("action",
											"getEasyPayStatus");
									requestParams.put("easypayRef",
											easyPayRef);

									final String checkUrl = PackageUtil
											.getBaseUrl(SrxCirclesPostEditListingActivity.this)
											+ "/mobile/cobroke/postCobrokeListing3.cobroke";
									(new SimpleRequestResponseTask(
											SrxCirclesPostEditListingActivity.this,
											checkUrl,
											requestParams,
											"",
											new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

												@Override
												public void handleResponse(JSONObject response)
														throws Exception {
													if(response.has("result")){
														String result = response.getString("result");
														// "NO", an empty result and any value other than YES
														// (in any letter case) all show the failure dialog.
														if (result.equals("NO")
																|| StringUtil.isNullOrEmpty(result)) {
															showFailedDialog();
														} else if (result.toUpperCase()
															.equals("YES")) {
															showSuccessfullDialog();
														} else {
															showFailedDialog();
														}
													}else{
														// A response without "result" ends the activity in
														// the V360_TOPUP flow. Otherwise it jumps to page
														// index 6 without animation.
														if(fromType.equals("V360_TOPUP")){
															UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, "Agent Connect", "Server Response Failed !Please Contact to Northwind").show();
															finish();
														}else{
															viewPager.setCurrentItem(6, false);
														}
													}
												}

											}))
											.setCloseWhenError(false)
											.setCheckResponse(false).setSuppressException(true)
											.execute();
								}
							}
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							// If dismissing fails, the reference is dropped, and the next refresh
							// builds a fresh dialog.
							progressDialog = null;
						}
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						progressDialog.show();
					}

					// Leaves certificate errors to the platform's default handling.
					public void onReceivedSslError(WebView view,
							final SslErrorHandler sslErrorHandler,
							final SslError error) {
						super.onReceivedSslError(view, sslErrorHandler, error);
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							progressDialog = null;
						}
					}

					public void onReceivedHttpAuthRequest(WebView view,
							HttpAuthHandler handler, String host, String realm) {
					}
				});

				v360View.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves scrolling and zooming to the web view.
						return false;
					}
				});
				// The first refresh may run before a payment URL has arrived. In that case the
				// cleared web view stays blank until the request above answers.
				if (!StringUtil.isNullOrEmpty(paymentUrl)) {
					v360View.loadUrl(paymentUrl);
				}
				refreshRestViewsExceptViewPager();
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}

			@Override
			public void afterPageLoaded() {
				// Each time this page loads, a new payment URL is requested. A reply with
				// "Success" stores the URL and refreshes the page, and that refresh is what loads
				// it into the web view.
				getEasy2PayUrlForVirtualTourPackages();
			}

			public void getEasy2PayUrlForVirtualTourPackages() {

				final Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("action",
						"getEasy2PayUrlForVirtualTourPackages");
				requestParams
						.put("package", String.valueOf(selectedPackagePO.getPackageId()));
				requestParams.put("referralCode", saleReferralCode);
				// A bank id of 0 means full payment. Any other id asks for installments through
				// that bank.
				if (selectedBankedPO.getBankId()!=0) {
					requestParams.put("inInstallments", "Yes");
					requestParams.put("bank", String.valueOf(selectedBankedPO.getBankId()));
				}
				final String searchUrl = PackageUtil
						.getBaseUrl(SrxCirclesPostEditListingActivity.this)
						+ "/mobile/cobroke/postCobrokeListing3.cobroke";
				(new SimpleRequestResponseTask(
						SrxCirclesPostEditListingActivity.this,
						searchUrl,
						requestParams,
						"",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject response)
									throws Exception {
								if (response.has("Success")) {
									// the response carries the payment url
									paymentUrl = response.getString("Success");
									refreshPage();
								}
							}
						})).setCloseWhenError(false).setCheckResponse(false)
						.setSuppressException(true).execute();

			}

			@Override
			public String validateData() {
				return null;
			}
		});

		return cardPayView;
	}

	/**
	 * Builds the payment method page, where the user picks a payment option for the package.
	 */
	private View initialPaymentMethod() {
		final ViewGroup paymentMethodView = (ViewGroup) View.inflate(
				SrxCirclesPostEditListingActivity.this,
				R.layout.layout_payment_method, null);


		paymentTitle = (TextView) paymentMethodView
				.findViewById(R.id.paymentTitle);
		textViewTermsOfSale = (TextView) paymentMethodView
				.findViewById(R.id.textViewTermsOfSale);
		chkV360_Acknowledge = (CheckBox) paymentMethodView
				.findViewById(R.id.chkAcknowledge);
		editTextReferralCode = (TextView) paymentMethodView
				.findViewById(R.id.editTextReferralCode);
		listViewOptionsPayment = (ListView) paymentMethodView
				.findViewById(R.id.listView_eachPaymentOptions);


		paymentMethodView.setTag(R.id.viewPager_pages,new PageDataViewHandler(){

			@Override
			public void refreshPage() {
				try {
					textViewTitle
							.setText(getString(R.string.vTourTitle));
					textView_stepHeader.setText("Step 2 of 2");
					relativeProgressBarLayout.setVisibility(View.GONE);
					textViewQualityInfoForMoreLead.setVisibility(View.GONE);
					// Everything on this page, including the listeners, is set up only once a
					// package has been chosen.
					if(selectedPackagePO!=null){
						if (!StringUtil.isEmpty(selectedPackagePO
								.getName())) {
							paymentTitle.setText("360 Virtual Tour Package - ("
									+ selectedPackagePO.getName() + ")");
						} else {
							paymentTitle.setText("360 Virtual Tour Package");
						}

						paymentOptionsAdapter = new XDronePackageDetailAdapter(SrxCirclesPostEditListingActivity.this,
								selectedPackagePO.getPaymentOptions(),
								selectedPackagePO);
						listViewOptionsPayment.setAdapter(paymentOptionsAdapter);
						paymentOptionsAdapter.notifyDataSetChanged();

						// Keeps saleReferralCode in step with the field, because the payment
						// request reads that field rather than the view.
						editTextReferralCode.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {
								saleReferralCode = editTextReferralCode.getText().toString();
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
															  int after) {
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before,
														  int count) {
							}
						});

						textViewTermsOfSale.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								String url = PackageUtil.getBaseUrl(getApplicationContext()) + "/terms-of-sale";
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(browserIntent);
							}
						});

						listViewOptionsPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
														int position, long id) {
								if(selectedPackagePO!=null){
									// An empty referral code is accepted. Any other code must be
									// exactly four characters long before an option can be picked.
									if(!StringUtil.isNullOrEmpty(saleReferralCode) && saleReferralCode.length()!=4){
										UIUtil.getAlertDialog(SrxCirclesPostEditListingActivity.this, "Agent Connect", "Referral Code must be a 4-digit number!").show();
										return;
									}
									if (chkV360_Acknowledge.isChecked()) {
										// The clicked row's position indexes straight into the
										// package's payment options, so the adapter must list them
										// in the same order.
										selectedBankedPO = selectedPackagePO.getPaymentOptions().get(position);
										if(selectedBankedPO!=null){
											final int page = viewPager.getCurrentItem();
											final String error = getPageDataViewHandler(page).validateData();
											if(StringUtil.isNullOrEmpty(error)){
												// Advances only when the page is not the last one.
												// With 2 pages, index 0 moves to 1, and index 1
												// stays where it is.
												if (page < pages.size()-1){
													viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
												}
											}else{
												UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, error).show();
											}
										}
									}else{
										UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, "Please acknowledge the message before you proceed to make payment.").show();
									}

								}

							}
						});
						refreshRestViewsExceptViewPager();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}

			@Override
			public void afterPageLoaded() {
				// Rebuilds the adapter and the listeners from selectedPackagePO each time the page
				// is shown.
				refreshPage();
			}

			@Override
			public String validateData() {
				return null;
			}
		});
		return paymentMethodView;
	}

}
