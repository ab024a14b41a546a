/*
 * A plain TextView for one amenity line. Both constructors defer to TextView, and setAmenitiesText
 * only sets the text.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One amenity line, e.g. "Some MRT (0.5 km)".
 */
public class AmenitiesView extends TextView {

	public AmenitiesView(Context context) {
		super(context);
	}

	public AmenitiesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAmenitiesText(String text) {
		setText(text);
	}
}
