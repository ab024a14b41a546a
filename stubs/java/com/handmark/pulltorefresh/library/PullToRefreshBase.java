// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical layout holding
// a refreshable view under a header; pulling the view down from its top calls the OnRefreshListener
// and shows the header until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, nothing slides while the user pulls: the view stays put, and the header, one
 * TextView, appears only once a refresh starts, when a downward pull of more than four touch slops
 * is released. onRefreshComplete hides it at once, with no animation back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> onRefreshListener;
	private CharSequence refreshingLabel = "Loading...";
	private boolean refreshing = false;
	private boolean pulling = false;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so a pull may start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLoadingDrawable(Drawable drawable) {
				header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				refreshingLabel = label;
				if (refreshing) {
					header.setText(label);
				}
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && isReadyForPullStart() && ev.getY() - downY > touchSlop) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
			if (action == MotionEvent.ACTION_UP && ev.getY() - downY > 4 * touchSlop) {
				refreshing = true;
				header.setText(refreshingLabel);
				header.setVisibility(View.VISIBLE);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			}
		}
		return true;
	}
}
