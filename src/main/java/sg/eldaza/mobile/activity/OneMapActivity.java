/*
 * Supplies the base map web-view screen with its URL, its title resource and a selector dialog for
 * switching map views.
 */
package sg.eldaza.mobile.activity;

import android.view.View;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.component.MapSelectorDialog;

public class OneMapActivity extends MapWebViewBaseActivity {

    @Override
    String getURL() {
        // The postal code held by the base class is appended straight onto the base URL.
        return Constants.ONE_MAP_URL + postalCode;
    }

    @Override
    public void showSelector(View view) {
        MapSelectorDialog
                .show(OneMapActivity.this, new String[] { "Google Map", "Lithosheet" },
                        postalCode, projectName);
    }

    @Override
    int getTitleText() {
        return R.string.map_oneMap;
    }


}
