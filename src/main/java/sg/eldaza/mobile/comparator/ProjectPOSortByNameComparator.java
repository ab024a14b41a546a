/*
 * Orders projects by name using case-sensitive String.compareTo, so "Zeta" sorts before "alpha" in
 * ascending order. Null names go after present names in either direction, and two null names tie.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.domain.ProjectPO;

public class ProjectPOSortByNameComparator implements Comparator<ProjectPO> {
    private boolean sortDesc;

    public ProjectPOSortByNameComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final ProjectPO projectPO1, final ProjectPO projectPO2) {
        String str1 = projectPO1.getName();
        String str2 = projectPO2.getName();

        if (str1 == null) {
            return str2 == null ? 0 : 1;
        }

        if (str2 == null) {
            return -1;
        }

        // Swapping the operands gives Z-to-A order when sortDesc is true.
        if (sortDesc) {
            return str2.compareTo(str1);
        }

        return str1.compareTo(str2);
    }
}
