/*
 * Holds two reflective comparators. Each reads one named public property from both objects through
 * StringUtil and orders them by its Comparable value. The two differ only in where null values
 * land. Both take a property name and an ascending flag. The flag inverts only the comparison of
 * two non-null values, so nulls stay at the same end in either direction.
 */
package sg.eldaza.mobile.comparator;

import java.util.Comparator;

import sg.eldaza.mobile.common.StringUtil;

public class ComparatorCustom {

    /**
     * Places objects whose property is null after every object with a value, whether ascending or
     * descending.
     */
    public static class ComparatorNullBottom implements Comparator {
        private boolean isAsending;
        private String attributeName;

        public ComparatorNullBottom(String attributeName, boolean isAsending) {
            super();
            this.attributeName = attributeName;
            this.isAsending = isAsending;
        }

        @Override
        public int compare(Object lhsObject, Object rhsObject) {
            // Both values are cast to the raw Comparable, so the two objects must yield mutually
            // comparable types; otherwise compareTo can throw ClassCastException.
            Comparable value1 = (Comparable) StringUtil.getValueByPublicPropertyName(lhsObject, attributeName);
            Comparable value2 = (Comparable) StringUtil.getValueByPublicPropertyName(rhsObject, attributeName);

            if (value1 == null) {
                if (value2 == null) {
                    return 0;
                }
                return 1;
            }

            if (value2 == null) {
                return -1;
            }

            // Negating the result gives descending order, for example 5 vs 3 gives a negative
            // result when descending, placing 5 first.
            return isAsending ? value1.compareTo(value2) : -value1.compareTo(value2);
        }
    }

    /**
     * Mirrors ComparatorNullBottom, except that null property values sort before every non-null
     * one.
     */
    public static class ComparatorNullTop implements Comparator {
        private boolean isAsending;
        private String attributeName;

        public ComparatorNullTop(String attributeName, boolean isAsending) {
            super();
            this.attributeName = attributeName;
            this.isAsending = isAsending;
        }

        @Override
        public int compare(Object lhsObject, Object rhsObject) {
            Comparable value1 = (Comparable) StringUtil.getValueByPublicPropertyName(lhsObject, attributeName);
            Comparable value2 = (Comparable) StringUtil.getValueByPublicPropertyName(rhsObject, attributeName);

            if (value1 == null) {
                if (value2 == null) {
                    return 0;
                }
                return -1;
            }

            if (value2 == null) {
                return 1;
            }

            return isAsending ? value1.compareTo(value2) : -value1.compareTo(value2);
        }
    }
}
