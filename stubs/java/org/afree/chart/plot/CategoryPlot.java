// Stand-in for AFreeChart (org.afree.chart.plot): a category plot with a category axis, a value axis from 0
// and a bar renderer. The stand-in draws vertical bars only.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import org.afree.chart.ChartRenderingInfo;
import org.afree.chart.axis.AxisState;
import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.CategoryTick;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.entity.CategoryItemEntity;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;

public class CategoryPlot {

	/** Share of a category's width left between the bars of neighbouring categories. */
	private static final float CATEGORY_MARGIN = 0.2f;

	private final CategoryDataset dataset;
	private CategoryAxis domainAxis;
	private final NumberAxis rangeAxis;
	private final BarRenderer renderer;
	private SolidColor rangeGridlinePaint = new SolidColor(Color.LTGRAY);

	public CategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, NumberAxis rangeAxis, BarRenderer renderer) {
		this.dataset = dataset;
		this.rangeAxis = rangeAxis;
		this.renderer = renderer;
		setDomainAxis(domainAxis);
	}

	public CategoryAxis getDomainAxis() {
		return domainAxis;
	}

	public void setDomainAxis(CategoryAxis domainAxis) {
		this.domainAxis = domainAxis;
		// The stub hands its dataset to the axis so refreshTicks can list the categories, while
		// AFreeChart's CategoryAxis gets them from its plot instead.
		domainAxis.setDataset(dataset);
	}

	public NumberAxis getRangeAxis() {
		return rangeAxis;
	}

	public BarRenderer getRenderer() {
		return renderer;
	}

	public void setRangeGridlinePaintType(SolidColor rangeGridlinePaint) {
		this.rangeGridlinePaint = rangeGridlinePaint;
	}

	/** Draws the plot into area and adds one CategoryItemEntity per bar to info. */
	public void draw(Canvas canvas, RectShape area, ChartRenderingInfo info) {
		// Unlike AFreeChart's draw, which takes an anchor, a parent state and a PlotRenderingInfo,
		// this one fills a ChartRenderingInfo directly.
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTypeface(domainAxis.getTickLabelFont().getTypeface());
		text.setTextSize(domainAxis.getTickLabelFont().getSize());
		text.setColor(Color.DKGRAY);
		float angle = domainAxis.getCategoryLabelPositions().getAngle();
		float labelSpace = 0;
		if (domainAxis.isTickLabelsVisible()) {
			labelSpace = text.getTextSize() * 1.5f;
			for (int c = 0; angle != 0 && c < dataset.getColumnCount(); c++) {
				labelSpace = Math.max(labelSpace, text.measureText(dataset.getColumnKey(c).toString()) + text.getTextSize());
			}
		}
		float left = area.getX();
		float top = area.getY();
		float width = area.getWidth();
		float bottom = area.getY() + area.getHeight() - labelSpace;
		float height = bottom - top;

		double upper = rangeAxis.getUpperBound();
		if (Double.isNaN(upper) || upper <= 0) {
			upper = 0;
			for (int r = 0; r < dataset.getRowCount(); r++) {
				for (int c = 0; c < dataset.getColumnCount(); c++) {
					Number value = dataset.getValue(r, c);
					upper = value != null ? Math.max(upper, value.doubleValue()) : upper;
				}
			}
			upper = upper > 0 ? upper : 1;
		}

		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setColor(rangeGridlinePaint.getColor());
		double unit = rangeAxis.getTickUnit().getSize();
		for (double v = unit; unit > 0 && v <= upper; v += unit) {
			float y = (float) (bottom - v / upper * height);
			canvas.drawLine(left, y, left + width, y, line);
			if (rangeAxis.isTickLabelsVisible()) {
				canvas.drawText(String.valueOf(Math.round(v)), left, y, text);
			}
		}

		int columns = dataset.getColumnCount();
		int rows = dataset.getRowCount();
		float start = (float) (left + width * domainAxis.getLowerMargin());
		float categoryWidth = columns == 0 ? 0
				: (float) (width * (1 - domainAxis.getLowerMargin() - domainAxis.getUpperMargin()) / columns);
		// Bars of one category touch here, with the fixed 0.2 gap only between categories, while
		// AFreeChart keeps that gap on the axis and its renderer adds an item margin between bars.
		float barWidth = rows == 0 ? 0 : categoryWidth * (1 - CATEGORY_MARGIN) / rows;
		for (int c = 0; c < columns; c++) {
			for (int r = 0; r < rows; r++) {
				Number value = dataset.getValue(r, c);
				if (value == null) {
					continue;
				}
				float barHeight = (float) (value.doubleValue() / upper * height);
				RectShape bar = new RectShape(start + c * categoryWidth + categoryWidth * CATEGORY_MARGIN / 2 + r * barWidth,
						bottom - barHeight, barWidth, barHeight);
				renderer.drawBar(canvas, bar, r);
				if (info != null) {
					info.getEntityCollection().add(new CategoryItemEntity(bar, dataset.getRowKey(r), dataset.getColumnKey(c)));
				}
			}
		}

		line.setColor(Color.GRAY);
		line.setStrokeWidth(rangeAxis.getAxisLineStroke());
		canvas.drawLine(left, top, left, bottom, line);
		line.setStrokeWidth(domainAxis.getAxisLineStroke());
		canvas.drawLine(left, bottom, left + width, bottom, line);

		if (domainAxis.isTickLabelsVisible()) {
			List ticks = domainAxis.refreshTicks(canvas, new AxisState(), new RectShape(left, top, width, height),
					RectangleEdge.BOTTOM);
			text.setTextAlign(angle != 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			for (Object tick : ticks) {
				Comparable category = ((CategoryTick) tick).getCategory();
				float x = start + (dataset.getColumnIndex(category) + 0.5f) * categoryWidth;
				float y = bottom + text.getTextSize();
				canvas.save();
				canvas.rotate(angle, x, y);
				canvas.drawText(category.toString(), x, y, text);
				canvas.restore();
			}
		}
	}
}
