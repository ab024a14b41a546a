/*
 * Bare screen that only supplies its layout to BaseActivity and reads no intent extras.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.R;

public class rotateActivity extends BaseActivity {
    @Override
    void getParametersFromIntent() {

    }

    @Override
    int getRootLayout() {
        return R.layout.activity_rotate;
    }

    @Override
    void setViews() {

    }
}
