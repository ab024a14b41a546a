/*
 * Orders home listings by asking price. CommonUtil normalises the price text into an integer
 * string, which is then parsed and compared as a double. Prices that fail CommonUtil.isDouble go
 * to the end in either direction and tie with each other.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ListingPOSortByPriceComparator implements Comparator<HomeListingPO> {
    private boolean sortDesc;

    public ListingPOSortByPriceComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final HomeListingPO homeListingPO1, final HomeListingPO homeListingPO2) {
        String str1 = CommonUtil.convertPriceStringToIntegerString(homeListingPO1.getAskingPrice());
        String str2 = CommonUtil.convertPriceStringToIntegerString(homeListingPO2.getAskingPrice());

        // Checking isDouble first ensures that Double.parseDouble below only ever receives strings
        // already accepted as numbers.
        if (!CommonUtil.isDouble(str1)) {
            return CommonUtil.isDouble(str2) ? 1 : 0;
        }

        if (!CommonUtil.isDouble(str2)) {
            return -1;
        }

        double num1 = Double.parseDouble(str1);
        double num2 = Double.parseDouble(str2);

        // For example, 500000 vs 750000 returns -1 ascending and 1 descending; equal prices return
        // 0.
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
