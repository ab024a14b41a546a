/*
 * Collection helpers that accept null: an emptiness check, and a join that returns an empty string
 * for a null list.
 */
package sg.eldaza.mobile.common;

import java.util.Collection;

public class ListUtil {

	public static boolean isNullOrEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * The items' text joined with the separator, e.g. [1, 2] and "," give "1,2".
	 */
	public static String toString(Collection<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object item : list) {
				// Tests the built text, not the item index, so a leading item with empty text gets
				// no separator: ["", "a"] with "," gives "a".
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}
}
