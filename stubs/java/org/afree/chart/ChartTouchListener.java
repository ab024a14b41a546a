// Stand-in for AFreeChart (org.afree.chart): told when a drawn chart is touched.
package org.afree.chart;

public interface ChartTouchListener {

	void chartTouched(ChartTouchEvent event);
}
