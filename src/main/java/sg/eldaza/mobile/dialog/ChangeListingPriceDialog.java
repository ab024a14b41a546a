/*
 * Shows a dialog with the current asking price as formatted text and an editable currency field
 * prefilled with it. Update passes the field's number string and the dialog to the callback. The
 * dialog is built once on the first show() and reused after that.
 */
package sg.eldaza.mobile.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

public class ChangeListingPriceDialog {

	private Context context;
	private AlertDialog dialog;
	private TextView textViewAskingPriceOld;
	private CurrencyEditText editTextAskingPriceNew;

	private String askingPrice;
	private OnOptionClickListener callback;

	public ChangeListingPriceDialog(Context context, String askingPrice, OnOptionClickListener callback) {
		this.context = context;
		this.askingPrice = askingPrice;
		this.callback = callback;
	}

	public void show() {
		// The view is built only once, so the price shown is always the one given to the
		// constructor.
		if (dialog == null) {
			View view = View.inflate(context, R.layout.change_listing_price_dialog, null);

			textViewAskingPriceOld = (TextView) view.findViewById(R.id.textView_askingPriceOld);
			if (StringUtil.isNullOrEmpty(askingPrice)) {
				textViewAskingPriceOld.setText(null);
			} else {
				// For example "1250000" displays as "$1,250,000"; a non-numeric price throws
				// NumberFormatException here.
				textViewAskingPriceOld.setText(new DecimalFormat("$###,###").format(Double.parseDouble(askingPrice)));
			}

			editTextAskingPriceNew = (CurrencyEditText) view.findViewById(R.id.editText_askingPriceNew);
			editTextAskingPriceNew.setText(askingPrice);

			dialog = new AlertDialog.Builder(context).setTitle(R.string.changeListingPrice_title).setView(view).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton(R.string.cancel, null).create();
		}

		// Buttons exist only after show(), so the Update handler is set afterwards. It replaces
		// AlertDialog's auto-dismiss, and the dialog stays open until the callback dismisses the
		// Dialog it receives. Calling show() while the dialog is showing does nothing.
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callback.onUpdateClicked(editTextAskingPriceNew.getNumberString(), dialog);
				}
			});
		}
	}

	public static interface OnOptionClickListener {

		public void onUpdateClicked(String newAskingPrice, Dialog d);
	}
}
