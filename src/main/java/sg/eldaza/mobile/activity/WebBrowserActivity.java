/*
 * Shows the page named by the "URL" intent extra in a WebView with JavaScript, DOM storage and
 * zoom enabled, and keeps each followed link inside the same view. A progress dialog is shown as
 * each page starts and dismissed when it finishes. It is created in setViews before the first
 * load, so the first page already gets it.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

/**
 * This class will load the common web activity with the website.<br>
 * If user click back button, the {@link #onBackPressed()} method will be
 * triggered and exit this activity.
 */
public class WebBrowserActivity extends BaseActivity {
	WebView webView;
	String webURL;
	ImageView btnBackButton;
	ProgressDialog dialog;

	@Override
	int getRootLayout() {
		return R.layout.activity_web_browser;
	}

	@Override
	void getParametersFromIntent() {
		// A null or empty extra leaves the WebView blank, because the check at the end of setViews
		// skips loading.
		String url = getIntent().getStringExtra("URL");
		System.out.println("url "+url);
		webURL = url;
	}

	@Override
	void setViews() {
		webView = (WebView) findViewById(R.id.webViewDefault);
		btnBackButton = (ImageView) findViewById(R.id.imageView_back);
		btnBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tv = (TextView) findViewById(R.id.textView_title);
		tv.setText("mySG Home");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				System.out.println("load url "+url);
				return true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					// If dismissing throws, the dialog is dropped, and onPageStarted then shows
					// nothing for later pages.
					dialog = null;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (dialog != null) {
					dialog.show();
				}
			}

			// The body is empty, so no credentials are supplied when a site asks for HTTP
			// authentication.
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {

			}

			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler sslErrorHandler, SslError error) {
				// Delegates to the default handling, which cancels the load on a certificate
				// error.
				super.onReceivedSslError(view, sslErrorHandler, error);
			}
		});

		// Created only once, so a second setViews call keeps the same dialog and its cancel
		// listener.
		if (dialog == null) {
			dialog = UIUtil.getProgressDialog(this, "", "", true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					UIUtil.showToast(WebBrowserActivity.this,
							getString(R.string.cancelled));
				}
			});
		}

		if (!StringUtil.isNullOrEmpty(webURL)) {
			webView.loadUrl(webURL);

		}

	}

}
