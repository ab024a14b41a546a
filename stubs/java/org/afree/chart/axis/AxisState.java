// Stand-in for AFreeChart (org.afree.chart.axis): the state of an axis while it is drawn (nothing is kept in the stand-in).
package org.afree.chart.axis;

public class AxisState {
}
