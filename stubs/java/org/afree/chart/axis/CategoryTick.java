// Stand-in for AFreeChart (org.afree.chart.axis): the tick (and label) of one category.
package org.afree.chart.axis;

public class CategoryTick {

	private final Comparable category;

	public CategoryTick(Comparable category) {
		this.category = category;
	}

	public Comparable getCategory() {
		return category;
	}
}
