// Stand-in for AFreeChart (org.afree.chart.plot): which way the bars of a plot run.
package org.afree.chart.plot;

public enum PlotOrientation {
	HORIZONTAL, VERTICAL
}
