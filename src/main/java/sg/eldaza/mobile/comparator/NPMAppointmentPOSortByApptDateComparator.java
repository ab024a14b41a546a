/*
 * Orders new-project appointments by appointment date-time, parsed by DateUtil with the pattern
 * "dd MMM yyyy HH:mm". Unparsed dates sort last in either direction, and two of them tie.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.domain.NewProjectAppointmentPO;

public class NPMAppointmentPOSortByApptDateComparator implements Comparator<NewProjectAppointmentPO> {
    private boolean sortDesc;

    public NPMAppointmentPOSortByApptDateComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final NewProjectAppointmentPO appointment1, final NewProjectAppointmentPO appointment2) {
        Date date1 = DateUtil.convert(appointment1.getDateAppointment(), "dd MMM yyyy HH:mm");
        Date date2 = DateUtil.convert(appointment2.getDateAppointment(), "dd MMM yyyy HH:mm");

        // A null from DateUtil places that appointment after every dated one, regardless of
        // sortDesc.
        if (date1 == null) {
            return date2 == null ? 0 : 1;
        }

        if (date2 == null) {
            return -1;
        }

        // Swapping the operands gives newest first; for example, 02 Jan vs 01 Jan returns a
        // positive value ascending.
        if (sortDesc) {
            return date2.compareTo(date1);
        }
        return date1.compareTo(date2);
    }
}
