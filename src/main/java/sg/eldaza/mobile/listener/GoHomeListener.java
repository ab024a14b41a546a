/*
 * CLEAR_TOP finishes every activity above an existing MainActivity in the task, and SINGLE_TOP
 * hands the intent to that instance through onNewIntent instead of creating a new one.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import sg.eldaza.mobile.activity.MainActivity;

/**
 * Returns to the home screen, closing the screens opened above it.
 */
public class GoHomeListener implements View.OnClickListener {

	private Context context;

	public GoHomeListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
}
