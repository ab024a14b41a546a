/*
 * Builds a vertical block for one amenities category: a bold heading made in the constructor, then
 * amenity and link views in the order they are added. The heading is always the first child,
 * because every later view is appended after it.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One amenities category: its name, then its amenities, then any links.
 */
public class AmenitiesGroupView extends LinearLayout {

	private TextView groupTextView;

	public AmenitiesGroupView(Context context) {
		this(context, null);
	}

	public AmenitiesGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Converts 8 dp to pixels (16 px at density 2), so the gap above and below scales with the
		// screen.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		groupTextView = new TextView(context);
		groupTextView.setTypeface(Typeface.DEFAULT_BOLD);
		addView(groupTextView);
	}

	public void setAmenitiesGroupText(String text) {
		groupTextView.setText(text);
	}

	public void addAmenities(AmenitiesView amenitiesView) {
		addView(amenitiesView);
	}

	public void addLink(AmenitiesLinkView linkView) {
		addView(linkView);
	}
}
