// Stand-in for AFreeChart (org.afree.chart.axis): the step between ticks of a number axis.
package org.afree.chart.axis;

public class NumberTickUnit {

	private final double size;

	public NumberTickUnit(double size) {
		this.size = size;
	}

	public double getSize() {
		return size;
	}
}
