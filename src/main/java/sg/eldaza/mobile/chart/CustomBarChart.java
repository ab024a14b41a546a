/*
 * Bar chart that overrides value-label drawing so every non-null value is drawn in black, above
 * the bar when zero or positive and below it when negative.
 */
package sg.eldaza.mobile.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CustomBarChart extends BarChart{

	public CustomBarChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer, type);
	}
	
	protected void drawChartValuesText(Canvas canvas, XYSeries series,
			XYSeriesRenderer renderer, Paint paint, List<Float> points,
			int seriesIndex, int startIndex) {
		float halfDiffX = getHalfDiffX(points, points.size(), mDataset.getSeriesCount());
		// points holds x,y pairs, so i steps by 2 and i/2 is added to startIndex to get the data
		// index.
		for (int i = 0; i < points.size(); i += 2) {
			int index = startIndex + i / 2;
			double value = series.getY(index);
			if (!isNullValue(value)) {
				float x = points.get(i);
				// With DEFAULT bars of several series sit side by side; for 2 series the offset is
				// -0.5*halfDiffX for series 0 and +1.5*halfDiffX for series 1.
				if (mType == Type.DEFAULT) {
					x += seriesIndex * 2 * halfDiffX
					- (mDataset.getSeriesCount() - 1.5f) * halfDiffX;
				}
				paint.setColor(Color.BLACK);
				if (value >= 0) {
					drawText(canvas, getLabel(renderer.getChartValuesFormat(), value), x,
							points.get(i + 1) - renderer.getChartValuesSpacing(), paint, 0);
				} else {
					drawText(canvas, getLabel(renderer.getChartValuesFormat(), value), x, points.get(i + 1)
							+ renderer.getChartValuesTextSize() + renderer.getChartValuesSpacing() - 3, paint, 0);
				}
			}
		}
	}

}
