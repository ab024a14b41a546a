/*
 * Orders new-project members by name, compared case-insensitively by upper-casing both names. Null
 * names sort after present names regardless of sortDesc.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.domain.NewProjectMemberPO;

public class NPMMemberPOSortByNameComparator implements Comparator<NewProjectMemberPO> {
    private boolean sortDesc;

    public NPMMemberPOSortByNameComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final NewProjectMemberPO member1, final NewProjectMemberPO member2) {
        String str1 = member1.getName() ;
        String str2 = member2.getName();

        // The left name is checked first, so a null left name returns 1 even against another null.
        if (str1 == null) {
            return 1;
        }

        if (str2 == null) {
            return -1;
        }

        // Descending order swaps the operands, putting Z before A.
        if (sortDesc) {
            return str2.toUpperCase().compareTo(str1.toUpperCase());
        }

        return str1.toUpperCase().compareTo(str2.toUpperCase());
    }
}
