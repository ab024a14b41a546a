// Stand-in for AFreeChart (org.afree.chart.axis): what all axes share (label, line width, tick labels).
package org.afree.chart.axis;

import org.afree.graphics.geom.Font;

public abstract class Axis {

	private final String label;
	private float axisLineStroke = 1f;
	private boolean tickLabelsVisible = true;
	private Font tickLabelFont = new Font("sans-serif", android.graphics.Typeface.NORMAL, 10);

	protected Axis(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public float getAxisLineStroke() {
		return axisLineStroke;
	}

	public void setAxisLineStroke(float axisLineStroke) {
		this.axisLineStroke = axisLineStroke;
	}

	public boolean isTickLabelsVisible() {
		return tickLabelsVisible;
	}

	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
	}

	public Font getTickLabelFont() {
		return tickLabelFont;
	}

	public void setTickLabelFont(Font tickLabelFont) {
		this.tickLabelFont = tickLabelFont;
	}
}
