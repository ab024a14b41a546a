package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Scrolls its one child both across and down by dragging, within the child's size. Every change of
 * scroll position is reported to the delegate, so other views can follow it.
 */
public class CustomScrollView extends FrameLayout {

	public interface CustomScrollViewDelegate {
		void scrollPositionChanged(int x, int y, CustomScrollView scrollView);
	}

	public CustomScrollViewDelegate delegate;

	private final int touchSlop;
	private float lastX, lastY;

	public CustomScrollView(Context context) {
		this(context, null);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The child is measured without limits in either direction, so it keeps its full size.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	/**
	 * Taps go to the child; the touch is taken over once it moves farther than the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			return Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		int maxX = Math.max(0, child.getWidth() - getWidth());
		int maxY = Math.max(0, child.getHeight() - getHeight());
		super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (delegate != null) {
			delegate.scrollPositionChanged(x, y, this);
		}
	}
}
