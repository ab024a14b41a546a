// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-to-refresh around a
// ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// the layout's id stays with this wrapper
		listView.setId(android.R.id.list);
		// the pull header sits in the list as its first, unselectable row (callers index position - 1)
		listView.addHeaderView(new android.view.View(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
