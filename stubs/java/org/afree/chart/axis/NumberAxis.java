// Stand-in for AFreeChart (org.afree.chart.axis): the value (range) axis, from 0 to its upper bound.
package org.afree.chart.axis;

public class NumberAxis extends Axis {

	private double upperBound = Double.NaN;
	private NumberTickUnit tickUnit;
	private NumberTickUnit standardTickUnit = new NumberTickUnit(0);

	public NumberAxis(String label) {
		super(label);
	}

	/** Whole-number ticks (the stand-in keeps the smallest, 1). */
	public static NumberTickUnit createIntegerTickUnits() {
		return new NumberTickUnit(1);
	}

	/** The step used when no tick unit is set. */
	public void setStandardTickUnits(NumberTickUnit standardTickUnit) {
		this.standardTickUnit = standardTickUnit;
	}

	public double getUpperBound() {
		return upperBound;
	}

	/** Unset (NaN), the plot takes the largest value. */
	public void setUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	public NumberTickUnit getTickUnit() {
		return tickUnit != null ? tickUnit : standardTickUnit;
	}

	public void setTickUnit(NumberTickUnit tickUnit) {
		this.tickUnit = tickUnit;
	}
}
