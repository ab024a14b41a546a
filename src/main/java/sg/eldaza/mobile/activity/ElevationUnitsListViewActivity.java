/*
 * Shows the elevation block list layout. In setViews it only creates a MultiSectionsAdapter with
 * an argument of 50, and it reads nothing from the intent.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;

public class ElevationUnitsListViewActivity extends BaseActivity {

    protected MultiSectionsAdapter adapter;

    @Override
    int getRootLayout() {
        return R.layout.npm_elevation_plan_block_listview_layout;
    }

    @Override
    void getParametersFromIntent() {

    }

    @Override
    void setViews() {
        adapter = new MultiSectionsAdapter(this, 50);
    }
}
