package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * One row per month, from the current month to December of the controller's maximum year. Each
 * row is a month grid; days before today cannot be picked. A tapped day is reported to the
 * controller, then builds a range: the first tap sets the first day, the second sets the last day
 * (the two are put in order) and reports the range, and a further tap starts a new range. The
 * default range (set by the caller) is shaded lightly, the selected range strongly.
 */
public class SimpleMonthAdapter extends BaseAdapter {
	private static final int COLOR_SELECTED = 0xFF2196F3;
	private static final int COLOR_IN_SELECTED_RANGE = 0x552196F3;
	private static final int COLOR_IN_DEFAULT_RANGE = 0x33FF9800;

	private final Context context;
	private final DatePickerController controller;
	private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<CalendarDay>();
	private final Calendar today = Calendar.getInstance();

	public SimpleMonthAdapter(Context context, DatePickerController controller) {
		this.context = context;
		this.controller = controller;
	}

	public SelectedDays<CalendarDay> getSelectedDays() {
		return selectedDays;
	}

	@Override
	public int getCount() {
		int months = (controller.getMaxYear() - today.get(Calendar.YEAR)) * 12 + 12 - today.get(Calendar.MONTH);
		return Math.max(months, 0);
	}

	@Override
	public Object getItem(int position) {
		return new CalendarDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + position, 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout monthView = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
		monthView.removeAllViews();
		monthView.setOrientation(LinearLayout.VERTICAL);

		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + position, 1);

		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setText(DateFormat.format("MMMM yyyy", month));
		monthView.addView(title);

		// Header of weekday initials, starting on the locale's first day of the week.
		LinearLayout week = addWeek(monthView);
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			addCell(week, weekdays[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1].substring(0, 1));
		}

		int leadingBlanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int cell = 0; cell < leadingBlanks + days; cell++) {
			if (cell % 7 == 0) {
				week = addWeek(monthView);
			}
			if (cell < leadingBlanks) {
				addCell(week, "");
				continue;
			}
			final CalendarDay day = new CalendarDay(month.get(Calendar.YEAR), month.get(Calendar.MONTH), cell - leadingBlanks + 1);
			TextView dayView = addCell(week, String.valueOf(day.day));
			if (key(day) < key(new CalendarDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)))) {
				dayView.setTextColor(Color.LTGRAY);
				continue;
			}
			styleDay(dayView, day);
			dayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDayTapped(day);
				}
			});
		}
		// Pads the last week so its cells line up with the columns above.
		while (week.getChildCount() < 7) {
			addCell(week, "");
		}
		return monthView;
	}

	private LinearLayout addWeek(LinearLayout monthView) {
		LinearLayout week = new LinearLayout(context);
		monthView.addView(week);
		return week;
	}

	private TextView addCell(LinearLayout week, String text) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		cell.setText(text);
		week.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	private void styleDay(TextView dayView, CalendarDay day) {
		CalendarDay first = selectedDays.getFirst();
		CalendarDay last = selectedDays.getLast();
		if ((first != null && key(first) == key(day)) || (last != null && key(last) == key(day))) {
			dayView.setBackgroundColor(COLOR_SELECTED);
			dayView.setTextColor(Color.WHITE);
		} else if (isWithin(day, first, last)) {
			dayView.setBackgroundColor(COLOR_IN_SELECTED_RANGE);
		} else if (isWithin(day, selectedDays.getDefaultFirst(), selectedDays.getDefaultLast())) {
			dayView.setBackgroundColor(COLOR_IN_DEFAULT_RANGE);
		}
	}

	private static boolean isWithin(CalendarDay day, CalendarDay from, CalendarDay to) {
		return from != null && to != null && key(from) <= key(day) && key(day) <= key(to);
	}

	private static int key(CalendarDay day) {
		return day.year * 10000 + day.month * 100 + day.day;
	}

	private void onDayTapped(CalendarDay day) {
		controller.onDayOfMonthSelected(day.year, day.month, day.day);
		if (selectedDays.getFirst() != null && selectedDays.getLast() == null) {
			if (key(day) < key(selectedDays.getFirst())) {
				selectedDays.setLast(selectedDays.getFirst());
				selectedDays.setFirst(day);
			} else {
				selectedDays.setLast(day);
			}
			controller.onDateRangeSelected(selectedDays);
		} else {
			selectedDays.setFirst(day);
			selectedDays.setLast(null);
		}
		notifyDataSetChanged();
	}

	/**
	 * A calendar day; month is zero-based as in Calendar (January is 0).
	 */
	public static class CalendarDay {
		int year;
		int month;
		int day;

		public CalendarDay(int year, int month, int day) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, month, day);
			// Normalised, so a month past 11 rolls into the next year.
			this.year = calendar.get(Calendar.YEAR);
			this.month = calendar.get(Calendar.MONTH);
			this.day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		public Date getDate() {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, month, day);
			return calendar.getTime();
		}

		@Override
		public String toString() {
			return year + "-" + (month + 1) + "-" + day;
		}
	}

	/**
	 * The picked range (first and last) and a default range shown behind it.
	 */
	public static class SelectedDays<K> {
		private K first;
		private K last;
		private K defaultFirst;
		private K defaultLast;

		public K getFirst() {
			return first;
		}

		public void setFirst(K first) {
			this.first = first;
		}

		public K getLast() {
			return last;
		}

		public void setLast(K last) {
			this.last = last;
		}

		public K getDefaultFirst() {
			return defaultFirst;
		}

		public void setDefaultFirst(K defaultFirst) {
			this.defaultFirst = defaultFirst;
		}

		public K getDefaultLast() {
			return defaultLast;
		}

		public void setDefaultLast(K defaultLast) {
			this.defaultLast = defaultLast;
		}
	}
}
