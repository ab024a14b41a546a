/*
 * Converts square feet to square metres and formats price strings with commas or a "k" suffix,
 * returning "" when parsing fails.
 */
package sg.eldaza.mobile.common;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class NumberUtil {
    /**
     * Square feet per square metre; dividing square feet by it gives square metres.
     */
    private final static double CONVERSION_SQM_SQFT = 10.7639104;

    public static Integer convertToSqM(Integer sqFt) {
        // Rounds to the nearest whole square metre: 1000 square feet becomes 92.90, then 93.
        long result = Math.round(sqFt.doubleValue() / CONVERSION_SQM_SQFT);
        return new Integer((int) result);
    }

    public static Double convertToSqMDouble(Integer sqFt, int round) {
        double result = sqFt / CONVERSION_SQM_SQFT;
        // Example: 1000 with round 2 gives 92.903, then 9290.3, rounded to 9290, then 92.9.
        return roundDouble(result, round);
    }

    private static double roundDouble(double val, int digits) {
        // Math.round rounds halves up; a negative digits value rounds to tens, hundreds and so on.
        long temp = Math.round(val * Math.pow(10, digits));
        return ((double) temp) / Math.pow(10, digits);
    }

    private static String[] suffix = new String[]{"","k","m","b","t"};
    private static int MAX_LENGTH = 4;

    /**
     * Example: "1234567" gives "$1,234,567". Decimals, null or values outside the int range return
     * "".
     */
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
    
    public static String formatPriceCommaWithCurrency(String num, String currency) {
    	try {
    		int convertedNum = Integer.parseInt(num);
        	DecimalFormat formatter = new DecimalFormat("#,##0");
        	return currency + formatter.format(convertedNum);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }
    
    public static String formatPriceCommaWithCurrencyKformat(String num, String currency) {
    	try {
    		// Divides by 1000 and truncates toward zero, so "1999" gives "1k" and "999" gives
    		// "0k".
    		int convertedNum = (int) (Double.parseDouble(num)/1000);
    		String kformat = convertedNum + "k";
        	
        	return currency + kformat;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
    }

    /**
     * Null or empty text gives false; a sign or decimal point also gives false, since only digits
     * pass.
     */
    public static Boolean isNumbericString(String text) {
        if (TextUtils.isEmpty(text)) return false;
        return TextUtils.isDigitsOnly(text);
    }
}
