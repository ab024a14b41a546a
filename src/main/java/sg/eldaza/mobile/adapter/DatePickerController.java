/*
 * Callback contract for reporting a picked day or a date range, and for supplying the latest
 * selectable year.
 */
package sg.eldaza.mobile.adapter;

public interface DatePickerController
{
    void onDayOfMonthSelected(int year, int month, int day);

    void onDateRangeSelected( final SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);

    int getMaxYear();
}
