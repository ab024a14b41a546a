/*
 * Shows a dialog for extending a listing's expiry: it displays the current expiry date, a proposed
 * new end date and the credits involved, and reports user actions through OnOptionClickListener.
 * Picking a date only calls onEndDatePicked; the dialog changes its own text only when the caller
 * calls refreshDynamicViews with the new date and credit figure. Pressing update calls
 * onUpdateClicked with the dialog and leaves it open, so the caller decides when to call dismiss.
 * show must run before refreshDynamicViews or dismiss, because the views and the AlertDialog are
 * created there.
 */
package sg.eldaza.mobile.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;

public class ExtendListingExpiryDialog {
	/**
	 * onEndDatePicked receives the picked day with the current time of day, and onUpdateClicked
	 * receives the AlertDialog created in show.
	 */
	public interface OnOptionClickListener {
		public void onUpdateClicked(Dialog dialog);

		public void onEndDatePicked(Date endDate);
	}

	private OnOptionClickListener callback;

	private Context context;
	private Date endDateOld;
	private Date endDateNew;
	private String creditsRequired;
	private String totalCredits;
	/**
	 * Set once from the initial endDateNew and not changed by refreshDynamicViews, so the picker
	 * never allows a day before the first proposed date.
	 */
	private Date minDate;

	private EditText editTextEndDateNew;
	private TextView textViewCreditsRequired;

	private AlertDialog dialog;

	public ExtendListingExpiryDialog(Context context, Date endDateOld,
			Date endDateNew, String creditsRequired, String totalCredits,
			OnOptionClickListener callback) {
		this.context = context;
		this.callback = callback;
		this.endDateOld = endDateOld;
		this.endDateNew = endDateNew;
		this.creditsRequired = creditsRequired;
		this.totalCredits = totalCredits;

		this.minDate = endDateNew;
	}

	public void show() {
		// The view and dialog are built only on the first call; later calls reuse them, so text
		// set by refreshDynamicViews is kept.
		if(dialog == null) {			
			View content = View.inflate(context, R.layout.extend_listing_expiry_dialog, null);
	
			TextView textViewCurrentExpiryValue = (TextView) content.findViewById(R.id.textView_currentExpiryValue);
			textViewCurrentExpiryValue.setText(DateUtil.convert(endDateOld, "dd/MM/yyyy"));
			
			editTextEndDateNew = (EditText) content.findViewById(R.id.editText_endDateNew);
			editTextEndDateNew.setText(DateUtil.convert(endDateNew, "dd/MM/yyyy"));
			editTextEndDateNew.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Calendar cal = Calendar.getInstance();
					// The picker opens on the latest endDateNew, which refreshDynamicViews
					// updates.
					cal.setTime(endDateNew);
					DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// Only the date fields are replaced, so hour, minute and second stay
							// at the current time; monthOfYear is zero-based like Calendar.MONTH,
							// so 0 means January.
							Calendar c = Calendar.getInstance();
							c.set(Calendar.YEAR, year);
							c.set(Calendar.MONTH, monthOfYear);
							c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							// The edit text is not changed here; it shows the new date only after
							// the caller calls refreshDynamicViews.
							callback.onEndDatePicked(c.getTime());
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					// setMinDate takes epoch milliseconds, so days before minDate cannot be
					// chosen.
					dialog.getDatePicker().setMinDate(minDate.getTime());
					dialog.show();
				}
			});
	
			textViewCreditsRequired = (TextView) content.findViewById(R.id.textView_creditsRequiredValue);
			textViewCreditsRequired.setText(creditsRequired + " " + context.getString(R.string.cr));
	
			TextView textViewTotalCreditsValue = (TextView) content.findViewById(R.id.textView_totalCreditsValue);
			textViewTotalCreditsValue.setText(totalCredits + " " + context.getString(R.string.cr));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
					.setTitle(R.string.extendListingExpiry_title)
					.setView(content)
					.setPositiveButton(R.string.update, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This listener runs only until show replaces the positive button's
							// click handler.
							callback.onUpdateClicked(ExtendListingExpiryDialog.this.dialog);
						}
					})
					.setNegativeButton(R.string.cancel, null);
			this.dialog = builder.create();
		}
		
		// The button handler can only be replaced after show, because AlertDialog.getButton
		// returns null until the dialog has been shown.
		if(!this.dialog.isShowing()) {
			this.dialog.show();
			
			// replace the default listener so the dialog stays open after "update"
			Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			button.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	callback.onUpdateClicked(ExtendListingExpiryDialog.this.dialog);
	            }
	        });
		}
	}
	
	/**
	 * Needs show to have run first, since dialog is null until then.
	 */
	public void dismiss() {
		if(this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}
	
	/**
	 * Needs show to have run first, since both views are assigned there; storing endDateNew makes
	 * the next picker open on this date.
	 */
	public void refreshDynamicViews(Date endDateNew, String creditsRequired) {
		this.endDateNew = endDateNew;
		this.creditsRequired = creditsRequired;
		
		editTextEndDateNew.setText(DateUtil.convert(endDateNew, "dd/MM/yyyy"));
		textViewCreditsRequired.setText(creditsRequired + " " + context.getString(R.string.cr));
	}
}
