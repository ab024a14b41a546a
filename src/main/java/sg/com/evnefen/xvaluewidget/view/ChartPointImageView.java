package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The marker set on top of the selected bar of the trend chart: a small ringed dot.
 */
public class ChartPointImageView extends ImageView {

	public ChartPointImageView(Context context) {
		this(context, null);
	}

	public ChartPointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.rgb(255, 163, 102));
		dot.setStroke((int) (2 * density), Color.WHITE);
		dot.setSize((int) (12 * density), (int) (12 * density));
		setImageDrawable(dot);
	}
}
