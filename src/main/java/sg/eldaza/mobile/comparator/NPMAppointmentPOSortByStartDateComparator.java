/*
 * Orders new-project appointments by start date-time, parsed by DateUtil with the pattern "dd MMM
 * yyyy HH:mm". Null dates sort after parsed ones in either direction.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;

public class NPMAppointmentPOSortByStartDateComparator implements Comparator<NewProjectAppointmentPO> {
    private boolean sortDesc;

    public NPMAppointmentPOSortByStartDateComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final NewProjectAppointmentPO appointment1, final NewProjectAppointmentPO appointment2) {
        Date date1 = DateUtil.convert(appointment1.getDateStart(), "dd MMM yyyy HH:mm");
        Date date2 = DateUtil.convert(appointment2.getDateStart(), "dd MMM yyyy HH:mm");

        // The left date is checked first, so a null left date returns 1 even when the right date
        // is also null.
        if (date1 == null) {
            return 1;
        }

        if (date2 == null) {
            return -1;
        }

        // Swapping the operands gives the latest start first when sortDesc is true.
        if (sortDesc) {
            return date2.compareTo(date1);
        }
        return date1.compareTo(date2);
    }
}
