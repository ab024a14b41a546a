/*
 * Builds and shows the app's common UI pieces: progress and alert dialogs, toasts, an inflated
 * divider, title and name/value rows, and rounded background shapes. It also changes existing
 * views by animating a view's height open or shut, putting colour filters on drawables, hiding the
 * keyboard, and resizing or tearing down view trees recursively. Every method is static and there
 * are no fields, so calls share no state and can come in any order. Short overloads fill in
 * defaults and hand off to a fuller variant. Some dialog helpers cast the given Context to
 * Activity, so they need an Activity context.
 */
package sg.eldaza.mobile.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.dialog.HelpDialog;

public class UIUtil {

    /**
     * Uses no title, the pleaseWait string as the message, and a dialog the user cannot cancel.
     */
    public static ProgressDialog getProgressDialog(final Context context) {
        return getProgressDialog(context, null, context.getString(R.string.pleaseWait), false);
    }

    public static ProgressDialog getProgressDialog(final Context context, final String title, final String msg) {
        return getProgressDialog(context, title, msg, false);
    }

    /**
     * Returns the dialog without showing it, so the caller must call show() and later dismiss().
     * With cancellable false, the back key does not close it. Touches outside never close it,
     * whatever the flag says.
     */
    public static ProgressDialog getProgressDialog(final Context context, final String title,
            final String msg, final boolean cancellable) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setTitle(title);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(cancellable);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * A plain AlertDialog used as a busy indicator. It cannot be cancelled, so only code can
     * dismiss it.
     */
    public static AlertDialog getProgressAlertDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.label_processing_please_wait);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Returns a full-width, 2 px tall view with a transparent background, used as a thin gap
     * between rows in a LinearLayout.
     */
    public static TextView createTransparentSpace(final Context context) {
        final TextView textView = new TextView(context);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                           LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.height = 2;
        textView.setLayoutParams(lp);
        textView.setBackgroundColor(context.getResources().getColor(com.android.widget.R.color.transparent));
        return textView;
    }

    /**
     * The OK button has a null listener, so it only dismisses the dialog. Back and outside touches
     * also dismiss it, because cancellable is true.
     */
    public static AlertDialog getAlertDialog(final Context context,
                                             final String title,
                                             final String msg) {
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(true)
                .setNeutralButton(context.getString(R.string.ok), null)
                .create();
    }

    public static AlertDialog getAlertDialogWithoutTitle(final Context context,
                                                         final String msg) {
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(msg)
                .setCancelable(true)
                .setNeutralButton(context.getString(R.string.ok), null)
                .create();
    }

    /**
     * Both listeners may be null, and a null listener just dismisses the dialog. No cancellable
     * flag is set, so the builder's default applies.
     */
    public static AlertDialog getAlertDialog(final Context context,
                                             final String title,
                                             final String msg,
                                             final String positiveButtonText,
                                             final DialogInterface.OnClickListener positiveListener,
                                             final String negativeButtonText,
                                             final DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveButtonText, positiveListener)
                .setNegativeButton(negativeButtonText, negativeListener)
                .create();
    }

    public static AlertDialog getAlertDialogAndClose(final Context context,
                                                     final String title,
                                                     final String msg) {
        return getAlertDialogAndClose(context, title, msg, null);
    }

    /**
     * Tapping OK finishes the hosting Activity, so context must be an Activity or the cast fails
     * when the button is pressed. Cancelling with back or an outside touch only dismisses the
     * dialog and does not finish anything.
     */
    public static AlertDialog getAlertDialogAndClose(final Context context,
                                                     final String title,
                                                     final String msg,
                                                     final Boolean cancellable) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(true)
                .setNeutralButton(context.getString(R.string.ok),
                                  new DialogInterface.OnClickListener() {

                                      @Override
                                      public void onClick(final DialogInterface dialog, final int which) {
                                          ((Activity) context).finish();
                                      }
                                  })
                .create();

        // Null keeps the builder's cancellable setting of true. A non-null value sets both
        // back-key cancelling and outside-touch cancelling, so false forces the user to press OK
        // and finish the screen.
        if (cancellable != null) {
            alertDialog.setCancelable(cancellable);
            alertDialog.setCanceledOnTouchOutside(cancellable);
        }

        return alertDialog;
    }

    public static AlertDialog getAlertDialogAndBackToMainActivity(final Context context,
                                                                  final String title,
                                                                  final String msg) {
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(msg)
                .setTitle(title)
                .setCancelable(true)
                .setNeutralButton(context.getString(R.string.ok),
                                  new DialogInterface.OnClickListener() {

                                      // Starts MainActivity with no intent flags and does not
                                      // finish the current Activity, so the current screen stays
                                      // on the back stack under it.
                                      @Override
                                      public void onClick(final DialogInterface dialog, final int which) {
                                          final Intent intent = new Intent(context, MainActivity.class);
                                          ((Activity) context).startActivity(intent);
                                      }
                                  })
                .create();
    }

    public static AlertDialog.Builder getAlertDialogBuilder(final Context context) {
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme);
    }

    /**
     * Inflates with attachToRoot false. The parent only supplies layout params, and the caller
     * must add the divider to a container itself.
     */
    public static View getDivider(final Context context, final ViewGroup parent) {
        return ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.white_divider,
                                                                                                    parent,
                                                                                                    false);
    }

    public static AlertDialog getAlertDialogForNoLocationProviderEnabled(final Context context) {
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(R.string.noLocatinProvider)
                .setTitle(context.getString(R.string.error))
                .setPositiveButton(context.getString(R.string.goToEnable),
                                   new DialogInterface.OnClickListener() {
                                       // Opens the system location-source settings screen so the
                                       // user can turn on a provider. The Cancel button has a null
                                       // listener and just dismisses.
                                       @Override
                                       public void onClick(final DialogInterface dialog, final int id) {
                                           final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                           context.startActivity(intent);
                                       }
                                   })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public static View getSectionTitleRow(final Context context,
                                          final String title,
                                          final ViewGroup parent,
                                          final Integer layoutId) {
        // A null or 0 layoutId falls back to the default section layout. Any custom layout must
        // contain a TextView with id textView_row, or the setText call below fails on a null view.
        final Integer newLayoutId = (layoutId == null || layoutId == 0) ? R.layout.simplesectiontitle : layoutId;

        final View view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(newLayoutId,
                                                                                                               parent,
                                                                                                               false);
        ((TextView) view.findViewById(R.id.textView_row)).setText(title);
        return view;

    }

    /**
     * Same fallback rule as getSectionTitleRow. A custom layout must provide both textView_name
     * and textView_value.
     */
    public static View getNameValueRow(final Context context,
                                       final String name,
                                       final String value,
                                       final ViewGroup parent,
                                       final Integer layoutId) {
        final Integer newLayoutId = (layoutId == null || layoutId == 0) ? R.layout.simplenamevaluerow : layoutId;

        final View view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(newLayoutId,
                                                                                                               parent,
                                                                                                               false);
        ((TextView) view.findViewById(R.id.textView_name)).setText(name);
        ((TextView) view.findViewById(R.id.textView_value)).setText(value);
        return view;

    }

    public static void expand(final View view) {
        expand(view, null);
    }

    /**
     * Grows the view from height 0 to its measured height over 300 ms and leaves it VISIBLE. The
     * optional listener gets the animation's start and end callbacks.
     */
    public static void expand(final View v,
                              final Animation.AnimationListener listener) {
        // The view is measured first because the animation needs the final height before the
        // height is forced to 0.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        // The height is set to 0 before the view is made visible, so it does not show at full size
        // for a frame. This also wipes any height left behind by an earlier collapse.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime,
                    final Transformation t) {
                // The height grows in step with time. For a target of 200 px at interpolatedTime
                // 0.25, the height is 50 px. On the last frame it switches to WRAP_CONTENT, so
                // later changes to the content can still resize the view.
                v.getLayoutParams().height = (interpolatedTime == 1)
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            // Returning true tells the framework the animation changes the view's bounds, so
            // layout is redone on each frame.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(listener);
        animation.setDuration(300);
        v.startAnimation(animation);
    }

    public static void collapse(final View view) {
        collapse(view, null);
    }

    /**
     * Shrinks the view from its last measured height to 0 over 300 ms, then hides it with GONE.
     * The view must already have been measured and laid out, or initialHeight is 0 and nothing
     * visibly shrinks.
     */
    public static void collapse(final View v,
                                final Animation.AnimationListener listener) {
        final int initialHeight = v.getMeasuredHeight();

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime,
                    final Transformation t) {
                // On the last frame the view goes GONE and its height is left as it was. The next
                // expand resets the height to 0 anyway.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly. For 200 px at interpolatedTime 0.5, the height is 200 -
                    // 100 = 100 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(listener);

        animation.setDuration(300);
        v.startAnimation(animation);
    }

    /**
     * Uses ColorMatrix.setSaturation: 0 renders the drawable in grayscale, 1 leaves its colours as
     * they are, and larger values oversaturate. The filter replaces any colour filter already on
     * the drawable.
     */
    public static void changeSaturation(final Drawable d,
                                        final float sat) {
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(sat);
        d.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Adds the same offset to the red, green and blue channels and leaves alpha alone. For
     * example, brightness 40 turns a red value of 100 into 140. ColorMatrix clamps results to
     * 0–255, so negative values darken and 255 turns any pixel white.
     */
    public static void changeBrightness(final Drawable d,
                                        final int brightness) {
        final ColorMatrix matrix = new ColorMatrix();

        matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

        d.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Does nothing if either argument is null. It uses the view's window token, so the view must
     * be attached to a window for the keyboard to close.
     */
    public static void removeKeyboard(final Context context,
                                      final View view) {
        if (context != null && view != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showHelpDialog(final Context context,
                                      final String title,
                                      final String msg) {
        final HelpDialog dialog = new HelpDialog(context);
        dialog.setTitle(title);
        dialog.setMsg(msg);
        dialog.show();
    }

    /**
     * Multiplies dp by the display density. With density 2.0, 16 dp gives 32 px. The result is not
     * rounded, so callers cast or round it as needed.
     */
    public static float getPxFromDp(final Context context,
                                    final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dpValue * scale);
    }

    /**
     * Walks the view tree depth-first and detaches background drawable callbacks, so the drawables
     * no longer point back to their views, then empties each container. A null view is ignored.
     */
    public static void unbindDrawables(final View view) {
        if (view == null) {
            return;
        }

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView subclasses are skipped because their removeAllViews throws
        // UnsupportedOperationException. Their children are managed by their adapter.
        if (view instanceof ViewGroup &&
                !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * A null activity is ignored. If nothing has focus, getCurrentFocus returns null and
     * removeKeyboard skips the call.
     */
    public static void hideKeyboard(final Activity activity) {
        if (activity != null) {
            UIUtil.removeKeyboard(activity, activity.getCurrentFocus());
        }
    }

    /**
     * The activity must not be null. Unlike hideKeyboard, this also clears focus, so the field
     * loses its cursor along with the keyboard.
     */
    public static void hideKeyboardAndFocus(final Activity activity) {
        final View viewFocused = activity.getCurrentFocus();

        if (viewFocused != null) {
            UIUtil.removeKeyboard(activity, viewFocused);
            viewFocused.clearFocus();
        }
    }

    /**
     * Shows a short toast centred on the screen with no offset.
     */
    public static void showToast(final Context context,
                                 final String msg) {
        showToast(context, msg, Gravity.CENTER);
    }

    public static void showToast(final Context context,
                                 final String msg,
                                 final int gravity) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Converts the screen width to dp and divides it by the expected width. For 1080 px at density
     * 3, the width is 360 dp, so an expectedWidth of 320 gives 1.125. The result is meant as the
     * sizeRatio for adjustViewSize.
     */
    public static float getWidthRatio(final Activity activity,
                                      final float expectedWidth) {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        final float density = activity.getResources().getDisplayMetrics().density;
        final float dpWidth = outMetrics.widthPixels / density;
        return dpWidth / expectedWidth;
    }

    /**
     * Tapping OK finishes the given activity. Cancelling with back only dismisses the dialog,
     * because no cancel listener is set.
     */
    public static void showNoResultAndFinishAlertDialog(final Activity activity) {
        UIUtil.getAlertDialogBuilder(activity)
                .setTitle(R.string.info)
                .setMessage(R.string.noResult)
                .setNeutralButton(R.string.ok,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(final DialogInterface dialog, final int which) {
                                          activity.finish();
                                      }
                                  })
                .create()
                .show();
    }

    public static void showNoResultAlertDialog(final Activity activity) {
        UIUtil.getAlertDialogBuilder(activity)
                .setTitle(R.string.info)
                .setMessage(R.string.noResult)
                .setNeutralButton(R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Builds a rectangle with a 6 px corner radius. A null background gives a transparent fill,
     * and a null border gives no stroke; otherwise the border is a 2 px stroke. Both values are
     * ARGB colour ints, not resource ids.
     */
    public static GradientDrawable getShapeDrawable(final Integer backgroundColor, final Integer borderColor) {
        final GradientDrawable greenDrawable = new GradientDrawable();
        greenDrawable.setShape(GradientDrawable.RECTANGLE);
        if (backgroundColor == null) {
            greenDrawable.setColor(Color.TRANSPARENT);
        } else {
            greenDrawable.setColor(backgroundColor);
        }
        greenDrawable.setCornerRadius(6f);
        if (borderColor != null) {
            greenDrawable.setStroke(2, borderColor);
        }
        return greenDrawable;
    }

    /**
     * Scales the layout width and height of every descendant tagged with the string "resize", at
     * any depth. Stored layout params are changed, so the new sizes apply from the next layout
     * pass. Calling it twice applies the ratio twice, e.g. 1.125 becomes about 1.27.
     */
    public static void adjustViewSize(final ViewGroup group, final float sizeRatio) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View v = group.getChildAt(i);

            if (v.getTag() != null && v.getTag().equals("resize")) {
                // The int cast truncates. A 100 px height at ratio 1.125 becomes 112, not 113.
                // Sizes should be fixed pixel values, because the negative MATCH_PARENT and
                // WRAP_CONTENT constants are multiplied too.
                v.getLayoutParams().height =
                        (int) (v.getLayoutParams().height * sizeRatio);
                v.getLayoutParams().width =
                        (int) (v.getLayoutParams().width * sizeRatio);
            }

            if (v instanceof ViewGroup) {
                adjustViewSize((ViewGroup) v, sizeRatio);
            }
        }
    }

    /**
     * Same as showToast, but fixed at the bottom of the screen.
     */
    public static void showToastBottom(final Context context, final String msg) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Should be called on the root view after the layout is in place. Views added to the tree
     * later get no listener.
     */
    public static void hideKeyboardOnTouch(final Activity activity, final View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                // Returning false leaves the touch unconsumed, so clicks and scrolling still work
                // while the keyboard hides.
                public boolean onTouch(View v, MotionEvent event) {
                    UIUtil.hideSoftKeyboard(activity, v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                UIUtil.hideKeyboardOnTouch(activity, innerView);
            }
        }
    }

    /**
     * A null view is ignored. The hide call uses the token of whichever view currently has focus,
     * and falls back to the given view's token only on SDKs below Honeycomb.
     */
    public static void hideSoftKeyboard(final Activity activity, final View view) {
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // On older SDKs the given view's own window token is used, with no flags.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    if (activity.getCurrentFocus() != null) {
                        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it
                        // explicitly, rather than it appearing implicitly for a focused field.
                        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    view.clearFocus();
                }
                view.clearFocus();
            }
        }
    }
}
