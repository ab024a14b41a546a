// Stand-in for AChartEngine (org.achartengine.renderer): how a whole XY chart is drawn (axes, labels,
// margins, colours) plus one renderer per series. The stand-in chart draws bars, values and x text
// labels; the other settings are kept only.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Unlike the library, where pan, zoom, legend, title and y label settings change the chart, here
 * nothing reads them.
 */
public class XYMultipleSeriesRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private Orientation orientation = Orientation.HORIZONTAL;
	private double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
	private int[] margins = { 20, 30, 10, 20 };
	private int backgroundColor = Color.TRANSPARENT, marginsColor = Color.TRANSPARENT;
	private int labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY;
	private final Map<Integer, Integer> yLabelsColors = new TreeMap<Integer, Integer>();
	private float labelsTextSize = 10, axisTitleTextSize = 12, chartTitleTextSize = 15, legendTextSize = 12;
	private float yLabelsPadding = 0;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private int xLabels = 5;
	private double barSpacing = 0;
	private float barWidth = -1;
	private boolean showLegend = true, panXEnabled = true, panYEnabled = true, zoomXEnabled = true, zoomYEnabled = true;
	private double[] panLimits;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Set<Double> getXTextLabelLocations() {
		return xTextLabels.keySet();
	}

	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double xAxisMin) {
		this.xAxisMin = xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double yAxisMin) {
		this.yAxisMin = yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double yAxisMax) {
		this.yAxisMax = yAxisMax;
	}

	/** Top, left, bottom, right, in pixels. */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int xLabelsColor) {
		this.xLabelsColor = xLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors.put(scale, color);
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize) {
		this.axisTitleTextSize = axisTitleTextSize;
	}

	public void setChartTitleTextSize(float chartTitleTextSize) {
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public void setYLabelsPadding(float yLabelsPadding) {
		this.yLabelsPadding = yLabelsPadding;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align xLabelsAlign) {
		this.xLabelsAlign = xLabelsAlign;
	}

	/** Number of numeric x labels (0 = only the text labels). */
	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	/** Space between bar groups, as a share of a bar's width. */
	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	public float getBarWidth() {
		return barWidth;
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setPanEnabled(boolean panXEnabled, boolean panYEnabled) {
		this.panXEnabled = panXEnabled;
		this.panYEnabled = panYEnabled;
	}

	public void setZoomEnabled(boolean zoomXEnabled, boolean zoomYEnabled) {
		this.zoomXEnabled = zoomXEnabled;
		this.zoomYEnabled = zoomYEnabled;
	}

	/** Min x, max x, min y, max y that panning may reach. */
	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}
}
