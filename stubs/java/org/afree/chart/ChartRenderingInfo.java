// Stand-in for AFreeChart (org.afree.chart): what a drawing of a chart produced (its entities).
package org.afree.chart;

import org.afree.chart.entity.EntityCollection;

public class ChartRenderingInfo {

	private final EntityCollection entityCollection = new EntityCollection();

	public EntityCollection getEntityCollection() {
		return entityCollection;
	}
}
