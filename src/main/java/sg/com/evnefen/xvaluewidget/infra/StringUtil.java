package sg.com.evnefen.xvaluewidget.infra;

import sg.eldaza.mobile.common.NumberUtil;

/**
 * The widget's name for the app's string helper, plus the price format kept in NumberUtil.
 */
public class StringUtil extends sg.eldaza.mobile.common.StringUtil {

	public static String formatPriceComma(String num) {
		return NumberUtil.formatPriceComma(num);
	}
}
