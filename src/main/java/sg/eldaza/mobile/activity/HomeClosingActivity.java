/*
 * A BaseActivity that only supplies its layout and does no intent parsing or view setup.
 */
package sg.eldaza.mobile.activity;

public class HomeClosingActivity extends BaseActivity {

	@Override
	void getParametersFromIntent() {

	}

	@Override
	int getRootLayout() {
		return R.layout.activity_home_closing;
	}

	@Override
	void setViews() {

	}
}
