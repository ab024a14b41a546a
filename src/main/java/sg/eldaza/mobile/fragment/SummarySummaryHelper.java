/*
 * Draws a single bar chart of three totals, reserved, sold and available, parsed from strings.
 * Each total becomes its own one-point series at x = 1, 3 and 5 and is paired with a yellow, red
 * or green renderer in that order. generateSummaryGraph labels each bar with its series title,
 * sizes the axes from the points and builds a stacked bar view through GraphUtil. Because each
 * series has its own x, no two bars share a position.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.GraphUtil;

public class SummarySummaryHelper {

	public static GraphicalView generateGraph(Context context, String reservedCount, String soldCount, String availabilityCount) {

		List<XYSeries> seriesList = new ArrayList<XYSeries>();
		// Integer.parseInt throws NumberFormatException for null or non-integer text, so all three
		// counts must be whole-number strings.
		seriesList.add(createXYSeries(context.getString(R.string.summary_reserved), 1, Integer.parseInt(reservedCount)));
		seriesList.add(createXYSeries(context.getString(R.string.summary_sold), 3, Integer.parseInt(soldCount)));
		seriesList.add(createXYSeries(context.getString(R.string.summary_available), 5, Integer.parseInt(availabilityCount)));

		List<XYSeriesRenderer> rendererList = new ArrayList<XYSeriesRenderer>();
		rendererList.add(createXYSeriesRenderer(Color.YELLOW));
		rendererList.add(createXYSeriesRenderer(Color.RED));
		rendererList.add(createXYSeriesRenderer(Color.GREEN));

		return generateSummaryGraph(context, seriesList, rendererList);
	}

	public static XYSeries createXYSeries(String title, double x, double y) {
		XYSeries series = new XYSeries(title);
		series.add(x, y);
		return series;
	}

	public static XYSeriesRenderer createXYSeriesRenderer(int color) {
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(color);
		renderer.setChartValuesTextSize(25);
		renderer.setFillPoints(true);
		renderer.setDisplayChartValues(true);
		renderer.setChartValuesTextAlign(Paint.Align.LEFT);
		return renderer;		
	}

	public static GraphicalView generateSummaryGraph(Context context, List<XYSeries> seriesList, List<XYSeriesRenderer> rendererList) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (XYSeries xySeries : seriesList) {
			dataset.addSeries(xySeries);
		}
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();    
		renderer.setAxisTitleTextSize(25);
		renderer.setChartTitleTextSize(25);
		renderer.setLabelsTextSize(25);		
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);
		
		double maxYValue = 0;
		
		for (XYSeries xySeries : seriesList) {
			// Reads only the first point of each series, since every series built by generateGraph
			// holds exactly one.
			renderer.addXTextLabel(xySeries.getX(0), xySeries.getTitle());
			if (xySeries.getY(0) > maxYValue) {
				maxYValue = xySeries.getY(0);
			}
		}
		
		// Zero numeric X labels, so only the series titles added above appear under the bars.
		renderer.setXLabels(0);
		renderer.setBarSpacing(2);
		renderer.setBarWidth(90);
		renderer.setMargins(new int[] {25, 50, 130, 0});
		renderer.setXLabelsAlign(Paint.Align.RIGHT);

		for (XYSeriesRenderer xySeriesRenderer : rendererList) {
			renderer.addSeriesRenderer(xySeriesRenderer);
		}
		
		renderer.setYAxisMin(0);
		// Rounds the maximum up to the next multiple of 50 and adds 100: 173 gives 173 + 50 - 23 +
		// 100 = 300, and an exact 150 also gives 300, because a full step is added even when there
		// is no remainder.
		renderer.setYAxisMax(maxYValue + 50 - (maxYValue % 50) + 100);
		
		renderer.setXAxisMin(0);
		// Two X units per series, so three series give an axis from 0 to 6 with the last bar at 5.
		renderer.setXAxisMax(seriesList.size() * 2);
		
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsPadding(12);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
		renderer.setShowLegend(false);
		
		// Pan and zoom are both off, so the chart stays fixed at the ranges set here.
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		return GraphUtil.getBarChartView(context, dataset, renderer, BarChart.Type.STACKED);
	}
}
