package sg.eldaza.mobile.view;

import android.content.Context;
import android.util.AttributeSet;

import sg.eldaza.mobile.component.CustomViewPager;

/**
 * A pager whose swiping can be switched off; setCurrentItem still changes pages. The switch is
 * CustomViewPager's.
 */
public class MyViewPager extends CustomViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
