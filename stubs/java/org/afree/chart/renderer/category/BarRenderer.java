// Stand-in for AFreeChart (org.afree.chart.renderer.category): draws the bars of a category plot, one colour per
// series (row).
package org.afree.chart.renderer.category;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class BarRenderer {

	private static final int[] DEFAULT_COLORS = { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN };

	private final Map<Integer, SolidColor> seriesPaints = new HashMap<Integer, SolidColor>();
	private boolean drawBarOutline = true;
	private boolean shadowVisible = true;
	private StandardBarPainter barPainter = new StandardBarPainter();

	public void setDrawBarOutline(boolean drawBarOutline) {
		this.drawBarOutline = drawBarOutline;
	}

	public void setShadowVisible(boolean shadowVisible) {
		this.shadowVisible = shadowVisible;
	}

	public void setSeriesPaintType(int series, SolidColor paint) {
		seriesPaints.put(series, paint);
	}

	public void setBarPainter(StandardBarPainter barPainter) {
		this.barPainter = barPainter;
	}

	public void drawBar(Canvas canvas, RectShape bar, int series) {
		SolidColor paint = seriesPaints.get(series);
		// A series with no paint set cycles through six fixed colours here, while AFreeChart takes
		// it from the plot's drawing supplier.
		int color = paint != null ? paint.getColor() : DEFAULT_COLORS[series % DEFAULT_COLORS.length];
		if (shadowVisible) {
			barPainter.paintBar(canvas, new RectShape(bar.getX() + 4, bar.getY() + 4, bar.getWidth(), bar.getHeight()),
					Color.LTGRAY, false);
		}
		barPainter.paintBar(canvas, bar, color, drawBarOutline);
	}
}
