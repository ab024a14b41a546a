/*
 * Draws a rounded dark-grey bubble that holds two stacked white texts: a plain date line over a
 * bold value line. setValue fills both together. Every size is given in dp and scaled by the
 * screen density in the constructor.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bubble above the selected bar of the trend chart: its month and its value.
 */
public class ChartValuePopupView extends LinearLayout {

	private TextView dateTextView;
	private TextView valueTextView;

	public ChartValuePopupView(Context context) {
		this(context, null);
	}

	public ChartValuePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		// Sets 6 dp of padding on every side, for example 18 px at density 3.
		int padding = (int) (6 * density);
		setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.DKGRAY);
		background.setCornerRadius(4 * density);
		setBackground(background);
		dateTextView = new TextView(context);
		dateTextView.setTextColor(Color.WHITE);
		valueTextView = new TextView(context);
		valueTextView.setTextColor(Color.WHITE);
		valueTextView.setTypeface(Typeface.DEFAULT_BOLD);
		// The date view is added first, so it sits above the value in the vertical layout.
		addView(dateTextView);
		addView(valueTextView);
	}

	public void setValue(String date, String value) {
		dateTextView.setText(date);
		valueTextView.setText(value);
	}
}
