/*
 * Static helpers that build dialogs and small views and tear down view trees. The creators return
 * the dialog or view without showing or attaching it, so the caller must call show() or add it to
 * a layout. ExceptionHandler uses getAlertDialog and then replaces its message. unbindDrawables
 * walks a view tree recursively so that background drawables and child views can be released.
 */
package sg.com.evnefen.xvaluewidget.infra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import sg.com.evnefen.xvaluewidget.R;

/**
 * This class is for providing common UI component.
 */
public class UIUtil {
	public static ProgressDialog getProgressDialog(Context context, String title, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the back key cannot close it and the owning code must dismiss it.
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	public static TextView createTransparentSpace(Context context) {
		TextView transparentSpace = new TextView(context);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This overrides the WRAP_CONTENT height given to the constructor, giving a fixed 2-pixel
		// strip across the parent's width.
		layoutParam.height = 2;
		transparentSpace.setLayoutParams(layoutParam);
		transparentSpace.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		return transparentSpace;
	}

	public static AlertDialog getAlertDialog(Context context, String title, String message) {
		AlertDialog alertDialog = null;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setTitle(title)
				.setCancelable(true)
				.setNeutralButton("OK", null);
		alertDialog = alertBuilder.create();

		return alertDialog;
	}

	/**
	 * Creates a dialog whose OK button finishes the activity; the context must
	 * be an Activity.
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @return the dialog
	 */
	public static AlertDialog getAlertDialogAndClose(final Context context, String title, String message) {
		return getAlertDialogAndClose(context, title, message, null);
	}

	public static AlertDialog getAlertDialogAndClose(final Context context, String title, String message, Boolean cancelable) {
		AlertDialog alertDialog = null;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setTitle(title)
				.setCancelable(true)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						((Activity) context).finish();
					}
				});
		alertDialog = alertBuilder.create();
		if (cancelable != null) {
			alertDialog.setCancelable(cancelable);
			// Also controls closing on an outside touch. Passing false leaves OK as the only way
			// out, which always finishes the activity.
			alertDialog.setCanceledOnTouchOutside(cancelable);
		}

		return alertDialog;
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * Detaches background drawable callbacks and recursively removes child
	 * views, skipping adapter views.
	 * 
	 * @param view
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException,
		// so its children are neither visited nor removed.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Children are processed before removeAllViews, so every descendant's background
			// callback is cleared while the view is still reachable.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
