/*
 * Builds the two grouped bar charts of the summary breakdown screen: one with each item's high and
 * low price in thousands, and one with each item's available, sold and reserved counts. Both
 * public methods fill one double array per series, indexed by the item's position in the list, and
 * track the largest value to size the Y axis. buildMultiRenderer supplies the shared styling with
 * one series renderer per color, so each colors array must follow the order of its titles and
 * values. buildDataset turns the arrays into series, and GraphUtil.getBarChartView draws them as
 * an unstacked bar chart.
 */
package sg.eldaza.mobile.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.GraphUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;

public class SummaryBreakdownHelper {

	public static GraphicalView generatePriceBreakdownGraph(Context context, List<SummaryBreakdownByPricePO> summaryBreakdownByPricePOs) {
		String[] titles = new String[] { context.getString(R.string.summary_hiPrice),
				context.getString(R.string.summary_lowPrice) };
		// Index 0 holds the high prices and index 1 the low prices, matching the order of the
		// titles and colors.
		List<double[]> values = new ArrayList<double[]>();

		values.add(new double[summaryBreakdownByPricePOs.size()]);
		values.add(new double[summaryBreakdownByPricePOs.size()]);

		int maxHiPrice = 0;
		int count = 0;
		for (SummaryBreakdownByPricePO summaryBreakdownByPricePO : summaryBreakdownByPricePOs) {
			// Only a max price that passes the integer check can raise the axis maximum, while the
			// bars below accept any double; "2500000" gives 2500 here, but "2500000.5" draws a bar
			// without moving the axis.
			if (StringUtil.isInteger(summaryBreakdownByPricePO.getMaxPrice()) && Integer.parseInt(summaryBreakdownByPricePO.getMaxPrice()) / 1000 > maxHiPrice) {
				maxHiPrice = Integer.parseInt(summaryBreakdownByPricePO.getMaxPrice()) / 1000;
			}
			// Prices are shown in thousands and truncated by the int cast, so 1999999 becomes
			// 1999; text that is not a number draws a zero-height bar.
			values.get(0)[count] = StringUtil.isDouble(summaryBreakdownByPricePO.getMaxPrice()) ? (int) (Double.parseDouble(summaryBreakdownByPricePO.getMaxPrice()) / 1000) : 0;
			values.get(1)[count] = StringUtil.isDouble(summaryBreakdownByPricePO.getMinPrice()) ? (int) (Double.parseDouble(summaryBreakdownByPricePO.getMinPrice()) / 1000) : 0;
			count++;
		}

		int[] colors = new int[] { Color.RED, Color.BLUE };

		XYMultipleSeriesRenderer renderer = buildMultiRenderer(summaryBreakdownByPricePOs.size(), colors, new DecimalFormat("$#,##0K"));

		// Adds 3000 (in thousands) of headroom above the tallest high-price bar, so a top price of
		// 2500K gives a Y axis up to 5500.
		maxHiPrice += 3000;

		renderer.setYAxisMax(maxHiPrice);
		// Labels start at 1 because CategorySeries.toXYSeries places the first value at x = 1, so
		// label i sits under item i's bars.
		count = 1;
		for (SummaryBreakdownByPricePO summaryBreakdownByPricePO : summaryBreakdownByPricePOs) {
			renderer.addXTextLabel(count, getNewStringWithNextLine(summaryBreakdownByPricePO.getyLabel()));
			count++;
		}
		return GraphUtil.getBarChartView(context, buildDataset(titles, values), renderer, BarChart.Type.DEFAULT);
	}

	
	/**
	 * Puts each word of the label on its own line by placing a line break before it and a space
	 * after it, so "Tower A East" becomes three lines with a leading break; an empty label yields
	 * one break and a space, and a null one throws from split.
	 */
	private static String getNewStringWithNextLine(String labelString) {
		String[] words = labelString.split(" ");
		String resultString = "";
		
		for (int i = 0; i < words.length; i++) {
			resultString += "\n";
			resultString += words[i] + " ";			
		}
		return resultString;
	}

	public static GraphicalView generateAvailabilityBreakdownGraph(Context context, List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusPOs) {
		String[] titles = new String[] { context.getString(R.string.summary_available), context.getString(R.string.summary_sold),
				context.getString(R.string.summary_reserved) };

		List<double[]> values = new ArrayList<double[]>();

		values.add(new double[summaryBreakdownByStatusPOs.size()]);
		values.add(new double[summaryBreakdownByStatusPOs.size()]);
		values.add(new double[summaryBreakdownByStatusPOs.size()]);

		// Takes the largest of all three counts across every item, so no bar is cut off by the Y
		// axis.
		int maxYValue = 0;
		int count = 0;
		for (SummaryBreakdownByStatusPO breakdownByStatusPO : summaryBreakdownByStatusPOs) {
			values.get(0)[count] = breakdownByStatusPO.getAvailableCount();
			values.get(1)[count] = breakdownByStatusPO.getSoldCount();
			values.get(2)[count] = breakdownByStatusPO.getReservedCount();
			if (breakdownByStatusPO.getAvailableCount() > maxYValue) {
				maxYValue = breakdownByStatusPO.getAvailableCount();
			}
			if (breakdownByStatusPO.getSoldCount() > maxYValue) {
				maxYValue = breakdownByStatusPO.getSoldCount();
			}
			if (breakdownByStatusPO.getReservedCount() > maxYValue) {
				maxYValue = breakdownByStatusPO.getReservedCount();
			}
			count++;
		}

		int[] colors = new int[] { Color.GREEN, Color.RED, Color.YELLOW };

		XYMultipleSeriesRenderer renderer = buildMultiRenderer(summaryBreakdownByStatusPOs.size(), colors, NumberFormat.getIntegerInstance());

		// Adds a fixed 20 units of headroom, so counts of 12, 30 and 5 give an axis top of 50.
		maxYValue += 20;

		renderer.setYAxisMax(maxYValue);
		count = 1;
		for (SummaryBreakdownByStatusPO breakdownByStatusPO : summaryBreakdownByStatusPOs) {
			renderer.addXTextLabel(count, getNewStringWithNextLine(breakdownByStatusPO.getyLabel()));
			count++;
		}

		return GraphUtil.getBarChartView(context, buildDataset(titles, values), renderer, BarChart.Type.DEFAULT);
	}

	/**
	 * count is the number of items and only sets the pan limit; the visible X range is fixed at 0
	 * to 4, so about three item groups show at once and the rest are reached by panning sideways.
	 */
	private static XYMultipleSeriesRenderer buildMultiRenderer(int count, int[] colors, NumberFormat format) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(25);
		renderer.setChartTitleTextSize(25);
		renderer.setLabelsTextSize(25);
		renderer.setLegendTextSize(25);

		// One series renderer per color, added in array order, because the chart pairs the i-th
		// renderer with the i-th dataset series; each prints its bar values as text using format.
		for (int color : colors) {
			XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
			xyRenderer.setColor(color);
			renderer.addSeriesRenderer(xyRenderer);
			xyRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
			xyRenderer.setChartValuesTextSize(25);
			xyRenderer.setDisplayChartValues(true);
			xyRenderer.setChartValuesFormat(format);
		}
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);
		renderer.setXLabelsAlign(Paint.Align.CENTER);

		renderer.setXAxisMin(0.0f);
		renderer.setXAxisMax(4.0f);

		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsPadding(12);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));
		renderer.setShowLegend(false);
		renderer.setPanEnabled(true, false);
		// Pan limits are minX, maxX, minY, maxY; X may scroll from 0 to one past the last item,
		// and vertical panning is already off.
		renderer.setPanLimits(new double[] { 0.0f, count + 1, 0, 0 });
		// Margins are top, left, bottom, right; the 200-pixel bottom margin leaves room for the
		// multi-line X labels.
		renderer.setMargins(new int[] { 0, 0, 200, 0 });
		renderer.setZoomEnabled(false, false);

		// Zero numeric X labels, so only the text labels added by the callers appear; this
		// alignment call overrides the CENTER set above.
		renderer.setXLabels(0);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);

		renderer.setBarSpacing(0.3);

		return renderer;
	}

	/**
	 * Turns each values array into one category series named by the matching title; titles must
	 * not outnumber values, or values.get throws.
	 */
	private static XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}

		return dataset;
	}
}
