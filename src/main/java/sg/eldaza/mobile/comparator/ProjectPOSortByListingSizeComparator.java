/*
 * Orders projects by listing count, parsed from the totalListings text as a double. Counts that
 * fail CommonUtil.isDouble sort after numeric ones in either direction.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.ProjectPO;

public class ProjectPOSortByListingSizeComparator implements Comparator<ProjectPO> {
    private boolean sortDesc;

    public ProjectPOSortByListingSizeComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final ProjectPO projectPO1, final ProjectPO projectPO2) {
        String str1 = projectPO1.getTotalListings();
        String str2 = projectPO2.getTotalListings();

        // The left value is checked first, so a non-numeric left count returns 1 even when the
        // right count is also non-numeric.
        if (!CommonUtil.isDouble(str1)) {
            return 1;
        }

        if (!CommonUtil.isDouble(str2)) {
            return -1;
        }

        double num1 = Double.parseDouble(str1);
        double num2 = Double.parseDouble(str2);

        // For example, 12 vs 30 listings returns 1 with sortDesc, placing 30 first; equal counts
        // return 0.
        if (num1 < num2 && sortDesc) {
            return 1;
        }

        if (num1 > num2 && sortDesc) {
            return -1;
        }

        if (num1 < num2 && !sortDesc) {
            return -1;
        }

        if (num1 > num2 && !sortDesc) {
            return 1;
        }
        return 0;
    }
}
