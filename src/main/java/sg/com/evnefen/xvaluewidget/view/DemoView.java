/*
 * Renders an AFreeChart over the whole view on each draw and turns a finger-down into a
 * ChartTouchEvent for the registered listeners. Drawing fills the shared ChartRenderingInfo with
 * the chart's entities, and the touch hit-test reads them back, so a touch is resolved only
 * against what was last drawn. setChart swaps the chart and requests a redraw.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartRenderingInfo;
import org.afree.chart.ChartTouchEvent;
import org.afree.chart.ChartTouchListener;
import org.afree.graphics.geom.RectShape;

/**
 * A view that draws an AFreeChart over its whole area and tells its listeners which chart
 * entity a touch lands on.
 */
public class DemoView extends View {

	private AFreeChart chart;
	/**
	 * One instance is reused: each chart.draw refills it, and onTouchEvent and getInfo read it.
	 */
	private final ChartRenderingInfo info = new ChartRenderingInfo();
	private final List<ChartTouchListener> chartTouchListeners = new ArrayList<ChartTouchListener>();

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChart(AFreeChart chart) {
		this.chart = chart;
		invalidate();
	}

	/**
	 * The entities of the last drawing.
	 */
	public ChartRenderingInfo getInfo() {
		return info;
	}

	public void addChartTouchListener(ChartTouchListener listener) {
		chartTouchListeners.add(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chart != null) {
			// The drawing area is the current view size in pixels, so the entity positions match
			// the touch coordinates.
			chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()), info);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && chart != null) {
			ChartTouchEvent chartTouchEvent = new ChartTouchEvent(chart, event,
					info.getEntityCollection().getEntity(event.getX(), event.getY()));
			// Iterates over a copy, so a listener that registers another listener during the
			// callback does not break the loop.
			for (ChartTouchListener listener : new ArrayList<ChartTouchListener>(chartTouchListeners)) {
				listener.chartTouched(chartTouchEvent);
			}
			// Consumes the down event only while a chart is set. Other actions and chartless views
			// fall through to View.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
