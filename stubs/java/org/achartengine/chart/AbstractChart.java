// Stand-in for AChartEngine (org.achartengine.chart): base of the charts, with text helpers.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;

public abstract class AbstractChart {

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

	/** Draws text (several lines when it holds '\n'), turned by angle degrees around (x, y). */
	protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
		if (angle != 0) {
			canvas.save();
			canvas.rotate(angle, x, y);
		}
		String[] lines = text.split("\n");
		float lineHeight = paint.getTextSize() * 1.2f;
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y + i * lineHeight, paint);
		}
		if (angle != 0) {
			canvas.restore();
		}
	}

	protected boolean isNullValue(double value) {
		return Double.isNaN(value) || Double.isInfinite(value) || value == Double.MAX_VALUE;
	}

	protected String getLabel(NumberFormat format, double label) {
		if (format != null) {
			return format.format(label);
		}
		return label == Math.round(label) ? Long.toString(Math.round(label)) : Double.toString(label);
	}
}
