/*
 * Groups comparators for ListingPO that order by date-time or by asking price. In both, a listing
 * with no usable value sorts after every listing that has one, regardless of the direction flag.
 * Prices are parsed by a shared helper that also maps zero to no value.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ListingPO;

public class ListingPoComparators {

    /**
     * The isDatePosted flag picks the actual posting date; otherwise the creation date is used.
     * The isOldToNew flag sets ascending order.
     */
    public static class DateComparator implements Comparator<ListingPO> {
        private boolean isOldToNew;
        private boolean isDatePosted;

        public DateComparator(boolean isOldToNew, boolean isDatePosted) {
            this.isOldToNew = isOldToNew;
            this.isDatePosted = isDatePosted;
        }

        @Override
        public int compare(final ListingPO listing1, final ListingPO listing2) {
            String str1 = isDatePosted ? listing1.getActualDatePosted() : listing1.getDateCreate();
            String str2 = isDatePosted ? listing2.getActualDatePosted() : listing2.getDateCreate();

            if (!StringUtil.isNullOrEmpty(str1)) {
                // Appends the posting time, or midnight when it is empty, to fit the dd-MMM-yyyy
                // HH:mm:ss pattern. The posting time is used even when ordering by creation date.
                str1 = StringUtil.isNullOrEmpty(listing1.getTimePosted()) ? str1 + " 00:00:00" : str1 + " " + listing1.getTimePosted();
            }
            if (!StringUtil.isNullOrEmpty(str2)) {
                str2 = StringUtil.isNullOrEmpty(listing2.getTimePosted()) ? str2 + " 00:00:00" : str2 + " " + listing2.getTimePosted();
            }

            // Empty strings skip conversion and become null, which sorts last.
            Date date1 = StringUtil.isNullOrEmpty(str1) ? null : DateUtil.convert(str1, "dd-MMM-yyyy HH:mm:ss");
            Date date2 = StringUtil.isNullOrEmpty(str2) ? null : DateUtil.convert(str2, "dd-MMM-yyyy HH:mm:ss");

            if (date1 != null) {
                if (date2 == null) {
                    return -1;
                }
                // Multiplying by -1 reverses the order for new-to-old; a missing date on either
                // side is handled before this line, so it keeps its place at the end.
                return date1.compareTo(date2) * (isOldToNew == false ? -1 : 1);
            } else if (date2 != null) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Orders by asking price. Listings without a usable price go last, and isLowToHigh sets
     * ascending order.
     */
    public static class PriceComparator implements Comparator<ListingPO> {
        private boolean isLowToHigh;

        public PriceComparator(boolean isLowToHigh) {
            this.isLowToHigh = isLowToHigh;
        }

        @Override
        public int compare(final ListingPO listing1, final ListingPO listing2) {
            String str1 = listing1.getAskingPrice();
            String str2 = listing2.getAskingPrice();

            Double price1 = extractPrice(str1);
            Double price2 = extractPrice(str2);

            if (price1 != null) {
                if (price2 == null) {
                    return -1;
                }
                return price1.compareTo(price2) * (isLowToHigh == false ? -1 : 1);
            } else if (price2 != null) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Returns null unless the text contains at least two consecutive digits or commas. A parsed
     * value of exactly zero is also returned as null, so such listings sort with the unpriced
     * ones.
     */
    private static Double extractPrice(final String priceStr) {
        Double result = null;
        if (!StringUtil.isNullOrEmpty(priceStr) && priceStr.matches(".*[0-9,]{2,}.*")) {
            result = StringUtil.parseSimpleMoneyString(priceStr);
            if (result != null && result == 0)
                result = null;
        }
        return result;
    }
}
