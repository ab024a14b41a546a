/*
 * Runs a two-page flow for booking a paid property valuation. Page 0 confirms the property, fee,
 * inspection slot and referral code, and page 1 loads a server-issued payment URL into a WebView.
 * On start, two server calls fetch the fee and the bookable slots, and their responses refresh the
 * page. The payment button submits the request first, stores the returned id in
 * valuationRequestId, and then advances the pager, so the payment page fetches its URL for that
 * id. WebView navigation decides the outcome, and the success screen hands off to photo upload
 * with request code 19, whose result finishes this activity.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.domain.NewIndicativeValuationRequestVo;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ValuationPaymentActivity extends BaseActivity {

	/**
	 * Tag key under which each page view stores its PageDataViewHandler. View.setTag(int, Object)
	 * needs a resource id as its key, so the pager's own id is reused here.
	 */
	private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;
	/**
	 * Request codes 11 and 12 are handled in onActivityResult by moving the pager to page 1, the
	 * payment page.
	 */
	static final int REQUEST_CODE_CHOOSE_EXISTING = 11;
	static final int REQUEST_CODE_CREATE_NEW = 12;
	/**
	 * Request code for the time slot picker; the "key" extra of its result becomes
	 * selectedTimeSalot.
	 */
	public static final int REQUEST_PICKER_VALUATION_SLOT = 13;
	private ImageView imageViewBack;
	private TextView textViewTitle;
	private CustomViewPager viewPagerPages;
	/**
	 * Pages in pager order: index 0 is the confirmation page and index 1 the payment page.
	 * getPageDataViewHandler indexes into this list.
	 */
	private final List<View> pages = new ArrayList<View>();
	/**
	 * Index of the page last seen by finishUpdate. It is -1 before the first layout pass, which
	 * forces page 0 to load once.
	 */
	private int currentPage = -1;
	private WebView v360View;
	private TextView textViewPaymentHeader;
	private ProgressDialog progressDialog;
	/**
	 * URL returned by the server for valuationRequestId. The payment page's refreshPage loads it
	 * only when it is non-empty.
	 */
	protected String paymentUrl;
	/**
	 * Kept in step with the referral field by a TextWatcher. The empty default means no code,
	 * which the payment button accepts.
	 */
	private String referralCode = "";
	private Button btnMakePayment;
	private TextView textViewReferralCode;
	private String mortgageRateApplicationId = "";
	private CheckBox chkDeclared;
	/**
	 * Slot chosen in the picker. It is shown on the confirmation page and sent as inspectionDate
	 * with the payment URL request, so it is null there if the user never picks one.
	 */
	private String selectedTimeSalot;
	/**
	 * Filled by the time slot response. The list is cleared before each fill, so a repeated
	 * response replaces the slots rather than appending to them.
	 */
	private List<String> valuationTimeSlots;
	private TextView textViewValuationTime;
	private ImageView imageViewInformation;
	TextView textViewRenovationLabel;

	private Button btnDownloadReport;

	/* start SRX valuation */
	private NewIndicativeValuationRequestVo newValuationPoToSubmit;
	/**
	 * Property of an existing request, read from the "ValuationRequest" extra. setViews reads its
	 * postalCode and propertyType, so the activity needs this extra.
	 */
	private XValuationRequestPo valuationRequestPo;
	/**
	 * Id used when requesting the payment URL. It starts as the intent value and is replaced by
	 * the id in either submit response.
	 */
	private String valuationRequestId;
	/**
	 * Set once the WebView reaches a URL containing "/receipt/". From then on, back on the payment
	 * page leaves for the request listing instead of returning to the confirmation page.
	 */
	private boolean afterPayment = false;
	/* end Srx valuation */

	TextView textViewName, textViewAddress, textViewSize, textViewPrivateArea,
			textViewRenovationCost, textViewRequestedDate;
	/**
	 * Fee taken from the intent, then replaced by the "total" of the price response.
	 */
	private String priceCharge;
	private TextView textViewFeesPayable;
	private TextView textViewTermsOfSale;

	TextView textViewApprovedAreaLabel;

	TextView textViewLabelPes;
	/**
	 * Request returned by either submit call. When it is set, the success dialog builds the object
	 * sent to the photo upload screen from it.
	 */
	SrxValuationRequestPO returnSrxVauationPO;

	@Override
	void getParametersFromIntent() {
		// Reads every input the pages use. "NewRequest" is present only for a new property, and
		// whether newValuationPoToSubmit is null decides which submit call and which price query
		// run.
		mortgageRateApplicationId = getIntent().getStringExtra(
				"mortgageRateApplicationId");
		//This is the object of the selected property
		valuationRequestPo = (XValuationRequestPo) getIntent()
				.getSerializableExtra("ValuationRequest");

		valuationRequestId = getIntent()
				.getStringExtra("valuationRequestId");

		//Price shown on the Confirmation page
		priceCharge = getIntent().getStringExtra("priceCharge");
		
		if (getIntent().hasExtra("NewRequest")) {
			newValuationPoToSubmit = (NewIndicativeValuationRequestVo)getIntent()
					.getSerializableExtra("NewRequest");
		}

	}

	@Override
	void setViews() {
		// Default result is cancelled. Only the dialogs and the request code 19 result change it
		// to RESULT_OK.
		setResult(RESULT_CANCELED);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		textViewTitle = (TextView) findViewById(R.id.textView_title);

		viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);
		// Building the pages also binds every view field the handlers use, so it must run before
		// the server calls below, whose responses refresh pages.
		initializeViewPager();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		valuationTimeSlots = new ArrayList<>();
		// Dereferences valuationRequestPo, so a missing "ValuationRequest" extra throws here.
		getAvailableValuationBookingTimes(valuationRequestPo.postalCode, valuationRequestPo.propertyType);
		checkPriceOfValuation();

		// This button sits in the activity layout, not in a page. The confirmation page's refresh
		// shows it and the payment page's refresh hides it.
		btnDownloadReport = (Button) findViewById(R.id.btnDownloadSample);
		btnDownloadReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showXValuationReport();
			}
		});
	}

	@Override
	public void onBackPressed() {
		int iCurrentPage = viewPagerPages.getCurrentItem();
		// On page 1, back either leaves after payment or returns to page 0. On page 0 the default
		// behaviour ends the activity with the cancelled result set in setViews.
		if (iCurrentPage > 0) {
			if (afterPayment) {
				Intent intent = new Intent(this,
						ValuationRequestListingActivity.class);
				// CLEAR_TOP reuses a listing activity already in the back stack and removes the
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ValuationPaymentActivity.this.startActivity(intent);
				finish();
			} else {
				viewPagerPages.setCurrentItem(iCurrentPage - 1);
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds both pages and attaches an adapter whose finishUpdate drives page loading. The pages
	 * are held in the pages list in pager order.
	 */
	private void initializeViewPager() {
		// Clearing first keeps the list at exactly two entries if this runs again.
		pages.clear();

		pages.add(confirmationPage());
		pages.add(initialCreditCardPayment());

		// Page changes in this class come from setCurrentItem calls: the payment button, the
		// submit responses, back navigation and activity results.
		viewPagerPages.setPagingEnabled(false);
		// finishUpdate runs after each pager update. Comparing with currentPage makes loadPage and
		// overrideTitle run once per page change rather than on every pass, and the -1 start makes
		// page 0 load on the first pass.
		viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup arg0) {
				super.finishUpdate(arg0);
				int iCurrentPage = viewPagerPages.getCurrentItem();
				if (currentPage == -1 || currentPage != iCurrentPage) {
					getPageDataViewHandler(iCurrentPage).loadPage();
					getPageDataViewHandler(iCurrentPage).overrideTitle();
				}
				currentPage = iCurrentPage;
			}
		});
		viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

	}

	/**
	 * Inflates the confirmation layout, binds its views to fields, and tags the view with a
	 * handler that wires its listeners and fills it from the request data.
	 */
	private View confirmationPage() {

		View viewPage = View.inflate(this, R.layout.srx_valuation_confirmation, null);
		btnMakePayment = (Button) viewPage.findViewById(R.id.buttonMakePayment);
		textViewTermsOfSale = (TextView) viewPage.findViewById(R.id.textViewTermsOfSale);
		chkDeclared = (CheckBox) viewPage.findViewById(R.id.chkDeclaration);
		textViewName = (TextView) viewPage.findViewById(R.id.textViewName);
		textViewAddress = (TextView) viewPage.findViewById(R.id.textViewAddress);
		textViewSize = (TextView) viewPage.findViewById(R.id.textViewSizeResult);
		textViewPrivateArea = (TextView) viewPage.findViewById(R.id.textViewApprovArea);
		textViewRenovationCost = (TextView) viewPage.findViewById(R.id.textViewRenovationCost);
		textViewRequestedDate = (TextView) viewPage.findViewById(R.id.textViewRequestedDate);
		textViewFeesPayable = (TextView) viewPage.findViewById(R.id.textViewFeesPayable);
		// textViewLabelPes and textViewApprovedAreaLabel are looked up with the same id, so both
		// fields refer to one view.
		textViewLabelPes = (TextView) viewPage.findViewById(R.id.textViewApprov);
		textViewReferralCode = (TextView) viewPage.findViewById(R.id.editTextReferralCode);
		textViewValuationTime = (TextView) viewPage.findViewById(R.id.textViewValuationTime);
		imageViewInformation = (ImageView) viewPage.findViewById(R.id.imageViewInformation);
		textViewRenovationLabel = (TextView) viewPage.findViewById(R.id.textViewRenovation);
		textViewApprovedAreaLabel = (TextView) viewPage.findViewById(R.id.textViewApprov);

		viewPage.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void setTopRightAction(TextView textView) {
			}

			@Override
			public void overrideTitle() {
			}

			@Override
			public String validateData() {
				return null;

			}

			// Wires the page's listeners and then calls refreshPage. finishUpdate calls this each
			// time page 0 becomes current, including on return from page 1.
			@Override
			public void loadPage() {
                textViewTermsOfSale.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The terms page is under the same base URL as the server calls and opens
                        // through ACTION_VIEW, outside this activity.
                        String termsUrl = PackageUtil.getBaseUrl(getApplicationContext()) + "/terms-of-sale";

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                        startActivity(intent);
                    }
                });

				textViewValuationTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Slots arrive from the asynchronous time slot request. Until it answers,
						// or if it returns none, the alert is shown instead of the picker.
						if (valuationTimeSlots.size() > 0) {
							String[] valuationTimeSlotArray = new String[valuationTimeSlots.size()];
							valuationTimeSlotArray = valuationTimeSlots.toArray(valuationTimeSlotArray);
							// The same array serves as keys and values, so the key returned to
							// onActivityResult is the slot text itself.
							goToSinglePickerActivity(valuationTimeSlotArray, valuationTimeSlotArray, "Agent Connect", REQUEST_PICKER_VALUATION_SLOT);
						} else {
							AlertDialog alertDialog = UIUtil.getAlertDialog(
									ValuationPaymentActivity.this,
									"Agent Connect",
									"Time slots are not available");
							alertDialog.show();
						}
					}
				});

				btnMakePayment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Accepts an empty referral code or one of exactly four characters; any
						// other length shows the last alert. The declaration box must then be
						// ticked before anything is submitted.
						if (StringUtil.isNullOrEmpty(referralCode) || referralCode.length() == 4) {
							if(chkDeclared.isChecked()) {
								// A new property is submitted in full. An existing request whose
								// id is neither empty nor "0" is submitted by id. Otherwise the
								// pager moves straight to payment with the intent's
								// valuationRequestId.
								if (newValuationPoToSubmit != null) {
									submitSRXValuationRequest();
								} else if (valuationRequestPo != null
										&& !StringUtil.isNullOrEmpty(valuationRequestPo.requestId)
										&& !valuationRequestPo.requestId.equalsIgnoreCase("0")){
									submitSRXValuationRequestFromXValue(valuationRequestPo.requestId);
								} else {
									viewPagerPages.setCurrentItem(currentPage + 1);
								}
							} else {
								AlertDialog alertDialog = UIUtil.getAlertDialog(
										ValuationPaymentActivity.this,
										"Agent Connect ",
										"Please acknowledge the message before you proceed to make payment."
											);
								alertDialog.show();
							}
						} else {
							AlertDialog alertDialog = UIUtil.getAlertDialog(
									ValuationPaymentActivity.this,
									"Agent Connect",
									"Referral Code must be a 4-digit number!"
							);
							alertDialog.show();
						}

					}
				});
				// Skips an empty price or "0". For example, "1500" parses to 1500.0 and is
				// formatted as "$1,500".
				if (!StringUtil.isNullOrEmpty(priceCharge) && ! priceCharge.equals("0")) {
					DecimalFormat formatter = new DecimalFormat("$###,###");
					textViewFeesPayable.setText(Html.fromHtml(""
							+ formatter.format(Double.parseDouble(priceCharge))));
				}

				/** Show an info popup when the image is clicked **/
				imageViewInformation.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("OnClick", "inside Popup");

						Toast toast = Toast.makeText(ValuationPaymentActivity.this, "The property has to be accessible to our valuers on this date.Kindly make arrangement with the property owner", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});

				// Copies the field after every edit, so the click handler and the payment URL
				// request both see the current text.
				textViewReferralCode.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						referralCode = textViewReferralCode.getText().toString();
					}
				});
				refreshPage();
			}

			@Override
			public void refreshPage() {
				textViewTitle.setText("Confirmation");
				btnDownloadReport.setVisibility(View.VISIBLE);
				if (valuationRequestPo != null) {
					if (!StringUtil
							.isNullOrEmpty(valuationRequestPo.projectName)) {
						textViewName.setText(valuationRequestPo.projectName);
						textViewName.setVisibility(View.VISIBLE);
					} else {
						textViewName.setVisibility(View.INVISIBLE);
					}

					if (!StringUtil
							.isNullOrEmpty(valuationRequestPo.fullAddress)) {
						textViewAddress.setText(valuationRequestPo.fullAddress);
						textViewAddress.setVisibility(View.VISIBLE);
					} else {
						textViewAddress.setVisibility(View.INVISIBLE);
					}

					if (!StringUtil.isNullOrEmpty(valuationRequestPo.sizeSqft)) {
						textViewSize.setText(valuationRequestPo.sizeSqft
								+ " sqft");
						textViewSize.setVisibility(View.VISIBLE);
					} else {
						textViewSize.setVisibility(View.INVISIBLE);
					}
					// A renovation cost of "0" is treated like an empty one and hides both the
					// value and its label.
					if (!StringUtil.isNullOrEmpty(valuationRequestPo.renovationCost) && !valuationRequestPo.renovationCost.equals("0")) {
						textViewRenovationCost
								.setText(valuationRequestPo.renovationCost);
						textViewRenovationCost.setVisibility(View.VISIBLE);
						textViewRenovationLabel.setVisibility(View.VISIBLE);
					} else {
						textViewRenovationCost.setVisibility(View.INVISIBLE);
						textViewRenovationLabel.setVisibility(View.INVISIBLE);
					}

					if (!StringUtil
							.isNullOrEmpty(valuationRequestPo.dateRequestedReadable)) {
						textViewRequestedDate.setText("Requested on:"
								+ valuationRequestPo.dateRequestedReadable);
						textViewRequestedDate.setVisibility(View.VISIBLE);
					} else {
						textViewRequestedDate.setVisibility(View.INVISIBLE);
					}
					/******************** Private (PES) space *******************/
					if (!StringUtil.isNullOrEmpty(valuationRequestPo.pesSize)
							&& !valuationRequestPo.pesSize.equalsIgnoreCase("0")) {
						textViewPrivateArea.setVisibility(View.VISIBLE);
						textViewApprovedAreaLabel.setVisibility(View.VISIBLE);
						textViewPrivateArea.setText(valuationRequestPo.pesSize
								+ " sqft");
						textViewLabelPes.setVisibility(View.VISIBLE);
					} else {
						textViewPrivateArea.setVisibility(View.GONE);
						textViewLabelPes.setVisibility(View.GONE);
						textViewApprovedAreaLabel.setVisibility(View.GONE);
					}
				}
				// Builds two lines: "Fee Payable", then for example "SGD $1500", with priceCharge
				// used as received.
				if (!StringUtil.isNullOrEmpty(priceCharge)) {
					textViewFeesPayable.setText("Fee Payable" + "\n"
							+ "SGD $" + priceCharge);
				}
				// The time field keeps its layout text until a slot has been picked.
				if (!StringUtil.isNullOrEmpty(selectedTimeSalot)) {
					textViewValuationTime.setText(selectedTimeSalot);
				}
			}

			// Starts the picker for a result. onActivityResult matches on requestCode to take the
			// chosen key.
			private void goToSinglePickerActivity(String[] pickerKeys,
												  String[] pickerValues, String title, int requestCode) {
				Intent intent = new Intent(ValuationPaymentActivity.this,
						SinglePickerActivity.class);
				intent.putExtra("pickerKey",
						pickerKeys);
				intent.putExtra("pickerValue",
						pickerValues);
				intent.putExtra("title",
						title);
				intent.putExtra("selectedKey", "");
				startActivityForResult(intent, requestCode);

			}

		});

		return viewPage;
	}

	/**
	 * Credit Card View
	 */
	private View initialCreditCardPayment() {
		// Builds the payment page: a header and a WebView with JavaScript, DOM storage and zoom
		// enabled and password saving off.
		ViewGroup viewPage = (ViewGroup) View.inflate(this,
				R.layout.credit_card_payment, null);
		textViewPaymentHeader = (TextView) viewPage
				.findViewById(R.id.v360_header_credit_card);
		v360View = (WebView) viewPage.findViewById(R.id.webViewPayment);

		// Configure webview
		v360View.getSettings().setJavaScriptEnabled(true);
		v360View.getSettings().setBuiltInZoomControls(true);
		v360View.getSettings().setSupportZoom(true);
		v360View.getSettings().setLoadWithOverviewMode(true);
		v360View.getSettings().setSavePassword(false);
		v360View.getSettings().setDomStorageEnabled(true);
		v360View.requestFocus(View.FOCUS_DOWN);
		v360View.getSettings().setLightTouchEnabled(true);

		// Handler for page 1. Drawing is deferred until the payment URL response arrives.
		viewPage.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
			@Override
			public void setTopRightAction(TextView textView) {
			}

			@Override
			public void overrideTitle() {
			}

			@Override
			public String validateData() {
				return null;

			}

			// Only fetches the payment URL; the response callback calls refreshPage, which loads
			// it.
			@Override
			public void loadPage() {
				getEasy2PayUrlForSrxValuation();
			}

			@Override
			public void refreshPage() {
				// Clears the WebView's history and shown content before the next URL is loaded.
				if (v360View != null) {
					v360View.clearHistory();
					v360View.clearView();
				}
				textViewTitle.setText("Payment");
				textViewPaymentHeader.setText("Valuation Payment");
				btnDownloadReport.setVisibility(View.GONE);

				// The progress dialog is created once and reused. onPageStarted shows it, and
				// onPageFinished or an SSL error dismisses it.
				if (progressDialog == null) {
					progressDialog = UIUtil.getProgressDialog(
							ValuationPaymentActivity.this, "", "", true);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									UIUtil.showToast(
											ValuationPaymentActivity.this,
											getString(R.string.cancelled));
								}
							});
				}

				// A new client is set on each refresh. It inspects each navigated URL to detect
				// payment outcomes.
				v360View.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						// Loading the URL here and returning true keeps every link inside this
						// WebView while still letting the URL be inspected below.
						view.loadUrl(url);
						Uri urlUri = Uri.parse(url);
						// "/receipt/" is tested before "/Payment/". Only URLs matching neither
						// fall through to the refCode status check.
						if (url.contains("/receipt/")) {
							System.out.println("URL is.. " + url + "URI is.. "
									+ urlUri);
							// Marks payment as done, so back now leaves for the listing.
							afterPayment = true;
							new AlertDialog.Builder(ValuationPaymentActivity.this)
									.setTitle("Agent Connect")
									.setMessage(
											"Your payment request has been submitted. It'll take a few minutes for the credit to be processed.")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface d, int i) {
													d.dismiss();

												}
											}).create().show();

						} else if (url.contains("/Payment/")) {
							showSuccessfullDialog();
						} else {
							// For a URL carrying, for example, refCode=ABC, the server is asked
							// for the status of ABC. URLs without a refCode trigger nothing more.
							String refCode = urlUri.getQueryParameter("refCode");
							if (!StringUtil.isNullOrEmpty(refCode)) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("action", "getEasyPayStatus");
								params.put("easypayRef", refCode);
								SimpleRequestResponseTask getUrlTask = new SimpleRequestResponseTask(
										ValuationPaymentActivity.this,
										PackageUtil
												.getBaseUrl(ValuationPaymentActivity.this)
												+ "/mobile/cobroke/postCobrokeListing3.cobroke",
										params,
										"",
										new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
											@Override
											public void handleResponse(
													JSONObject jsonObject)
													throws Exception {
												// A "result" of "NO" or empty shows the failure
												// screen, "yes" in any case shows the success
												// screen, and any other value shows failure. A
												// response with no "result" key changes nothing.
												if (jsonObject.has("result")) {
													String result = jsonObject
															.getString("result");
													if (result.equals("NO")
															|| StringUtil
																	.isNullOrEmpty(result))
														showFailedDialog();
													else if (result
															.toUpperCase()
															.equals("YES"))
														showSuccessfullDialog();
													else
														showFailedDialog();
												}
											}

										});
								getUrlTask.setCloseWhenError(false)
										.setCheckResponse(false)
										.setSuppressException(true).execute();
							}

						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// If dismissing throws, the reference is dropped so the next refreshPage
						// builds a new dialog.
						try {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							progressDialog = null;
						}
					}

					@Override
					public void onPageStarted(WebView view, String url,
											  Bitmap favicon) {
						progressDialog.show();
					}

					@Override
					public void onReceivedSslError(WebView view,
												   final SslErrorHandler sslErrorHandler,
												   SslError error) {
						// Leave the SSL error to the platform's default handling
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

					@Override
					public void onReceivedHttpAuthRequest(WebView view,
														  final HttpAuthHandler handler, final String host,
														  final String realm) {

					}
				});

				v360View.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

				// Before the URL response arrives, paymentUrl is null and nothing is loaded.
				if (!StringUtil.isNullOrEmpty(paymentUrl)) {
					v360View.loadUrl(paymentUrl);
				}

			}

			// Sends the request id, referral code and chosen slot. The "url" in the response is
			// stored in paymentUrl and loaded by refreshPage.
			public void getEasy2PayUrlForSrxValuation() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "getEasy2PayUrlForSrxValuation");
				params.put("requestId", valuationRequestId);
				params.put("referralCode", referralCode);
				params.put("inspectionDate", selectedTimeSalot);

				SimpleRequestResponseTask paymentUrlTask = new SimpleRequestResponseTask(
						ValuationPaymentActivity.this,
						PackageUtil.getBaseUrl(ValuationPaymentActivity.this)
								+ "/common/sveMobile.agent", params, "url",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject jsonObject)
									throws Exception {
								if (jsonObject.has("url")) {
									paymentUrl = jsonObject.getString("url");
									refreshPage();
								}
							}

						});
				paymentUrlTask.setCloseWhenError(true)
						.setCheckResponse(true).setSuppressException(true)
						.execute();
			}

		});
		return viewPage;
	}

	/**
	 * Submits a new property in full. When the response contains "valuationRequest", its id
	 * becomes valuationRequestId and the pager advances, so the payment page fetches a URL for
	 * that id. Without that key the user stays on the confirmation page.
	 */
	private void submitSRXValuationRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "submitSrxValuationRequest");
		params.put("fullAddress", newValuationPoToSubmit.address);
		params.put("askingPrice", newValuationPoToSubmit.askingPrice);
		params.put("postalCode", newValuationPoToSubmit.postal);
		params.put("propertyType", newValuationPoToSubmit.type);
		params.put("propertySize", newValuationPoToSubmit.size);
		params.put("crunchResearchStreetId", newValuationPoToSubmit.crunchStreetId);

		// type must parse as an integer or parseInt throws. Landed types send landType only when
		// it is given; other types default an empty landType to "S".
		if (CommonUtil.isLanded(
				Integer.parseInt(newValuationPoToSubmit.type))) {
			if (!StringUtil.isNullOrEmpty(
					newValuationPoToSubmit.landType)) {
				params.put("landType",
						newValuationPoToSubmit.landType);
			}
		} else {
			params.put(
					"landType",
					StringUtil
							.isNullOrEmpty(newValuationPoToSubmit.landType) ? "S"
							: newValuationPoToSubmit.landType);
		}
		// builtArea is filled from the lanSize field.
		params.put("builtArea", newValuationPoToSubmit.lanSize);

		params.put("tenureYears", newValuationPoToSubmit.tenure);
		params.put("unitNo", newValuationPoToSubmit.unit);
		params.put("unitFloor", newValuationPoToSubmit.floor);

		params.put("pesSize", newValuationPoToSubmit.pesSize);
		// Optional values are added only when they are non-empty.
		if (!StringUtil.isNullOrEmpty(mortgageRateApplicationId)) {
			params.put("mortgageRateApplicationId", mortgageRateApplicationId);
		}
		if (!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationCost)) {
			params.put("renovationCost", newValuationPoToSubmit.renovationCost);
		}
		if (!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationYear)) {
			params.put("renovationYear", newValuationPoToSubmit.renovationYear);
		}

		SimpleRequestResponseTask getHelpfulTipsTask =
				new SimpleRequestResponseTask(this, PackageUtil
						.getBaseUrl(this) + "/common/sveMobile.agent", params,
						"Success",
						(new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject jsonObject)
									throws Exception {

								if (jsonObject.has("valuationRequest")) {

									// Gson maps the nested JSON string onto SrxValuationRequestPO.
									// The object is kept so the success dialog can pass its
									// details on.
									returnSrxVauationPO = new Gson().fromJson(jsonObject.getString("valuationRequest"),SrxValuationRequestPO.class);
									Log.d("returnSrxVauationPO ", returnSrxVauationPO.id);

									valuationRequestId = returnSrxVauationPO.id;
									// Move on to the payment page
									viewPagerPages.setCurrentItem(currentPage + 1);
								}
							}
						}));
		getHelpfulTipsTask.setCloseWhenError(false).setCheckResponse(true)
				.execute();
	}

	/**
	 * Same response handling as submitSRXValuationRequest, but the server receives only the
	 * existing request id and, when present, the mortgage application id.
	 */
	private void submitSRXValuationRequestFromXValue(String xValuationRequestId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "submitSrxValuationRequest");
		params.put("requestId", xValuationRequestId);

		if (!StringUtil.isNullOrEmpty(mortgageRateApplicationId)) {
			params.put("mortgageRateApplicationId", mortgageRateApplicationId);
		}

		SimpleRequestResponseTask getHelpfulTipsTask =
				new SimpleRequestResponseTask(this, PackageUtil
						.getBaseUrl(this) + "/common/sveMobile.agent", params,
						"Success",
						(new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject jsonObject)
									throws Exception {

								if (jsonObject.has("valuationRequest")) {

									returnSrxVauationPO = new Gson().fromJson(jsonObject.getString("valuationRequest"),SrxValuationRequestPO.class);
									Log.d("returnSrxVauationPO ", returnSrxVauationPO.id);

									valuationRequestId = returnSrxVauationPO.id;
									// Move on to the payment page
									viewPagerPages.setCurrentItem(currentPage + 1);

								}
							}
						}));
		getHelpfulTipsTask.setCloseWhenError(false).setCheckResponse(true)
				.execute();
	}

	/**
	 * Asks the server for the fee. A new property is sent as JSON in the "valuationRequest"
	 * parameter, and an existing request is sent by xValueId. With neither, no call is made and
	 * the intent's priceCharge stays.
	 */
	private void checkPriceOfValuation() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "checkPriceOfValuation");

		if(newValuationPoToSubmit != null) {

			// Uses the same fields and landType rule as submitSRXValuationRequest, plus two flags
			// set to "true".
			Map<String, String> mapValuationRequest = new HashMap<String, String>();
			mapValuationRequest.put("fullAddress", newValuationPoToSubmit.address);
			mapValuationRequest.put("askingPrice", newValuationPoToSubmit.askingPrice);
			mapValuationRequest.put("postalCode", newValuationPoToSubmit.postal);
			mapValuationRequest.put("propertyType", newValuationPoToSubmit.type);
			mapValuationRequest.put("propertySize", newValuationPoToSubmit.size);
			mapValuationRequest.put("crunchResearchStreetId", newValuationPoToSubmit.crunchStreetId);

			if (CommonUtil.isLanded(
					Integer.parseInt(newValuationPoToSubmit.type))) {
				if (!StringUtil.isNullOrEmpty(
						newValuationPoToSubmit.landType)) {
					mapValuationRequest.put("landType",
							newValuationPoToSubmit.landType);
				}
			} else {
				mapValuationRequest.put(
						"landType",
						StringUtil
								.isNullOrEmpty(newValuationPoToSubmit.landType) ? "S"
								: newValuationPoToSubmit.landType);
			}

			mapValuationRequest.put("builtArea", newValuationPoToSubmit.lanSize);
			mapValuationRequest.put("tenureYears", newValuationPoToSubmit.tenure);
			mapValuationRequest.put("unitNo", newValuationPoToSubmit.unit);
			mapValuationRequest.put("unitFloor", newValuationPoToSubmit.floor);
			mapValuationRequest.put("pesSize", newValuationPoToSubmit.pesSize);

			if (!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationCost)) {
				mapValuationRequest.put("renovationCost", newValuationPoToSubmit.renovationCost);
			}
			if (!StringUtil.isNullOrEmpty(newValuationPoToSubmit.renovationYear)) {
				mapValuationRequest.put("renovationYear", newValuationPoToSubmit.renovationYear);
			}

			mapValuationRequest.put("fromAgentConnect", "true");
			mapValuationRequest.put("fullValuation", "true");

			try {
				// Jackson serialises the map into one JSON string. If that fails, the trace is
				// printed and the call proceeds without the valuationRequest parameter.
				params.put("valuationRequest", new ObjectMapper().writeValueAsString(mapValuationRequest));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			if(valuationRequestPo != null && !StringUtil.isNullOrEmpty(valuationRequestPo.requestId)) {
				params.put("xValueId", valuationRequestPo.requestId);
			}else {
				return;
			}
		}

		SimpleRequestResponseTask getHelpfulTipsTask =
				new SimpleRequestResponseTask(this, PackageUtil
						.getBaseUrl(this) + "/common/sveMobile.agent", params,
						"total",
						(new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject jsonObject)
									throws Exception {

								// Refreshes whichever page is current, because the response may
								// arrive after the pager has moved.
								priceCharge = jsonObject.getString("total");
								getPageDataViewHandler(
										viewPagerPages.getCurrentItem()).refreshPage();

							}
						}));
		getHelpfulTipsTask.setCloseWhenError(false).setCheckResponse(true)
				.execute();
	}

	/**
	 * Full-screen failure screen. The back arrow and the close button both dismiss it and finish
	 * with RESULT_OK.
	 */
	private void showFailedDialog() {
		final Dialog successfulDialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		successfulDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		successfulDialog.setContentView(R.layout.v360_failed);

		// Copying the window attributes and setting both sizes to MATCH_PARENT makes the dialog
		// fill the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(successfulDialog.getWindow().getAttributes());
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		successfulDialog.getWindow().setAttributes(lp);

		ImageView failedBackBtn = (ImageView) successfulDialog
				.findViewById(R.id.imageView_back);
		failedBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				successfulDialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});

		Button btnClose = (Button) successfulDialog
				.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				successfulDialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		successfulDialog.show();
	}

	/**
	 * Full-screen success screen. Both of its controls lead to the photo upload screen with
	 * request code 19 when a request is available to pass on.
	 */
	private void showSuccessfullDialog() {
		final Dialog successfulDialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		successfulDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		successfulDialog.setContentView(R.layout.v360_successful);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(successfulDialog.getWindow().getAttributes());
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		successfulDialog.getWindow().setAttributes(lp);


		ImageView successFullBackBtn = (ImageView) successfulDialog
				.findViewById(R.id.imageView_back);
		// With a submitted request, builds an XValuationRequestPo from its fields and opens photo
		// upload. With none, the arrow only dismisses and sets RESULT_OK, leaving this activity
		// open.
		successFullBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				successfulDialog.dismiss();
				setResult(RESULT_OK);

				if(returnSrxVauationPO != null) {
					XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
					xValuationRequestPo.projectName = returnSrxVauationPO.projectName;
					xValuationRequestPo.fullAddress = returnSrxVauationPO.fullAddress;
					xValuationRequestPo.sizeSqft = returnSrxVauationPO.sizeSqft;
					xValuationRequestPo.renovationCost = returnSrxVauationPO.renovationCost;
					xValuationRequestPo.renovationYear = returnSrxVauationPO.renovationYear;
					xValuationRequestPo.pesSize = returnSrxVauationPO.pesSize;
					xValuationRequestPo.srxValuationRequestId = returnSrxVauationPO.id;
					setResult(RESULT_OK);
					Intent valuationRequestDetailIntent = new Intent(
							ValuationPaymentActivity.this,ValuationPhotoUploadActivity.class);
					valuationRequestDetailIntent.putExtra("ValuationRequest", xValuationRequestPo);
					startActivityForResult(valuationRequestDetailIntent, 19);
				}
			}
		});
		Button btnClose = (Button) successfulDialog
				.findViewById(R.id.btnClose);
		btnClose.setVisibility(View.VISIBLE);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a submitted request, close behaves exactly like the back arrow. Otherwise
				// it opens photo upload with the request from the intent.
				if (returnSrxVauationPO != null) {
					// A request submitted here goes on with its returned id, as on the back arrow.
					successFullBackBtn.performClick();
					return;
				}
				successfulDialog.dismiss();
				setResult(RESULT_OK);
				Intent valuationRequestDetailIntent = new Intent(
						ValuationPaymentActivity.this,ValuationPhotoUploadActivity.class);
				valuationRequestDetailIntent.putExtra("ValuationRequest", valuationRequestPo);
				startActivityForResult(valuationRequestDetailIntent, 19);
			}
		});
		successfulDialog.show();
	}

	/**
	 * Fetches bookable slots for the postal code and property type. The "timings" array replaces
	 * the contents of valuationTimeSlots.
	 */
	private void getAvailableValuationBookingTimes(String postalCode, String subtype) {
		/** -------------- GET TIMINGS SLOTS -------------- */

		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getAvailableValuationBookingTimes");
		params.put("postalCode", postalCode);
		params.put("subtype", subtype);

		SimpleRequestResponseTask getHelpfulTipsTask =
				new SimpleRequestResponseTask(this, PackageUtil
						.getBaseUrl(this) + "/common/sveMobile.agent", params,
						"timings",
						(new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject jsonObject)
									throws Exception {

								if (jsonObject.has("timings")) {

									valuationTimeSlots.clear();
									List<String> timeSlotArray = null;

									Gson gson = new Gson();
									// TypeToken keeps the generic List<String> type that erasure
									// would drop, so Gson builds a list of strings.
									Type typeString = new TypeToken<List<String>>() {
									}.getType();
									timeSlotArray = gson.fromJson(jsonObject.getString("timings"), typeString);
									valuationTimeSlots.addAll(timeSlotArray);

								}
							}
						}));
		getHelpfulTipsTask.setCloseWhenError(true).setCheckResponse(true)
				.setSuppressException(true).execute();
	}

	/* Opens the sample valuation report, copying it from the raw resources first if needed */
	public void showXValuationReport() {
		// The sample lives in the app's external files directory, so the raw resource is copied
		// there only on the first tap.
		File pathDirectory = new File(getApplicationContext().getExternalFilesDir("/agentconnect/"), "/example.pdf");

		if(pathDirectory.exists()) {
			// From Android N, passing a file URI to another app throws FileUriExposedException, so
			// a FileProvider content URI is used; older versions use the file URI.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
				Uri pathUri = FileProvider.getUriForFile(ValuationPaymentActivity.this,
						"sg.eldaza.mobile.fileProvider",
						pathDirectory);
				viewPdf(pathUri);
			} else {
				viewPdf(Uri.fromFile(pathDirectory));
			}

		}else {
			InputStream input = getResources().openRawResource(R.raw.example);
			BufferedInputStream inBuf = new BufferedInputStream(input);

			File directory = getApplicationContext().getExternalFilesDir("/agentconnect/");
			// Creates the directory when it is absent.
			directory.mkdirs();

			String fileName = "example.pdf";
			File file = new File(directory, fileName);

			try {
				BufferedOutputStream outBuf = new BufferedOutputStream(
						new FileOutputStream(file, false));
				byte[] cache = new byte[4096];
				int nPos = -1;
				// Copies in 4096-byte chunks. read returns -1 at end of stream, which ends the
				// loop, and each write uses the count actually read.
				nPos = inBuf.read(cache, 0, cache.length);
				while (nPos >= 0) {
					outBuf.write(cache, 0, nPos);
					nPos = inBuf.read(cache, 0, cache.length);
				}
				inBuf.close();
				outBuf.flush();
				outBuf.close();

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri pathUri = FileProvider.getUriForFile(ValuationPaymentActivity.this,
							"sg.eldaza.mobile.fileProvider",
							file);
					viewPdf(pathUri);
				} else {
					viewPdf(Uri.fromFile(file));
				}

			} catch (Exception e) {
				// Any failure while copying or opening shows a help dialog instead.
				UIUtil.showHelpDialog(
						this,
						getString(R.string.app_name),
						getString(R.string.string_exception_in_copying_file)
				);
			}
		}
	}

	/**
	 * Opens the PDF in an external viewer. If none is installed, offers a store listing instead.
	 */
	public void viewPdf(final Uri pathUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The read grant lets the receiving viewer open the content URI.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(pathUri, "application/pdf");

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no app handles PDFs. If the store link also finds no handler, a help
			// dialog is shown.
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.AlertDialogTheme);
			builder.setTitle(R.string.error_no_application_found);
			builder.setMessage(R.string.msg_download_one_from_android_market);
			builder.setPositiveButton(R.string.msg_yes_please,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id=com.adobe.reader"));

							try {
								startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								UIUtil.showHelpDialog(ValuationPaymentActivity.this, getString(R.string.app_name),
										getString(R.string.error_no_application_found));
							}
						}
					});
			builder.setNegativeButton(R.string.msg_no_thanks, null);
			AlertDialog a = builder.create();
			a.show();
		}
	}

	/**
	 * Routes results by request code only; resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ValuationPaymentActivity.REQUEST_CODE_CHOOSE_EXISTING) {
			viewPagerPages.setCurrentItem(1);

		}else if (requestCode == ValuationPaymentActivity.REQUEST_CODE_CREATE_NEW) {
			viewPagerPages.setCurrentItem(1);

		} else if (requestCode == REQUEST_PICKER_VALUATION_SLOT) {
			// A picker closed without a choice returns no "key", and the shown slot stays
			// unchanged.
			if (data != null && data.hasExtra("key")) {
				selectedTimeSalot = data.getStringExtra("key");
				getPageDataViewHandler(viewPagerPages.getCurrentItem())
						.refreshPage();
			}
		}else if (requestCode == 19) {
			// Code 19 is the photo upload screen started from the success dialog. Returning from
			// it finishes this activity with RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * iPage must be 0 or 1. Both page builders set this tag, so the cast finds a handler.
	 */
	private PageDataViewHandler getPageDataViewHandler(int iPage) {
		return (PageDataViewHandler) pages.get(iPage).getTag(
				KEY_PAGE_DATA_VIEW_HANDLER);
	}

	@Override
	int getRootLayout() {
		return R.layout.activity_valuation_payment;
	}

	/**
	 * In both pages only loadPage and refreshPage have bodies. finishUpdate also calls
	 * overrideTitle, which does nothing here.
	 */
	private interface PageDataViewHandler {
		void setTopRightAction(TextView textView);

		void overrideTitle();

		String validateData();

		void loadPage();

		void refreshPage();
	}

}
