package sg.com.evnefen.xvaluewidget.infra;

/**
 * The widget's name for the app's date helper.
 */
public class DateUtil extends sg.eldaza.mobile.common.DateUtil {
}
