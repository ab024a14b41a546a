// Stand-in for AFreeChart (org.afree.chart): a chart (background and one category plot) that draws itself
// on a Canvas.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.afree.chart.plot.CategoryPlot;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class AFreeChart {

	private final String title;
	private final CategoryPlot plot;
	private SolidColor backgroundPaint = new SolidColor(Color.WHITE);

	public AFreeChart(String title, CategoryPlot plot) {
		this.title = title;
		this.plot = plot;
	}

	public CategoryPlot getPlot() {
		return plot;
	}

	public void setBackgroundPaintType(SolidColor backgroundPaint) {
		this.backgroundPaint = backgroundPaint;
	}

	/** Draws the chart into area; info, if given, then holds the entities of this drawing. */
	public void draw(Canvas canvas, RectShape area, ChartRenderingInfo info) {
		if (info != null) {
			info.getEntityCollection().clear();
		}
		Paint paint = new Paint();
		paint.setColor(backgroundPaint.getColor());
		canvas.drawRect(area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight(), paint);
		float titleSpace = 0;
		if (title != null && title.length() > 0) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(20);
			paint.setTextAlign(Paint.Align.CENTER);
			titleSpace = paint.getTextSize() * 1.5f;
			canvas.drawText(title, area.getX() + area.getWidth() / 2, area.getY() + paint.getTextSize(), paint);
		}
		plot.draw(canvas, new RectShape(area.getX(), area.getY() + titleSpace, area.getWidth(), area.getHeight() - titleSpace),
				info);
	}
}
