/*
 * Orders home listings by posting date, parsed from dd-MMM-yyyy text. Exclusive and circle
 * listings are given far-future placeholder dates, so they cluster at one end of the list. Dates
 * that fail to convert sort last in either direction.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.domain.HomeListingPO;

public class ListingPOSortByDateComparator implements Comparator<HomeListingPO> {
    private boolean sortDesc;

    public ListingPOSortByDateComparator(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    @Override
    public int compare(final HomeListingPO homeListingPO1, final HomeListingPO homeListingPO2) {

        // For exclusive or circle listings the real posting date is ignored. For example, with
        // sortDesc true an exclusive listing (31-DEC-2999) sorts before a unique circle listing
        // (31-DEC-2899), which sorts before other circle listings (31-DEC-2099) and before all
        // normally dated ones.
        Date date1 = CommonUtil.convertStringToDate(
                homeListingPO1.listingIsExclusiveOrCircleListing() ? getFutureDate(homeListingPO1) : homeListingPO1.getDatePosted(), "dd-MMM-yyyy");
        Date date2 = CommonUtil.convertStringToDate(
                homeListingPO2.listingIsExclusiveOrCircleListing() ? getFutureDate(homeListingPO2) : homeListingPO2.getDatePosted(), "dd-MMM-yyyy");

        // A null from the conversion places that listing after every dated one; two nulls tie.
        if (date1 == null) {
            return date2 == null ? 0 : 1;
        }

        if (date2 == null) {
            return -1;
        }

        if (sortDesc) {
            return date2.compareTo(date1);
        }
        return date1.compareTo(date2);
    }

    /**
     * The order of the checks matters: a listing that is both exclusive and a unique circle
     * listing gets the exclusive date.
     */
    private String getFutureDate(HomeListingPO homeListingPO) {
        if (homeListingPO.listingIsExclusive()) {
            return "31-DEC-2999";
        }
        if (homeListingPO.listingIsUniqueCircleListing()) {
            return "31-DEC-2899";
        }
        return "31-DEC-2099";
    }
}
