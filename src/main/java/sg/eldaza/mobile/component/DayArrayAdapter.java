package sg.eldaza.mobile.component;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Wheel of days starting at the given day: item n is n days after it, for a year ahead. Item 0
 * reads "Today".
 */
public class DayArrayAdapter extends NumericWheelAdapter {
	private static final int DAYS_AHEAD = 365;

	private final Calendar firstDay;

	public DayArrayAdapter(Context context, Calendar firstDay) {
		super(context, 0, DAYS_AHEAD);
		this.firstDay = (Calendar) firstDay.clone();
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index == 0) {
			return "Today";
		}
		Calendar day = (Calendar) firstDay.clone();
		day.add(Calendar.DAY_OF_YEAR, index);
		return DateFormat.format("EEE, dd MMM", day);
	}
}
