/*
 * Groups comparators for mortgage plans. One orders by the average of the year 1 to 3 rates. Two
 * order by lock-in period text and by rate type text. One orders by the bank's short name without
 * regard to case. In the three text comparators, an empty or missing value sorts first in either
 * direction, and the isAToZ flag only inverts the comparison of two present values.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;

public class MortgageComparators {

    /**
     * Ranks plans by the mean of their first three yearly rates; isLowToHigh sets ascending order.
     */
    public static class RateComparator implements Comparator<MortgageRatePo> {
        private boolean isLowToHigh;

        public RateComparator(boolean isLowToHigh) {
            this.isLowToHigh = isLowToHigh;
        }

        @Override
        public int compare(final MortgageRatePo plan1, final MortgageRatePo plan2) {
            int count1 = 0;
            int count2 = 0;
            Double total1 = 0.00;
            Double total2 = 0.00;

            // A null plan1.yearlyRates is treated as having no rates.
            if (plan1.yearlyRates != null) {
                for (YearlyRatePO yearlyRatePO : plan1.yearlyRates) {
                    // Only entries whose year is 1, 2 or 3 and whose rate is non-empty count. For
                    // example, rates 1.5, 1.8 and 2.1 average to 1.8, and a year-4 rate is
                    // ignored. Each counted rate must parse as a double, or NumberFormatException
                    // is thrown.
                    if (!StringUtil.isNullOrEmpty(yearlyRatePO.rate) && ("1".equalsIgnoreCase(yearlyRatePO.year) || "2".equalsIgnoreCase(yearlyRatePO.year) || "3".equalsIgnoreCase(yearlyRatePO.year))) {
                        count1++;
                        total1 += Double.parseDouble(yearlyRatePO.rate);
                    }
                }
            }

            // With no qualifying rates this is 0.0 divided by 0, which is NaN, and
            // Double.compareTo orders NaN above every number.
            Double average1 = total1 / count1;

            if (plan2.yearlyRates != null) {
                for (YearlyRatePO yearlyRatePO : plan2.yearlyRates) {
                    if (!StringUtil.isNullOrEmpty(yearlyRatePO.rate) && ("1".equalsIgnoreCase(yearlyRatePO.year) || "2".equalsIgnoreCase(yearlyRatePO.year) || "3".equalsIgnoreCase(yearlyRatePO.year))) {
                        count2++;
                        total2 += Double.parseDouble(yearlyRatePO.rate);
                    }
                }
            }

            Double average2 = total2 / count2;

            if (average1 != null) {
                if (average2 == null) {
                    return -1;
                }
                // For example, averages 1.8 vs 2.0 give -1 low-to-high and 1 high-to-low.
                return average1.compareTo(average2) * (isLowToHigh == false ? -1 : 1);
            } else if (average2 != null) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Compares lock-in period strings lexicographically and case-sensitively, so "10 years" sorts
     * before "2 years".
     */
    public static class PeriodComparator implements Comparator<MortgageRatePo> {
        private boolean isAToZ;

        public PeriodComparator(boolean isAToZ) {
            this.isAToZ = isAToZ;
        }

        @Override
        public int compare(final MortgageRatePo plan1, final MortgageRatePo plan2) {
            String str1 = plan1.lockInPeriod;
            String str2 = plan2.lockInPeriod;

            if (StringUtil.isNullOrEmpty(str1)) {
                return StringUtil.isNullOrEmpty(str2) ? 0 : -1;
            }

            if (StringUtil.isNullOrEmpty(str2)) {
                return 1;
            }

            // Multiplying by 1 or -1 sets A-to-Z or Z-to-A, applied only after both empty-value
            // checks.
            return str1.compareTo(str2) * (isAToZ == true ? 1 : -1);
        }
    }

    public static class RateTypeComparator implements Comparator<MortgageRatePo> {
        private boolean isAToZ;

        public RateTypeComparator(boolean isAToZ) {
            this.isAToZ = isAToZ;
        }

        @Override
        public int compare(final MortgageRatePo plan1, final MortgageRatePo plan2) {
            String str1 = plan1.rateType;
            String str2 = plan2.rateType;

            if (StringUtil.isNullOrEmpty(str1)) {
                return StringUtil.isNullOrEmpty(str2) ? 0 : -1;
            }

            if (StringUtil.isNullOrEmpty(str2)) {
                return 1;
            }

            return str1.compareTo(str2) * (isAToZ == true ? 1 : -1);
        }
    }

    /**
     * Ranks plans by the bank's short name; a missing bank becomes an empty name and sorts first.
     */
    public static class BankRateComparator implements Comparator<MortgageRatePo> {
        private boolean isAToZ;

        public BankRateComparator(boolean isAToZ) {
            this.isAToZ = isAToZ;
        }

        @Override
        public int compare(final MortgageRatePo plan1, final MortgageRatePo plan2) {
            String str1 = plan1.bankPO != null ? plan1.bankPO.shortName : "";
            String str2 = plan2.bankPO != null ? plan2.bankPO.shortName : "";

            if (StringUtil.isNullOrEmpty(str1)) {
                return StringUtil.isNullOrEmpty(str2) ? 0 : -1;
            }

            if (StringUtil.isNullOrEmpty(str2)) {
                return 1;
            }

            // The comparison ignores case, so "dbs" and "DBS" tie.
            return str1.compareToIgnoreCase(str2) * (isAToZ == true ? 1 : -1);
        }
    }
}
