// Stand-in for AFreeChart (org.afree.graphics.geom): a rectangle (x, y, width, height).
package org.afree.graphics.geom;

public class RectShape {

	private float x, y, width, height;

	public RectShape() {
	}

	public RectShape(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** Copies this rectangle's bounds into the given one. */
	public void getBounds(RectShape bounds) {
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;
	}

	public boolean contains(double px, double py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
