/*
 * Static helpers that convert, validate and format strings, and read object values by reflection.
 * Most of them first run isNullOrEmpty, which treats null, blank text and the literal word "null"
 * alike. Numeric helpers work on text in two steps: they strip the string down to its digits, then
 * parse the result or regroup the digits with commas. The reflection helpers swallow every
 * exception and return null or whatever value they had found so far. None of the methods keep any
 * state.
 */
package sg.eldaza.mobile.common;

import android.util.Patterns;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Check isValidEmail against this pattern: that method uses Android's built-in pattern, not
	 * this one.
	 */
	public static final Pattern EMAIL_ADDRESS = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	public static boolean isValidEmail(String input) {
		return Patterns.EMAIL_ADDRESS.matcher(input).matches();
	}

	/**
	 * A trimmed value equal to "null" in any letter case counts as empty, so text such as " NULL "
	 * returns true.
	 */
	public static boolean isNullOrEmpty(String str) {
		if (str == null || "".equals(str.trim()) || "null".equalsIgnoreCase(str.trim())) {
			return true;
		}
		return false;
	}

	/**
	 * Null or empty strings sort before all others and equal each other; for example (null, "a")
	 * gives -1, and two non-empty strings fall through to ordinary compareTo.
	 */
	public static int compareString(String str1, String str2) {

		if (isNullOrEmpty(str1)) {
			if (isNullOrEmpty(str2)) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if (isNullOrEmpty(str2)) {
				return 1;
			}
		}

		return str1.compareTo(str2);
	}

	/**
	 * When property is given, each element's declared field of that name is read by reflection. If
	 * the read fails, the exception is swallowed and the component stays null. Null elements are
	 * skipped.
	 */
	public static String listToString(List objects, String separator, String property) {
		StringBuilder str = new StringBuilder("");
		if (objects != null && !objects.isEmpty()) {
			for (int i = 0; i < objects.size(); i++) {
				Object object = objects.get(i);
				if (object != null) {
					String component = null;
					if (property != null) {
						try {
							Field field = object.getClass().getDeclaredField(property);
							field.setAccessible(true);
							component = field.get(object).toString();
						} catch (Exception e) {}
					} else {
						component = object.toString();
					}
					// The separator is chosen by the element's index in the list, not by whether
					// anything has been appended yet.
					if (i == 0) {
						str.append(component);
					} else {
						str.append(separator + component);
					}
				}
			}
			return str.toString();
		} else {
			return "";
		}
	}

	public static String listStringToString(List<String> strings, String separator) {
		StringBuilder str = new StringBuilder("");
		if (strings != null && !strings.isEmpty()) {
			for (int i = 0; i < strings.size(); i++) {
				String string = strings.get(i);
				if (string != null) {
					if (i == 0) {
						str.append(string);
					} else {
						str.append(separator + string);
					}
				}
			}
			return str.toString();
		} else {
			return "";
		}
	}




	/**
	 * Joins the array with commas and then drops the one trailing comma; for example {"a","b"}
	 * becomes "a,b". A null or empty array gives "".
	 */
	public static String convertStringArrayToString(String[] strings){
		String str="";
		for (int i=0;strings!=null && i<strings.length; i++){
			str+=strings[i]+",";
		}
		if(str.length()>0){
			str =str.substring(0, str.length()-1);
		}
		return str;
	}

	public static boolean isInteger(String value){
		try {
			Integer.parseInt(value);
		}catch(Exception e){
			return false;
		}
		return true;
	}


	// Replaces the Unicode replacement character with a dot.
	public static String replaceCenterDot(String value) {
		// Null input gives an empty string.
		String st = "";
		if (value != null) {
			char[] ch = value.toCharArray();
			for (int i = 0; i < ch.length; i++) {
				if (ch[i] == 65533) {
					ch[i] = '.';
				}
			}

			for (char temp : ch) {
				st = st + String.valueOf(temp);
			}
		}

		return st;
	}


	public static boolean isValidPostCode(String postcode) {
		if (isNullOrEmpty(postcode)) {
			return false;
		}
		System.out.println("postalcode length"+postcode.length());
		// Only exactly six digits pass, and the raw string is matched, so surrounding spaces make
		// it fail even though the empty check trims.
		return postcode.matches("[0-9]{6}");
	}

	/**
	 * Keeps only the digit characters in order; for example "$1,200.50" gives "120050".
	 */
	public static String extractNumberFromString(String input) {
		String extractNumber = "";

		if (!isNullOrEmpty(input)) {
			for (int i = 0; i < input.length(); i++) {
				String subString = input.substring(i, i + 1);

				if (subString.matches("[0-9]")) {
					extractNumber += subString;
				}
			}
		}

		return extractNumber;
	}

	/**
	 * Like extractNumberFromString but also keeps dots; for example "$1,200.50" gives "1200.50".
	 */
	public static String extractDecimalNumberFromString(String input) {
		String extractNumber = "";

		if (!isNullOrEmpty(input)) {
			for (int i = 0; i < input.length(); i++) {
				String subString = input.substring(i, i + 1);

				if (subString.matches("[0-9.]")) {
					extractNumber += subString;
				}
			}
		}

		return extractNumber;
	}

	/**
	 * Walks from the last character backwards and adds a comma before every third one; for example
	 * "1234567" becomes "4,567" at i=3 and "1,234,567" at the end. Every character counts, so the
	 * input is expected to be digits only.
	 */
	public static String addCommasToNumber(String input) {
		String numberWithCommas = "";

		if (!isNullOrEmpty(input)) {
			for (int i = 0; i < input.length(); i++) {
				String subString = input.substring(input.length() - i - 1, input.length() - i);
				if (i == 0) {
					numberWithCommas = subString + numberWithCommas;
				} else if (i % 3 != 0) {
					numberWithCommas = subString + numberWithCommas;
				} else {
					numberWithCommas = subString + "," + numberWithCommas;
				}
			}
		}

		return numberWithCommas;
	}

	/**
	 * Null or empty input and input already at or beyond the target length are returned unchanged;
	 * for example ("7", 3, '0') gives "007".
	 */
	public static String padLeft(String str, Integer length, char char2Pad) {
		if (isNullOrEmpty(str)) {
			return str;
		}
		int padLength = length - str.length();
		if (padLength <= 0) {
			return str;
		}

		String append = "";
		for (int i = 0; i < padLength; i++) {
			append = append + String.valueOf(char2Pad);
		}

		return append + str;
	}

	/**
	 * Maps the exact one-letter codes L, P and F, case-sensitively; any other value gives "".
	 */
	public static String getNationalityShortForm(String fullForm) {
		if (isNullOrEmpty(fullForm)) {
			return "";
		}

		if ("L".equals(fullForm)) {
			return "SG";
		}

		if ("P".equals(fullForm)) {
			return "PR";
		}

		if ("F".equals(fullForm)) {
			return "FR";
		}

		return "";
	}


	/**
	 * Reads only fields declared on the object's own class. Any failure, such as a missing field,
	 * gives null.
	 */
	public static Object getValueByAttibuteName(Object object, String attributeName) {
		Object value = null;
		try {
			Field field = object.getClass().getDeclaredField(attributeName);
			field.setAccessible(true);
			value = field.get(object);
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Scans the class's own declared methods in the order reflection returns them. The loop does
	 * not stop at a match, so if several methods qualify, the last one invoked wins.
	 */
	public static Object getValueByPropertyName(Object object, String propertyName) {
		Object value = null;
		try {
			for (Method method : object.getClass().getDeclaredMethods()) {
				String methodName = method.getName().toLowerCase();
				String lowerPropertyName = propertyName.toLowerCase();

				if (methodName.contains(lowerPropertyName)) {
					String violation = methodName.replace(lowerPropertyName, "");
					// A method qualifies when removing the property name leaves nothing, "is" or
					// "get"; for "price", the names getPrice, isPrice and price qualify, but
					// setPrice does not.
					if (violation.equals("") || violation.equals("is") || violation.equals("get")) {
						value = method.invoke(object);
					}
				}
			}
		} catch (Exception e) {
		}

		return value;
	}

	public static boolean isDouble(String value){
		try{
			Double.parseDouble(value);
		}catch (NumberFormatException nfe){
			return false;
		}

		return true;
	}


	/**
	 * Same matching as getValueByPropertyName, but over public methods, including inherited ones.
	 */
	public static Object getValueByPublicPropertyName(Object object, String propertyName) {
		Object value = null;
		try {
			for (Method method : object.getClass().getMethods()) {
				String methodName = method.getName().toLowerCase();
				String lowerPropertyName = propertyName.toLowerCase();

				if (methodName.contains(lowerPropertyName)) {
					String violation = methodName.replace(lowerPropertyName, "");
					if (violation.equals("") || violation.equals("is") || violation.equals("get")) {
						value = method.invoke(object);
					}
				}
			}
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Returns null when the text is empty or holds no digits at all.
	 */
	public static Double parseSimpleMoneyString(String input) {
		if (StringUtil.isNullOrEmpty(input)) {
			return null;
		}

		if (StringUtil.isNullOrEmpty(extractNumberFromString(input))) {
			return null;
		}

		int multiplier = 1;
		// Only one multiplier applies, checked in the order K, M, B; for example "$1.5M" becomes
		// 1.5 × 1000000 = 1500000.0.
		if (input.toUpperCase().contains("K")) {
			multiplier = 1000;
		} else if (input.toUpperCase().contains("M")) {
			multiplier = 1000000;
		} else if (input.toUpperCase().contains("B")) {
			multiplier = 1000000000;
		}

		// After $, commas and the suffix letters are removed, the rest must parse as a double, or
		// Double.parseDouble throws NumberFormatException.
		return Double.parseDouble(input.replaceAll("[$,kmbKMB]", "")) * multiplier;
	}

	/**
	 * Skips null, blank and "null" pieces and puts the splitter only between the pieces it keeps;
	 * for example ("-", "a", null, "b") gives "a-b".
	 */
	public static String combileStrings(String splitter, String... strings) {
		int length = strings.length;
		String result = "";
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				String string = strings[i];
				if (!isNullOrEmpty(string)) {
					if (result.length() == 0) {
						result = result + string;
					} else {
						result = result + splitter + string;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Only "yes" and "true" in any letter case, or "1", after trimming, give true; null and
	 * everything else give false.
	 */
	public static boolean parseBoolean(String value) {
		if (value != null) {
			value = value.trim();
		} else {
			return false;
		}

		if ("yes".equalsIgnoreCase(value)
				|| "1".equals(value)
				|| "true".equalsIgnoreCase(value)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Matches ignoring letter case and returns -1 when the item is absent or either argument is
	 * null.
	 */
	public static int findIndexFromList(List<String> list, String itemName) {
		if (list != null && itemName != null) {
			for (int i = 0; i < list.size(); i++) {
				String item = list.get(i);
				if (item != null && item.equalsIgnoreCase(itemName)) {
					return i;
				}
			}
		}
		
		return -1;
	}

	public static boolean whetherHasPrice(String price) {
		if (isNullOrEmpty(price)) {
			return false;
		}

		price = extractNumberFromString(price);
		if (isNullOrEmpty(price)) {
			return false;
		}

		int priceInt = Integer.parseInt(price);

		if (priceInt <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Unlike findIndexFromList, this returns 0 when nothing matches, so a miss cannot be told
	 * apart from a match at the first position.
	 */
	public static int getIndexFromList( List<String> values , String value ){
		int finalIndex = 0;
		if( values != null ){
			for (int i = 0; i < values.size(); i++) {
				String tmp = values.get(i);
				if( isNullOrEmpty(tmp)){
					continue;
				}
				else{
					if( tmp.equalsIgnoreCase(value)){
						finalIndex = i;
						break;
					}
				}
			}
		}
		return finalIndex;
	}

	/**
	 * Unlike isNullOrEmpty, only the lowercase word "null" counts as empty here.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || str.trim().equals("") || str.trim().equals("null")) {
			return true;
		} else {
			return false;
		}
	}

	public static String convertToString(Object obj) {
		if (obj == null) {
			return "";
		} else {
			return String.valueOf(obj);
		}
	}

	/**
	 * The second argument is a regular expression, so characters such as "." or "$" act as regex
	 * syntax.
	 */
	public static String removeAll(String text, String regex) {
		return text.replaceAll(regex, "");
	}
	
	/**
	 * Allows an optional leading b or B followed by any number of digits, so "B", "b2" and even ""
	 * match.
	 */
	public static Boolean isValidFloorNumber(String floorNumber) {
		return floorNumber.matches("((b|B)?[0-9]*)");
	}

	/**
	 * Uses the factor of 0.092903 square metres per square foot; sqmToSqft uses 10.7639, its
	 * rounded inverse.
	 */
	public static double sqftToSqm(double sqft) {
		return sqft * 0.092903;
	}

	public static double sqmToSqft(double sqm) {
		return sqm * 10.7639;
	}
}
