// Stand-in for LoadMoreListView (com.costum.android.widget): a ListView that calls its
// OnLoadMoreListener when scrolled to the end and shows a progress footer until onLoadMoreComplete().
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener onScrollListener;
	private ProgressBar footerProgress;
	private boolean isLoadingMore = false;
	private int lastScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		FrameLayout footer = new FrameLayout(context);
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (onLoadMoreListener == null || isLoadingMore || visibleItemCount == 0
				|| lastScrollState == SCROLL_STATE_IDLE) {
			return;
		}
		// only the footer is left to show: ask for the next page
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			isLoadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lastScrollState = scrollState;
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		footerProgress.setVisibility(View.GONE);
	}
}
