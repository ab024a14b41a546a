// Stand-in for AChartEngine (org.achartengine.renderer): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private float chartValuesTextSize = 10;
	/**
	 * Has no setter here, unlike the library's renderer, so value labels always sit 5 pixels above
	 * the bar top.
	 */
	private float chartValuesSpacing = 5;
	private boolean fillPoints;
	private boolean displayChartValues;
	private Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
	private NumberFormat chartValuesFormat;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float chartValuesTextSize) {
		this.chartValuesTextSize = chartValuesTextSize;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public Paint.Align getChartValuesTextAlign() {
		return chartValuesTextAlign;
	}

	public void setChartValuesTextAlign(Paint.Align chartValuesTextAlign) {
		this.chartValuesTextAlign = chartValuesTextAlign;
	}

	public NumberFormat getChartValuesFormat() {
		return chartValuesFormat;
	}

	public void setChartValuesFormat(NumberFormat chartValuesFormat) {
		this.chartValuesFormat = chartValuesFormat;
	}
}
