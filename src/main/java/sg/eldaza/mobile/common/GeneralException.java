package sg.eldaza.mobile.common;

import android.content.Context;

import sg.eldaza.mobile.activity.R;

/**
 * Unchecked, so methods may declare it without forcing callers to catch it. The numbered
 * constructors tag a server error with the step that failed (see JSONHTTPPoster).
 */
public class GeneralException extends RuntimeException {

	public GeneralException(String message) {
		super(message);
	}

	public GeneralException(String message, Throwable cause) {
		super(message, cause);
	}

	public GeneralException(Context context, int code) {
		super(context.getString(R.string.serverError) + " (" + code + ")");
	}

	public GeneralException(Context context, int code, Throwable cause) {
		super(context.getString(R.string.serverError) + " (" + code + ")", cause);
	}
}
