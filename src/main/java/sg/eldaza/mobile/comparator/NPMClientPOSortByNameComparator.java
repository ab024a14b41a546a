/*
 * Orders new-project clients by name, compared case-insensitively by upper-casing both names. A
 * null name sorts after present names in either direction.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.domain.NewProjectClientPO;

public class NPMClientPOSortByNameComparator implements Comparator<NewProjectClientPO> {
    private boolean sortDesc;

    public NPMClientPOSortByNameComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final NewProjectClientPO client1, final NewProjectClientPO client2) {
        String str1 = client1.getName();
        String str2 = client2.getName();

        // The left side is checked first: a null left name returns 1 whatever the right name is.
        if (str1 == null) {
            return 1;
        }

        if (str2 == null) {
            return -1;
        }

        // For example, "bob" vs "Alice" becomes BOB vs ALICE, which is positive ascending and
        // negative descending.
        if (sortDesc) {
            return str2.toUpperCase().compareTo(str1.toUpperCase());
        }

        return str1.toUpperCase().compareTo(str2.toUpperCase());
    }
}
