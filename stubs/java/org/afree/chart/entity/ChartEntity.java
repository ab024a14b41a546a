// Stand-in for AFreeChart (org.afree.chart.entity): an area of a drawn chart.
package org.afree.chart.entity;

import org.afree.graphics.geom.RectShape;

public class ChartEntity {

	private final RectShape area;

	public ChartEntity(RectShape area) {
		this.area = area;
	}

	public RectShape getArea() {
		return area;
	}
}
