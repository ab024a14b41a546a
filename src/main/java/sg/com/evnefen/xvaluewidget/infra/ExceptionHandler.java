/*
 * Turns an exception into user feedback and a log entry. With showDialog false, run() only logs
 * the stack trace under the context's class name. Otherwise it builds an error dialog, picks its
 * message from the exception's exact class, shows it, and then logs. Showing the dialog needs a
 * context and thread that can display dialogs, such as the onCancelled callback of
 * SimpleRequestResponseTask.
 */
package sg.com.evnefen.xvaluewidget.infra;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import sg.com.evnefen.xvaluewidget.R;

/**
 * This class is used to handle Exception.
 */
public class ExceptionHandler implements Runnable {

	private Context context;
	private Exception e;
	private boolean showDialog = true;

	public ExceptionHandler(Context context, Exception e) {

		this.context = context;
		this.e = e;
	}

	/**
	 * With showDialog false, run() only logs the trace.
	 */
	public ExceptionHandler(Context context, Exception e, boolean showDialog) {
		this(context, e);
		this.showDialog = showDialog;
	}

	@Override
	public void run() {
		if (!showDialog) {
			Log.e(this.context.getClass().getName(), ExceptionHandler.getStackTrace(e));
			return;
		}
		AlertDialog alertDialog = UIUtil.getAlertDialog(this.context,
				this.context.getString(R.string.error), e.getMessage());
		Class exceptionClass = e.getClass();
		// The check uses ==, so it matches exact classes only and a subclass of either exception
		// gets the general message. In every case the e.getMessage() text passed to the builder is
		// replaced by one of the three messages.
		if (exceptionClass == HttpHostConnectException.class) {
			alertDialog
					.setMessage("Unable to connect to the server. Please check your internet connection and try again");
		} else if (exceptionClass == ConnectTimeoutException.class) {
			alertDialog.setMessage("Connection time out");
		} else {
			alertDialog.setMessage(this.context
					.getString(R.string.generalErrorMessage));
		}
		alertDialog.show();
		Log.e(this.context.getClass().getName(),
				ExceptionHandler.getStackTrace(e));
	}

	/**
	 * Prints the full trace, including causes, into an in-memory buffer, so it can be logged as
	 * one string.
	 */
	public static String getStackTrace(final Throwable throwable) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

}
