/*
 * Provides area conversion between square feet and square metres and tolerant string-to-number
 * parsing for property figures. It also formats numbers with thousands separators and joins list
 * items. The safe converters return 0 or null instead of throwing; formatIntegerWithComma has no
 * such fallback.
 */
package sg.eldaza.mobile.common;

import java.text.DecimalFormat;
import java.util.List;

public class NumberUtilProperty {
    public final static double CONVERSION_SQM_SQFT = 10.7639104;
    /**
     * Fallback value for safeConvertToInteger and the reference value in isZeroOrNull.
     */
    public final static Integer ZERO_INTEGER = new Integer(0);

    public static Integer convertToSqM(Integer sqFt) {
        long result = Math.round(sqFt.doubleValue() / CONVERSION_SQM_SQFT);
        return new Integer((int) result);
    }

    public static Double convertToSqMDouble(Integer sqFt, int round) {
        double result = sqFt / CONVERSION_SQM_SQFT;
        return roundDouble(result, round);
    }
    
    /**
     * Example: 500.0 with round 1 gives 46.4515, then 464.515, rounded to 465, then 46.5.
     */
    public static Double convertToSqMDouble(Double sqFt, int round) {
        double result = sqFt / CONVERSION_SQM_SQFT;
        return roundDouble(result, round);
    }

    public final static double roundDouble(double val, int digits) {
        long temp = Math.round(val * Math.pow(10, digits));
        return ((double) temp) / Math.pow(10, digits);
    }
    
    public static Integer convertToSqFt(Integer sqM) {
        // Example: 100 square metres is 1076.39, rounded to 1076 square feet.
        long result = Math.round(sqM.doubleValue() * CONVERSION_SQM_SQFT);
        return new Integer((int) result);
    }
    
    public static String formatPriceComma(String num) {
    	try {
    		int convertedNum = Integer.parseInt(num);
        	DecimalFormat formatter = new DecimalFormat("#,##0");
        	return "$" + formatter.format(convertedNum);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }
    
    /**
     * Null or non-integer input returns 0, so an invalid string cannot be told apart from "0".
     */
    public static Integer safeConvertToInteger(String integerString) {
    	if (isInteger(integerString)) {
    		return Integer.parseInt(integerString);
    	}
    	
    	return ZERO_INTEGER;
    }
    
    /**
     * Accepts a leading sign; surrounding spaces make Integer.parseInt fail, so " 5" is false.
     */
    public static boolean isInteger(String inputStr) {
        if (inputStr == null) {
            return false;
        }
        try {
            Integer.parseInt(inputStr);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
    public static String formatDoubleWithComma(double num) {
    	// Always shows two decimals: 1234.5 gives "1,234.50", and 0.5 gives ".50" because the
    	// integer digits are optional. DecimalFormat rounds half-even by default.
    	DecimalFormat formatter = new DecimalFormat("#,###.00");
    	return formatter.format(num);
    }
    
    public static String formatIntegerWithComma(String num) {
    	// Unlike formatPriceComma, invalid input throws NumberFormatException here.
    	int convertedNum = Integer.parseInt(num);
    	DecimalFormat formatter = new DecimalFormat("#,##0");
    	return formatter.format(convertedNum);
    }
    
    /**
     * Convert if possible to integer. Note: Trims the String before converting to integer
     */
    public static Integer nullSafeConvertToInteger(String integerString) {
        if (integerString == null) return null;
        
        String trimmedString = integerString.trim();
        
        // After trimming, " 42 " converts to 42.
        if (isInteger(trimmedString)) {
            return Integer.parseInt(trimmedString);
        } else {
            return null;
        }
    }
    
    /**
     * Convert if possible to double. Note: Trims the String before converting to double
     */
    public static Double nullSafeConvertToDouble(String doubleString) {
        if (doubleString == null) return null;
        
        String trimmedString = doubleString.trim();
        
        // Double.parseDouble also accepts forms such as "1e3" and "NaN", so these convert too.
        if (isDouble(trimmedString)) {
            return Double.parseDouble(trimmedString);
        } else {
            return null;
        }
    }
    
    /**
     * Check if possible to convert to double
     * @return true, if possible to convert to double
     */
    public static boolean isDouble(String inputStr) {
        if (inputStr == null) {
            return false;
        }
        try {
            Double.parseDouble(inputStr);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
    /**
     * Null safe zero check
     * @param number The number you want to check
     * @return true if number is 0, or null
     */
    public static boolean isZeroOrNull(Number number) {
        // intValue truncates, so a Double such as 0.5 counts as zero.
        return (number == null || number.intValue() == NumberUtilProperty.ZERO_INTEGER.intValue());
    }
    
    /**
     * Joins the list items with the given separator
     */
    public static String toString(List<?> list, String separator) {
        if (list == null) {
            return null;
        }
        
        if (list.size() == 0) {
            return "";
        }
        
        separator = (separator == null) ? "" : separator;
        StringBuilder buffer = new StringBuilder();
        
        // The index is advanced inside append, and the break after the last item keeps the
        // separator off the end. For example, items "a", "b" and "c" with ", " give "a, b, c", and
        // null elements appear as "null".
        for (int i = 0; i < list.size();) {
            buffer.append(list.get(i++));
            
            if (i == list.size()) {
                break;
            }
            
            buffer.append(separator);
        }
        
        return buffer.toString();
    }

}
