/*
 * Opens the agreement screen for one of four form types, "5" to "8", always with fromType "new"
 * and request code 1. When that screen returns RESULT_OK, this menu returns RESULT_OK to its own
 * caller and finishes, so a completed form closes both screens.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;

import sg.eldaza.mobile.R;

public class MyExclusivesMenuActivity extends BaseActivity {
	@Override
	void setViews() {
		View backButtonView = findViewById(R.id.imageView_back);
		backButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_menu;
	}

	@Override
	void getParametersFromIntent() {
	}

	public void goToForm5Activity(View view) {
		goToActivity("5");
	}

	public void goToForm6Activity(View view) {
		goToActivity("6");
	}

	public void goToForm7Activity(View view) {
		goToActivity("7");
	}

	public void goToForm8Activity(View view) {
		goToActivity("8");
	}

	private void goToActivity(String formType) {
		Intent intent = new Intent(getApplicationContext(), MyExclusivesAgreementActivity.class);
		intent.putExtra("formType", formType);
		intent.putExtra("fromType", "new");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or a cancelled result leave the menu open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
