/*
 * Reports whether the soft keyboard seems open by comparing the height this layout is measured to
 * with the screen height below the window's visible top, calling the listener on every measure
 * pass before normal measuring. Its context must be an Activity, since onMeasure casts it.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LinearLayoutThatDetectsSoftKeyboard extends RelativeLayout{

    public interface Listener {
        public void onSoftKeyboardShown(boolean isShowing);
    }
    private Listener listener;

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        final Activity activity = (Activity)getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        final int visibleFrameTop = rect.top;
        // E.g. display 1920 and visible top 72: proposed 1848 gives 0 and false, proposed 1000
        // gives 848 and true.
        int heightDiff = (activity.getWindowManager().getDefaultDisplay().getHeight() - visibleFrameTop) - proposedheight;

        if (this.listener != null) {
            this.listener.onSoftKeyboardShown(heightDiff > 128);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
