// Stand-in for AFreeChart (org.afree.chart): builds ready-made charts.
package org.afree.chart;

import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;

public class ChartFactory {

	/**
	 * A bar chart of the dataset. The stand-in draws vertical bars whatever the orientation, and has
	 * no legend, tooltips or URLs.
	 */
	public static AFreeChart createBarChart(String title, String categoryAxisLabel, String valueAxisLabel,
			CategoryDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
		CategoryPlot plot = new CategoryPlot(dataset, new CategoryAxis(categoryAxisLabel), new NumberAxis(valueAxisLabel),
				new BarRenderer());
		return new AFreeChart(title, plot);
	}
}
