/*
 * A DayPickerView whose constructors pass null attributes or a zero default style to the parent
 * when none is given, and whose getSimpleMonthAdapter returns the parent's mAdapter field.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;

import sg.eldaza.mobile.adapter.DayPickerView;
import sg.eldaza.mobile.adapter.SimpleMonthAdapter;

public class CustomDayPickerView extends DayPickerView {

	public CustomDayPickerView(Context context) {
		super(context, null);
	}
	public CustomDayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	public CustomDayPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public SimpleMonthAdapter getSimpleMonthAdapter(){
		return this.mAdapter;
	}

}
