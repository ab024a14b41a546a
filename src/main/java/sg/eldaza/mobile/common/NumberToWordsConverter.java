/*
 * Splits the number into three-digit groups from the lowest, words each group below a thousand,
 * adds its scale name, and puts it in front of the words built so far.
 */
package sg.eldaza.mobile.common;

/**
 * Writes a whole number in English words, e.g. 1250000 gives "One Million Two Hundred Fifty
 * Thousand".
 */
public class NumberToWordsConverter {

	private static final String[] UNITS = { "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
			"Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen" };
	private static final String[] TENS = { "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety" };
	/**
	 * Indexed by group position; seven entries cover every group a long can hold.
	 */
	private static final String[] SCALES = { "", "Thousand", "Million", "Billion", "Trillion", "Quadrillion", "Quintillion" };

	public static String convert(long number) {
		if (number == 0) {
			return "Zero";
		}
		if (number < 0) {
			return "Minus " + convert(-number);
		}
		String words = "";
		int scale = 0;
		while (number > 0) {
			// Trace 1250000: groups 0, 250, 1; group 0 adds nothing but scale still advances, so
			// 250 gets Thousand and 1 gets Million.
			int group = (int) (number % 1000);
			if (group != 0) {
				String groupWords = convertBelowThousand(group);
				words = groupWords + (SCALES[scale].isEmpty() ? "" : " " + SCALES[scale]) + (words.isEmpty() ? "" : " " + words);
			}
			number /= 1000;
			scale++;
		}
		return words;
	}

	private static String convertBelowThousand(int number) {
		StringBuilder sb = new StringBuilder();
		if (number >= 100) {
			sb.append(UNITS[number / 100]).append(" Hundred");
			number %= 100;
		}
		// UNITS holds whole words up to nineteen, so tens are split off only from 20 up; 115 gives
		// "One Hundred Fifteen".
		if (number >= 20) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(TENS[number / 10]);
			number %= 10;
		}
		if (number > 0) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(UNITS[number]);
		}
		return sb.toString();
	}
}
