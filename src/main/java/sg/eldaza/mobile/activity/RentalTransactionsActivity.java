/*
 * Shows a rental transaction listing from a JSON string extra that Jackson parses into the shared
 * transactionHolder, which populateDisplay2 then renders, optionally with room rentals.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.domain.TransactionsHolder;

public class RentalTransactionsActivity extends TransactionListingBaseActivity{
	private String data;
	private boolean showRoomRental;

	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		data = intent.getExtras().getString("TransactionHolder");
		showRoomRental = intent.getExtras().getBoolean("showRoomRental");
		if (getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("ProjectName")) {
			// The project name goes into a field of the base listing activity.
			projectName=getIntent().getExtras().getString("ProjectName");
			System.out.println("project name *"+projectName);
		}
	}

	@Override
	void getData() {
		try {
			// A parse or display failure is caught below and passed to ExceptionHandler.
			transactionHolder = getJacksonObjMapper().readValue(data,TransactionsHolder.class);
			populateDisplay2(false, showRoomRental);
			/*
			 * show the Data Export button only for project type "2"*/
			if (getIntent().hasExtra("projectType")) {
				// The export button becomes visible only when the projectType extra is exactly
				// "2".
				if (getIntent().getStringExtra("projectType").equals("2")) {
					buttonExport.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception exception) {
			new ExceptionHandler(RentalTransactionsActivity.this, exception)
			.run();
		}
	}
}
