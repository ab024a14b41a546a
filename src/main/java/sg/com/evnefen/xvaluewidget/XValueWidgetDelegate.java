package sg.com.evnefen.xvaluewidget;

/**
 * Told by the trend chart which bar is selected.
 */
public interface XValueWidgetDelegate {

	void updateSeekBarPosition(int seekbarPosition);
}
