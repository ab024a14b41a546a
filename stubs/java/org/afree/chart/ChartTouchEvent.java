// Stand-in for AFreeChart (org.afree.chart): a touch on a chart, with the entity under it (or null).
package org.afree.chart;

import android.view.MotionEvent;

import org.afree.chart.entity.ChartEntity;

public class ChartTouchEvent {

	private final AFreeChart chart;
	private final MotionEvent trigger;
	private final ChartEntity entity;

	public ChartTouchEvent(AFreeChart chart, MotionEvent trigger, ChartEntity entity) {
		this.chart = chart;
		this.trigger = trigger;
		this.entity = entity;
	}

	public AFreeChart getChart() {
		return chart;
	}

	public MotionEvent getTrigger() {
		return trigger;
	}

	public ChartEntity getEntity() {
		return entity;
	}
}
