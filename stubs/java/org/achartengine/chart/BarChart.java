// Stand-in for AChartEngine (org.achartengine.chart): a plain bar chart of an XY dataset, bars side by
// side (DEFAULT) or drawn over each other (STACKED), with value and x text labels.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike the library's chart, draws no axes, grid, numeric or y labels, legend or titles: only the
 * margin and plot backgrounds, the bars, their value labels and the x text labels.
 */
public class BarChart extends AbstractChart {

	public enum Type {
		DEFAULT, STACKED
	}

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;
	protected Type mType;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		mDataset = dataset;
		mRenderer = renderer;
		mType = type;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		canvas.save();
		if (mRenderer.getOrientation() == XYMultipleSeriesRenderer.Orientation.VERTICAL) {
			// the chart is turned a quarter so the bars lie along the long side
			canvas.rotate(90, x + width / 2f, y + height / 2f);
			int shift = (width - height) / 2;
			x += shift;
			y -= shift;
			int w = width;
			width = height;
			height = w;
		}
		paint.setColor(mRenderer.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		int[] margins = mRenderer.getMargins();
		float left = x + margins[1];
		float top = y + margins[0];
		float right = x + width - margins[3];
		float bottom = y + height - margins[2];
		paint.setColor(mRenderer.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);

		// axis ends that were not set come from the data (y always takes in 0)
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE, dataMinY = 0, dataMaxY = 0;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMinY = Math.min(dataMinY, series.getY(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		double minX = Double.isNaN(mRenderer.getXAxisMin()) ? dataMinX : mRenderer.getXAxisMin();
		double maxX = Double.isNaN(mRenderer.getXAxisMax()) ? dataMaxX : mRenderer.getXAxisMax();
		double minY = Double.isNaN(mRenderer.getYAxisMin()) ? dataMinY : mRenderer.getYAxisMin();
		double maxY = Double.isNaN(mRenderer.getYAxisMax()) ? dataMaxY : mRenderer.getYAxisMax();
		double xScale = (right - left) / (maxX > minX ? maxX - minX : 1);
		double yScale = (bottom - top) / (maxY > minY ? maxY - minY : 1);
		float zeroY = (float) (bottom - (Math.max(minY, 0) - minY) * yScale);

		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
			List<Float> points = new ArrayList<Float>();
			for (int i = 0; i < series.getItemCount(); i++) {
				points.add((float) (left + (series.getX(i) - minX) * xScale));
				points.add((float) (bottom - (series.getY(i) - minY) * yScale));
			}
			float halfDiffX = getHalfDiffX(points, points.size(), mDataset.getSeriesCount());
			paint.setColor(seriesRenderer.getColor());
			for (int i = 0; i < points.size(); i += 2) {
				if (isNullValue(series.getY(i / 2))) {
					continue;
				}
				float center = points.get(i);
				if (mType == Type.DEFAULT) {
					center += (2 * s - (mDataset.getSeriesCount() - 1)) * halfDiffX;
				}
				float barTop = points.get(i + 1);
				canvas.drawRect(center - halfDiffX, Math.min(barTop, zeroY), center + halfDiffX, Math.max(barTop, zeroY), paint);
			}
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setTextSize(seriesRenderer.getChartValuesTextSize());
				paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
				drawChartValuesText(canvas, series, seriesRenderer, paint, points, s, 0);
			}
		}

		paint.setColor(mRenderer.getXLabelsColor());
		paint.setTextSize(mRenderer.getLabelsTextSize());
		paint.setTextAlign(mRenderer.getXLabelsAlign());
		for (Double labelX : mRenderer.getXTextLabelLocations()) {
			drawText(canvas, mRenderer.getXTextLabel(labelX), (float) (left + (labelX - minX) * xScale),
					bottom + mRenderer.getLabelsTextSize() * 1.2f, paint, 0);
		}
		canvas.restore();
	}

	/** Draws each value above its bar, in the series colour. */
	protected void drawChartValuesText(Canvas canvas, XYSeries series, XYSeriesRenderer renderer, Paint paint,
			List<Float> points, int seriesIndex, int startIndex) {
		float halfDiffX = getHalfDiffX(points, points.size(), mDataset.getSeriesCount());
		for (int i = 0; i < points.size(); i += 2) {
			double value = series.getY(startIndex + i / 2);
			if (!isNullValue(value)) {
				float x = points.get(i);
				if (mType == Type.DEFAULT) {
					x += (2 * seriesIndex - (mDataset.getSeriesCount() - 1)) * halfDiffX;
				}
				drawText(canvas, getLabel(renderer.getChartValuesFormat(), value), x,
						points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);
			}
		}
	}

	/** Half the width of one bar: the set bar width, else the space between points shared out. */
	protected float getHalfDiffX(List<Float> points, int length, int seriesNr) {
		if (mRenderer.getBarWidth() > 0) {
			return mRenderer.getBarWidth() / 2;
		}
		float diffX = length > 2 ? (points.get(length - 2) - points.get(0)) / (length / 2 - 1) : 20;
		float half = (float) (diffX / 2 / (1 + mRenderer.getBarSpacing()));
		return mType == Type.DEFAULT ? half / seriesNr : half;
	}
}
