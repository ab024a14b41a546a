/*
 * Shows a server-hosted site map page in a WebView, with a back button. getParametersFromIntent
 * stores the id from the intent's "extraInfo" extra, and setViews reads it to build the request
 * query, so the id must be read before setViews runs.
 */
package sg.eldaza.mobile.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;

public class SearchTransactionsGeneralInfoSiteMapActivity extends BaseActivity {

    /**
     * Sent as the action query parameter of the site map request.
     */
    private static String ACTION_LOAD_SITE_MAP = "loadSiteMap";

    private static final String PARAM_SITE_MAP_ID = "siteMapId";

    private static final FrameLayout.LayoutParams ZOOM_PARAMS =
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

    private WebView webview;

    private String siteMapId;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    void getParametersFromIntent() {
        Bundle extras = getIntent().getExtras();
        siteMapId = extras.getString("extraInfo");
    }

    @Override
    void setViews() {
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String baseUrl = PackageUtil.getBaseUrl(this) + "/mobile/sitemap.mobile3";
        // For an id of "42", the suffix after the base URL becomes
        // "/mobile/sitemap.mobile3?action=loadSiteMap&siteMapId=42".
        String url = baseUrl + "?action=" + ACTION_LOAD_SITE_MAP + "&" + PARAM_SITE_MAP_ID + "=" + siteMapId;

        webview = (WebView) findViewById(R.id.WebView_SiteMap);
        webview.getSettings().setBuiltInZoomControls(true);

        // Installed before loadUrl so that this client already handles the very first page load.
        webview.setWebViewClient(new BaseWebViewClient(this));

        webview.loadUrl(url);
    }

    @Override
    int getRootLayout() { return R.layout.search_transactions_general_info_sitemap; }
}
