/*
 * Shows a PDF whose address comes from the "reportPdfUrl" extra. It loads that address inside an
 * embedded Google Docs viewer page in a JavaScript-enabled web view. A loading dialog covers the
 * page until the web view reports it has finished.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomWebView;

public class MyPdfViewActivity extends BaseActivity {

	private CustomWebView mWebView;

	@Override
	int getRootLayout() {
		return R.layout.activity_my_pdf_view;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {

		// The dialog is indeterminate and is dismissed only by onPageFinished below.
		final ProgressDialog pd = ProgressDialog.show(MyPdfViewActivity.this, "", "Loading...",true);
			
		mWebView = (CustomWebView) findViewById(R.id.webViewPayment);
		mWebView.getSettings().setJavaScriptEnabled(true);           
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);           
		String reportPdfUrl=getIntent().getStringExtra("reportPdfUrl");
		// The PDF address is encoded so its own query characters do not break the viewer's query
		// string.
		mWebView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(reportPdfUrl));
		mWebView.setWebViewClient(new WebViewClient() {		
			@Override
			public void onPageFinished(WebView view, String url) {							
				// The null and isShowing checks mean a repeated finish callback does nothing once
				// the dialog is gone.
				if(pd!=null && pd.isShowing())pd.dismiss();
				super.onPageFinished(view, url);		
			}
		});
		
		//hide key board if visible
		UIUtil.hideKeyboard(this);

	}
}
