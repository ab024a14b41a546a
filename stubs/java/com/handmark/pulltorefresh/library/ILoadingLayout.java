// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the look of the
// "refreshing" header.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLoadingDrawable(Drawable drawable);

	void setRefreshingLabel(CharSequence refreshingLabel);
}
