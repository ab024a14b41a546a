// Stand-in for AFreeChart (org.afree.chart.axis): the category (domain) axis of a category plot.
package org.afree.chart.axis;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.afree.data.category.CategoryDataset;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;

public class CategoryAxis extends Axis {

	private CategoryDataset dataset;
	private double lowerMargin = 0.05;
	private double upperMargin = 0.05;
	private CategoryLabelPositions categoryLabelPositions = CategoryLabelPositions.STANDARD;

	public CategoryAxis(String label) {
		super(label);
	}

	/** Set by the plot that holds this axis. */
	public void setDataset(CategoryDataset dataset) {
		this.dataset = dataset;
	}

	/** One tick per category, in dataset order. */
	public List refreshTicks(Canvas g, AxisState state, RectShape dataArea, RectangleEdge edge) {
		List<CategoryTick> ticks = new ArrayList<CategoryTick>();
		if (dataset != null) {
			for (int i = 0; i < dataset.getColumnCount(); i++) {
				ticks.add(new CategoryTick(dataset.getColumnKey(i)));
			}
		}
		return ticks;
	}

	public double getLowerMargin() {
		return lowerMargin;
	}

	/** Share of the axis length left empty before the first category. */
	public void setLowerMargin(double lowerMargin) {
		this.lowerMargin = lowerMargin;
	}

	public double getUpperMargin() {
		return upperMargin;
	}

	/** Share of the axis length left empty after the last category. */
	public void setUpperMargin(double upperMargin) {
		this.upperMargin = upperMargin;
	}

	public CategoryLabelPositions getCategoryLabelPositions() {
		return categoryLabelPositions;
	}

	public void setCategoryLabelPositions(CategoryLabelPositions categoryLabelPositions) {
		this.categoryLabelPositions = categoryLabelPositions;
	}
}
