package sg.eldaza.mobile.common;

import android.content.Context;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import sg.eldaza.mobile.chart.CustomBarChart;

/**
 * Chart views for the new project summaries.
 */
public class GraphUtil {

	/**
	 * A bar chart drawn by CustomBarChart, which writes the value labels in black.
	 */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, new CustomBarChart(dataset, renderer, type));
	}
}
