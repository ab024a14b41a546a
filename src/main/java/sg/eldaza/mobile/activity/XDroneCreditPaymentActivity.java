/*
 * Shows a payment page for a drone package in a WebView and reacts to where that page navigates.
 * The package, payment option, referral code and return-page key come from the launching intent. A
 * server request turns these into a payment URL, and MyBrowser then watches each navigation:
 * receipt URLs mark the payment as done, payment URLs show a thank-you dialog, and URLs carrying
 * an easypayRef trigger a status check that ends in a success or failure dialog. Every exit after
 * payment goes through goBackToPage, which uses the "page" extra to choose the next screen.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.domain.DroneViewPackagePaymentOptionPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class XDroneCreditPaymentActivity extends BaseActivity {

    /**
     * Endpoint of the payment-URL request, assigned only in retrievePaymentURLbyPackageID.
     */
    private String URL = "";
    private WebView webViewCreditPayment;
    private ImageView btnBack;
    /**
     * checkString holds the "page" extra that goBackToPage maps to a destination; it becomes null
     * when the extra is absent.
     */
    private String userId, userEmail, checkString = "";
    private TextView textViewPackageName;
    private String paymentURL = "";
    private String referralCode = "";
    private DroneViewPackagePO droneViewPackagePO = null;
    private DroneViewPackagePaymentOptionPO droneViewPackagePaymentOptionPO = null;
    /**
     * Set true only when a receipt URL is seen; from then on onBackPressed routes through
     * goBackToPage instead of the default back behaviour.
     */
    private boolean afterPayment = false;

    /**
     * referralCode keeps its initial empty string when the extra is missing, so the request always
     * sends a non-null referral code.
     */
    void getParametersFromIntent() {
        droneViewPackagePO = (DroneViewPackagePO) getIntent().getSerializableExtra("droneViewPackagePO");
        checkString = getIntent().getStringExtra("page");
        droneViewPackagePaymentOptionPO = (DroneViewPackagePaymentOptionPO) getIntent().getSerializableExtra("droneViewPackagePaymentPO");
        if (getIntent().getSerializableExtra("referralCode") != null) {
            referralCode = String.valueOf(getIntent().getSerializableExtra("referralCode"));
        }
    }

    /**
     * User id and email are cached before retrievePaymentURLbyPackageID runs, because its request
     * parameters read them.
     */
    void setViews() {
        userId = UserDao.getUserId(this);
        userEmail = UserDao.getUserEmail(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        webViewCreditPayment = findViewById(R.id.webView_credit_payment);
        btnBack = (ImageView) findViewById(R.id.imageView_back);
        textViewPackageName = (TextView) findViewById(R.id.textView_XDronePackage);
        // Requires droneViewPackagePO to be non-null, since getName is called on it without a
        // check.
        textViewPackageName.setText("X-Drone Package " + "- (" + droneViewPackagePO.getName() + ")");
        // Only starts the request; the WebView is configured and loaded later, when the response
        // arrives.
        retrievePaymentURLbyPackageID();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the afterPayment rule applies, then finishes the
                // activity.
                onBackPressed();
                finish();
            }
        });

        webViewCreditPayment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves all touch handling to the WebView itself.
                return false;
            }


        });
    }

    /**
     * Does nothing when either intent object is null, which leaves the WebView blank. Bank and
     * installment fields are sent only for a non-zero bank id: a bank id of 0 sends four
     * parameters, while a bank id of 3 also adds bank "3" and inInstallments "true" or "false".
     */
    private void retrievePaymentURLbyPackageID() {
        if (droneViewPackagePaymentOptionPO != null && droneViewPackagePO != null) {

            Map<String, String> param = new HashMap<String, String>();

            param.put("userId", String.valueOf(userId));
            param.put("username", userEmail);
            param.put("package", String.valueOf(droneViewPackagePO.getPackageId()));
            param.put("referralCode", referralCode);
            if (droneViewPackagePaymentOptionPO.getBankId() != 0) {
                param.put("bank", String.valueOf(droneViewPackagePaymentOptionPO.getBankId()));
                param.put("inInstallments", String.valueOf(droneViewPackagePO.isInstallmentApplicable()));
            }

            URL = PackageUtil.getBaseUrl(this) + "/common/droneView?action=getEasy2PayUrlForDroneViewPackage";
            new SimpleRequestResponseTask(XDroneCreditPaymentActivity.this,
                    URL, param, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject jsonObject) throws Exception {
                    // A response without "result" loads nothing, and the page stays empty.
                    if (jsonObject.has("result")) {
                        paymentURL = jsonObject.getString("result");
                        bindInWebView(paymentURL);
                    }
                }
            }
            ).execute();
        }
    }


    /**
     * A null or empty URL is ignored. MyBrowser is installed before loadUrl, so every navigation
     * after the first page load passes through its URL checks.
     */
    private void bindInWebView(String url) {
        if (!StringUtil.isNullOrEmpty(url)) {
            webViewCreditPayment.getSettings().setUseWideViewPort(true);
            webViewCreditPayment.getSettings().setJavaScriptEnabled(true);
            webViewCreditPayment.getSettings().setBuiltInZoomControls(true);
            webViewCreditPayment.getSettings().setSupportZoom(true);
            webViewCreditPayment.getSettings().setLoadWithOverviewMode(true);
            webViewCreditPayment.getSettings().setSavePassword(false);
            webViewCreditPayment.getSettings().setDomStorageEnabled(true);
            webViewCreditPayment.getSettings().setLightTouchEnabled(true);
            webViewCreditPayment.requestFocus(View.FOCUS_DOWN);
            webViewCreditPayment.setWebViewClient(new MyBrowser());
            webViewCreditPayment.loadUrl(url);

        }
    }

    /**
     * Before payment this is the normal back action; after a receipt it leads to the screen chosen
     * by goBackToPage.
     */
    @Override
    public void onBackPressed() {
        if (afterPayment) {
            goBackToPage();
        } else {
            super.onBackPressed();
        }
    }

    // custom alert failed dialog
    private void showFailedDialog() {
        // The dialog fills the whole screen; requireNonNull throws if the dialog has no window.
        // Both the back icon and the Close button lead to goBackToPage.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v360_failed);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        ImageView btnBack = (ImageView) dialog.findViewById(R.id.imageView_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToPage();
            }
        });

        Button btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToPage();
            }
        });
        dialog.show();

    }


    /**
     * Each navigation is loaded by this client and then classified. Because "/receipt/" is tested
     * before "/Payment/", a URL containing both counts as a receipt. Both tests are case-sensitive
     * substring matches.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            view.loadUrl(url);
            Uri uri = Uri.parse(url);

            if (!StringUtil.isNullOrEmpty(url)) {
                if (url.contains("/receipt/")) {
                    System.out.println("URL is.. " + url);
                    System.out.println("URI is.. " + uri);
                    afterPayment = true;
                    new AlertDialog.Builder(XDroneCreditPaymentActivity.this).setTitle("Agent Connect")
                            .setMessage("Your payment request has been submitted. It'll take a few minutes for the credit to be processed.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else if (url.contains("/Payment/")) {

                    showSuccessfulDialog();

                } else {
                    // A URL with no easypayRef query parameter is only loaded, with no status
                    // check.
                    String easyPayRef = uri.getQueryParameter("easypayRef");
                    if (!StringUtil.isNullOrEmpty(easyPayRef)) {
                        Map<String, String> param2 = new HashMap<String, String>();
                        param2.put("action", "getEasyPayStatus");
                        param2.put("easypayRef", easyPayRef);
                        new SimpleRequestResponseTask(XDroneCreditPaymentActivity.this,
                                PackageUtil.getBaseUrl(XDroneCreditPaymentActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke",
                                param2,
                                "",
                                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                    @Override
                                    public void handleResponse(JSONObject jsonObject) throws Exception {
                                        if (jsonObject.has("result")) {
                                            String responseResult = jsonObject.getString("result");
                                            // "NO" or an empty result fails, and "YES" in any
                                            // letter case succeeds: "Yes" becomes "YES" and
                                            // succeeds, while "no" fails because it is not "NO"
                                            // and its upper-case form is not "YES".
                                            if (responseResult.equals("NO") || StringUtil.isNullOrEmpty(responseResult)) {
                                                showFailedDialog();
                                            } else if (responseResult.toUpperCase().equals("YES")) {
                                                showSuccessfulDialog();
                                            } else {
                                                showFailedDialog();
                                            }
                                        } else {
                                            // When the status response has no "result" key, an
                                            // alert is shown and the activity closes.
                                            UIUtil.getAlertDialog(XDroneCreditPaymentActivity.this, "Agent Connect", "Server Response Failed !Please Contact to SRX").show();
                                            XDroneCreditPaymentActivity.this.finish();
                                        }


                                    }
                                }).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
                    }
                }
            }

            // Returning true stops the WebView from loading the URL a second time by its default
            // handling, since loadUrl was already called above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    // custom alert successful dialog
    private void showSuccessfulDialog() {
        // Same full-screen layout handling as the failed dialog, except the Close button is made
        // visible here. Both controls lead to goBackToPage.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_book_xdrone_thank_you_page);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        ImageView btnBack = (ImageView) dialog.findViewById(R.id.imageView_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToPage();
            }
        });

        Button btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToPage();
            }
        });
        dialog.show();
    }

    /**
     * "menu", "dashboard", "active" and "postListing" each open their screen with
     * FLAG_ACTIVITY_CLEAR_TOP; any other non-empty value does the default back action. Every
     * non-empty value then finishes this activity. A null or empty value does nothing, so dialogs
     * stay open and the activity remains.
     */
    private void goBackToPage() {
        if (!StringUtil.isNullOrEmpty(checkString)) {
            if (checkString.equals("menu")) {
                Intent intent = new Intent(XDroneCreditPaymentActivity.this, XDroneMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (checkString.equals("dashboard")) {
                Intent intent = new Intent(XDroneCreditPaymentActivity.this, MyDashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (checkString.equals("active")) {
                Intent intent = new Intent(this, ActiveListingPickerActivity.class);
                intent.putExtra("droneCreditDetailedPO", "");
                intent.putExtra("isDrone", "yes");
                intent.putExtra("textKeyword", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (checkString.equals("postListing")) {
                Intent intent = new Intent(XDroneCreditPaymentActivity.this, MyListingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // Calls the superclass directly, because this class's onBackPressed would call
                // goBackToPage again whenever afterPayment is true.
                super.onBackPressed();
            }
            finish();
        }
    }

    @Override
    int getRootLayout() {
        // Supplies the layout resource that the base activity asks for through this method.
        return R.layout.activity_book_xdrone_credit_card_payment;
    }


}
