/*
 * On click, an info alert is shown when the stored number is null or empty. Otherwise a row dialog
 * lists SMS choices built by SmsChoiceAdapter from the number and message.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.view.View;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;

public class SimpleSmsOnClickListener implements View.OnClickListener {

	private String number;
	private Context context;
	private String message;
	
	public SimpleSmsOnClickListener(Context context, String number, String message) {
		this.number = number;
		this.context = context;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// Checked on every click rather than in the constructor, so the listener can be created
		// with a missing number.
		if (StringUtil.isNullOrEmpty(number)) {
			UIUtil.getAlertDialog(context, context.getString(R.string.info), context.getString(R.string.phoneNumberEmpty)).show();
		} else {
			SimpleRowsDialog simpleRowsDialog = new SimpleRowsDialog(context, null, new SmsChoiceAdapter(context, number, message));
			simpleRowsDialog.show();
		}
	}
	
}
