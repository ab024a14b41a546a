/*
 * Lets the user type one self-defined term, either a new one or a replacement for a term passed in
 * by the caller, and returns it as the activity result. setViews needs getParametersFromIntent to
 * have read the existing term first, because it fills the text box from it. On Done with non-empty
 * text, the result holds the term under "newTerm" when adding, or under "termPo" with its list
 * position when updating.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.domain.CeaFormTermPO;

public class MyExclusivesNewTermActivity extends BaseActivity implements View.OnClickListener {
	protected TextView titleTextView;

	private static final String PARAM_TERM_PO = "termPo";
	private static final String PARAM_ADD_TERM_PO = "isAddTermPo";
	private static final String PARAM_TERM_PO_POSITION_IN_LIST = "termPoPositionInList";
	private static final String PARAM_UPDATE_EXISTING_TERM_PO = "updateExistingTermPo";

	private boolean isAddingNewTermPo = false;
	private boolean isUpdatingExistingTermPo = false;
	private int positionOfTermPoInList;

	private CeaFormTermPO currentTermPo;
	private EditText newTermEditText;
	private Button doneButton;

	@Override
	void getParametersFromIntent() {
		isAddingNewTermPo = getIntent().getBooleanExtra(PARAM_ADD_TERM_PO, false);
		// -1 means no position was given; an update then still returns RESULT_OK, but with no term
		// attached.
		positionOfTermPoInList = getIntent().getIntExtra(PARAM_TERM_PO_POSITION_IN_LIST, -1);
		isUpdatingExistingTermPo = getIntent().getBooleanExtra(PARAM_UPDATE_EXISTING_TERM_PO, false);

		if (this.isUpdatingExistingTermPo) {
			// The existing term is read only in update mode; when adding, currentTermPo stays null
			// and is never used.
			this.currentTermPo = getIntent().getParcelableExtra(PARAM_TERM_PO);
		}
	}

	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_add_new_term_layout;
	}

	@Override
	void setViews() {
		newTermEditText = (EditText) findViewById(R.id.EditTextNewTerm);

		titleTextView = (TextView) findViewById(R.id.textView_titleGlobal);
		titleTextView.setText("Self-Defined Terms");
		
		if (isUpdatingExistingTermPo) {
			newTermEditText.setText(currentTermPo.getTerm());
		}
	
		doneButton = (Button) findViewById(R.id.ButtonDone);
		doneButton.setOnClickListener(this);

		View backButtonView = findViewById(R.id.imageView_back);
		backButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getApplicationContext(), MyExclusivesAdditionalTermsActivity.class);
		
		if (v.getId() == R.id.ButtonDone) {
			String newTerm = newTermEditText.getText().toString();
			if (newTerm.length() > 0) {
					// A new CeaFormTermPO holding only the text is returned, not the edited
					// original, so no other field of the original comes back.
					CeaFormTermPO newTermPo = new CeaFormTermPO();
					newTermPo.setTerm(newTerm);

					if (isAddingNewTermPo) {
						intent.putExtra("newTerm", newTermPo);
					} else if (isUpdatingExistingTermPo) {
						if (positionOfTermPoInList != -1) {
							intent.putExtra("termPo", newTermPo);
							intent.putExtra("termPoPositionInList", positionOfTermPoInList);
						}
					}
					
					setResult(RESULT_OK, intent);
				}
			}

		// Runs even for empty text, which skipped setResult, so the caller gets the default
		// cancelled result.
		finish();
	}
}
