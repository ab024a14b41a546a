/*
 * Orders home listings by floor size. The comparator pulls the first numeric token out of each
 * size string, normalises it through CommonUtil and compares the results as doubles. Sizes with no
 * usable number sort last in either direction.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ListingPOSortBySizeComparator implements Comparator<HomeListingPO> {
    private boolean sortDesc;

    public ListingPOSortBySizeComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final HomeListingPO homeListingPO1, final HomeListingPO homeListingPO2) {
        String str1 = "";
        String str2 = "";
        // Splits on a space or the letters sq, so "850 sqft" yields "850" and "ft". The first part
        // accepted by isDouble is converted; later numbers in the same string are ignored.
        String[] sizeArray = homeListingPO1.getSize().split(" |sq");
        for (String part : sizeArray) {
            if (CommonUtil.isDouble(part)) {
                str1 = CommonUtil.convertSizeStringToIntegerString(part);
                break;
            }
        }

        sizeArray = homeListingPO2.getSize().split(" |sq");
        for (String part : sizeArray) {
            if (CommonUtil.isDouble(part)) {
                str2 = CommonUtil.convertSizeStringToIntegerString(part);
                break;
            }
        }

        // If no part passed isDouble, str1 stays as initialised and goes through the same numeric
        // check, placing it after any numeric size.
        if (!CommonUtil.isDouble(str1)) {
            return CommonUtil.isDouble(str2) ? 1 : 0;
        }

        if (!CommonUtil.isDouble(str2)) {
            return -1;
        }

        double num1 = Double.parseDouble(str1);
        double num2 = Double.parseDouble(str2);

        // For example, 850 vs 1100 returns -1 ascending and 1 descending.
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
