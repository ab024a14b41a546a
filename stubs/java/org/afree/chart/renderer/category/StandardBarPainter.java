// Stand-in for AFreeChart (org.afree.chart.renderer.category): paints a bar as a plain filled rectangle.
package org.afree.chart.renderer.category;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.afree.graphics.geom.RectShape;

public class StandardBarPainter {

	public void paintBar(Canvas canvas, RectShape bar, int color, boolean outline) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawRect(bar.getX(), bar.getY(), bar.getX() + bar.getWidth(), bar.getY() + bar.getHeight(), paint);
		if (outline) {
			paint.setStyle(Paint.Style.STROKE);
			// The outline is always grey here, while AFreeChart uses the renderer's outline paint.
			paint.setColor(android.graphics.Color.GRAY);
			canvas.drawRect(bar.getX(), bar.getY(), bar.getX() + bar.getWidth(), bar.getY() + bar.getHeight(), paint);
		}
	}
}
