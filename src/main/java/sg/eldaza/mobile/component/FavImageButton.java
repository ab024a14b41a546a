/*
 * An image button that records the last resource id passed to setImageResource so callers can read
 * it back.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FavImageButton extends ImageButton {

	/**
	 * Images set through other setters, such as setImageDrawable, leave this value unchanged.
	 */
	private int m_image_resource = 0;

	public FavImageButton(Context context, AttributeSet atr) {
		super(context, atr);
	}

	@Override
	public void setImageResource(int resource) {
		m_image_resource = resource;
		super.setImageResource(resource);
	}

	public int getImageResource() {
		return m_image_resource;
	}

}
