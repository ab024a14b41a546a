/*
 * Base screen that shows a map page in a WebView for one project. Subclasses supply the page URL,
 * the title string resource and a selector action; getURL can build from postalCode and
 * projectName once getParametersFromIntent has read them from the extras. setViews loads that URL
 * and wires separate zoom buttons and a back image.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import sg.eldaza.mobile.R;

public abstract class MapWebViewBaseActivity extends BaseActivity {
    protected String projectName; 
    protected String postalCode;
	private WebView webview; 
	private ImageView mapReturn;
	ProgressDialog mProgress;
	
	abstract String getURL();
	abstract int getTitleText();
	abstract void showSelector(View view);
	
	@Override
	void getParametersFromIntent() {
		Intent intent = this.getIntent();
        postalCode = intent.getExtras().getString("postalCode");
        projectName = intent.getExtras().getString("projectName");
	}

	@Override
	void setViews() {
		TextView view = (TextView) findViewById(R.id.textView_title);
		view.setText(getTitleText());
		webview = (WebView) findViewById(R.id.webView_map);
		// JavaScript is enabled for the map page; the WebView's own zoom controls are hidden so
		// the ZoomControls below drive zoomIn and zoomOut.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.loadUrl(getURL());
		 
		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControls_map);

	    zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            webview.zoomIn();
	        }
	    });
	    zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	webview.zoomOut();
	        }
	    });

	    // The back image acts like the system Back key.
	    mapReturn = (ImageView)findViewById(R.id.imageView_back);
        mapReturn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		MapWebViewBaseActivity.this.onBackPressed();
        	} 
        });  
	}

	@Override
	int getRootLayout() {
		return R.layout.map_webview;
	}
}
