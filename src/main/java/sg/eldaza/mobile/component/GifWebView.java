/*
 * A WebView whose attribute-set and path constructors paint the platinum color as background; the
 * path constructor also loads the given URL immediately.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import sg.eldaza.mobile.activity.R;

public class GifWebView extends WebView {

	/**
	 * Assigned only by the two-argument constructor and null after the others.
	 */
	Context mContext;

	public GifWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setBackgroundColor(getResources().getColor(R.color.platinum));
	}

	public GifWebView(Context context, String path) {
		super(context);
		setBackgroundColor(getResources().getColor(R.color.platinum));
		loadUrl(path);
	}

	public GifWebView(Context context) {
		super(context);
	}

}
