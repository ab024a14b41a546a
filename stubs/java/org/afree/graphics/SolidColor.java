// Stand-in for AFreeChart (org.afree.graphics): a paint of one colour.
package org.afree.graphics;

public class SolidColor {

	private final int color;

	public SolidColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
