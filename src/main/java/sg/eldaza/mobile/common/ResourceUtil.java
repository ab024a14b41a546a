/*
 * Reads a string-array resource by id and maps between a position and its string.
 */
package sg.eldaza.mobile.common;

import android.content.Context;

/**
 * Resource related utility methods
 *
 */
public class ResourceUtil {
    public static String getSelectedValue(final Context context, int value, int selectedIndex) {
        // selectedIndex must lie within the array, otherwise ArrayIndexOutOfBoundsException is
        // thrown.
        return context.getResources().getStringArray(value)[selectedIndex];
    }

    public static int getSelectedIndex(final Context context, int value, String selected) {
        String[] globalArray = context.getResources().getStringArray(value);
        for (int i = 0; i < globalArray.length; i++) {
            // Returns the first equal entry's index, or -1 when none matches, including when
            // selected is null.
            if (globalArray[i].equals(selected)) {
                return i;
            }
        }
        return -1;
    }

    public static String[] getResourceByName(final Context context, int value) {
        return context.getResources().getStringArray(value);
    }
}
