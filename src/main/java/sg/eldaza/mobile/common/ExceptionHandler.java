package sg.eldaza.mobile.common;

import android.content.Context;

/**
 * The app's name for the shared handler in the xvaluewidget infra package.
 */
public class ExceptionHandler extends sg.com.evnefen.xvaluewidget.infra.ExceptionHandler {

	public ExceptionHandler(Context context, Exception e) {
		super(context, e);
	}

	public ExceptionHandler(Context context, Exception e, boolean showDialog) {
		super(context, e, showDialog);
	}
}
