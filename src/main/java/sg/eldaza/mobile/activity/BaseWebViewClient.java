/*
 * Keeps link navigation inside the WebView and brackets each load with a progress dialog.
 * onPageStarted opens the dialog. onPageFinished and onReceivedError both close it through
 * dismissProgress, and onReceivedError also shows the error description in an alert.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sg.eldaza.mobile.common.UIUtil;

/**
 * WebViewClient for the app's own web pages: links stay inside the WebView, a progress dialog
 * shows while a page loads, and a failed load is reported in an alert.
 */
public class BaseWebViewClient extends WebViewClient {

	private final Activity activity;
	private ProgressDialog progressDialog;

	public BaseWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true tells the WebView the URL was handled here, after loading it into the
		// same view.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// A dialog already on screen is kept rather than stacking a second one when another load
		// starts, and no dialog is shown for a finishing activity.
		if (!activity.isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = UIUtil.getProgressDialog(activity);
			progressDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		dismissProgress();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		dismissProgress();
		if (!activity.isFinishing()) {
			UIUtil.getAlertDialog(activity, activity.getString(R.string.error), description).show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
