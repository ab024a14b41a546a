// Stand-in for AChartEngine (org.achartengine): the View that draws a chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/**
 * Only draws; unlike the library's view, it takes no touches, so nothing pans or zooms.
 */
public class GraphicalView extends View {

	private final AbstractChart chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}
}
