package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.widget.ToggleButton;

/**
 * Form adapter for one party's details. The representer rows are shown and required only while
 * the party's "represented" toggle is on.
 */
public class MyExclusivesCeaFormPartyInfoAdapter extends MyExclusivesCeaFormBaseAdapter {

	private static String KEY_VALUE_HAS_REPRESENTER = "hasRepresenter";
	private static String[] KEY_VALUES_REPRESENTER_ROWS = { "representerName", "representerNric" };

	public MyExclusivesCeaFormPartyInfoAdapter(Context context) {
		super(context);
	}

	/**
	 * Brings the representer rows in line with the toggle's stored value ("true" shows them,
	 * anything else hides them). Call after the rows are added.
	 */
	public void triggerRepresenterRowToggles() {
		updateRepresenterRows("true".equalsIgnoreCase(getRowValueOfKeyValue(KEY_VALUE_HAS_REPRESENTER)));
	}

	private void updateRepresenterRows(boolean hasRepresenter) {
		for (String keyValue : KEY_VALUES_REPRESENTER_ROWS) {
			setRowIsRequired(keyValue, hasRepresenter);
			toggleHiddenRow(keyValue, hasRepresenter);
		}
	}

	/**
	 * The base class then stores the toggle value, which redraws the rows.
	 */
	@Override
	protected void customiseToggleButtonOnClick(ToggleButton tb) {
		if (KEY_VALUE_HAS_REPRESENTER.equalsIgnoreCase(tb.getTag().toString())) {
			updateRepresenterRows(tb.isChecked());
		}
	}
}
