// Stand-in for AFreeChart (org.afree.chart.axis): the turn of the category labels.
package org.afree.chart.axis;

public class CategoryLabelPositions {

	public static final CategoryLabelPositions STANDARD = new CategoryLabelPositions(0);
	/** Labels read upwards (turned 90 degrees anticlockwise). */
	public static final CategoryLabelPositions UP_90 = new CategoryLabelPositions(-90);

	private final float angle;

	private CategoryLabelPositions(float angle) {
		this.angle = angle;
	}

	/** In degrees, clockwise. */
	public float getAngle() {
		return angle;
	}
}
