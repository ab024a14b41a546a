/*
 * Static information screen whose sign-up button opens SignUpSrxVipProgramActivity and whose back
 * image leaves through onBackPressed; it reads no intent parameters.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;

public class SrxVipActivity extends BaseActivity {

	@Override
	int getRootLayout() {
		return R.layout.activity_srx_vip;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		(findViewById(R.id.btnSignUpNow)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//to new Signup Activity
				Intent intent = new Intent(SrxVipActivity.this, SignUpSrxVipProgramActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

}
