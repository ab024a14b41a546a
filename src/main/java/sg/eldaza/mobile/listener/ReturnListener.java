package sg.eldaza.mobile.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Closes the current screen, returning to the previous one.
 */
public class ReturnListener implements View.OnClickListener {

	private Context context;

	public ReturnListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
