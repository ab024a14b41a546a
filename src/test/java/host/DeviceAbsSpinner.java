package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.ForType;

/**
 * Host side: Robolectric's spinner shadow calls onItemSelected at once on every
 * setSelection(int), even on an empty adapter or for the item already selected. On a device
 * setSelection only records the next position, and the next layout reports a selection only
 * when the adapter has that item and it differs from the one selected before. This shadow
 * keeps the device's rule: it records the position and lets the layout report it (spinners and
 * galleries alike).
 */
@Implements(AbsSpinner.class)
public class DeviceAbsSpinner extends ShadowAbsSpinner {
	@RealObject
	AbsSpinner real;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(Direct.class, real).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface Direct {
		@org.robolectric.util.reflector.Direct
		void setSelection(int position);
	}
}
