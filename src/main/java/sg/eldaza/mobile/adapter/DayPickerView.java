package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Scrolling list of month grids. Nothing is shown until setController gives it the screen that
 * receives the picks and sets the last year offered.
 */
public class DayPickerView extends ListView {
	protected SimpleMonthAdapter mAdapter;

	public DayPickerView(Context context) {
		super(context);
	}

	public DayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setController(DatePickerController controller) {
		mAdapter = new SimpleMonthAdapter(getContext(), controller);
		setAdapter(mAdapter);
	}

	public SimpleMonthAdapter getSimpleMonthAdapter() {
		return mAdapter;
	}
}
