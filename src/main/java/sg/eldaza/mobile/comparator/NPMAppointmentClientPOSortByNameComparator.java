/*
 * Orders new-project appointments by the client name, compared case-insensitively by upper-casing
 * both names. A null name goes after any present name. Each appointment must have a non-null
 * client, since getClient() is dereferenced directly.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.domain.NewProjectAppointmentPO;

public class NPMAppointmentClientPOSortByNameComparator implements Comparator<NewProjectAppointmentPO> {
    private boolean sortDesc;

    public NPMAppointmentClientPOSortByNameComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(NewProjectAppointmentPO appointment1, NewProjectAppointmentPO appointment2) {
        String str1 = appointment1.getClient().getName();
        String str2 = appointment2.getClient().getName();

        // The left name is checked first, so a null left name returns 1 regardless of the right
        // name.
        if (str1 == null) {
            return 1;
        }

        if (str2 == null) {
            return -1;
        }

        // Descending order swaps the operands rather than negating, so "ALICE" vs "BOB" returns a
        // positive value, placing BOB first.
        if (sortDesc) {
            return str2.toUpperCase().compareTo(str1.toUpperCase());
        }

        return str1.toUpperCase().compareTo(str2.toUpperCase());
    }
}
