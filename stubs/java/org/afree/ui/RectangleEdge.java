// Stand-in for AFreeChart (org.afree.ui): a side of a rectangle.
package org.afree.ui;

public enum RectangleEdge {
	TOP, BOTTOM, LEFT, RIGHT
}
