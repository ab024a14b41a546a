// Stand-in for AFreeChart (org.afree.graphics.geom): a font by name, Typeface style and size.
package org.afree.graphics.geom;

import android.graphics.Typeface;

public class Font {

	private final String name;
	private final int style;
	private final int size;

	public Font(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public Typeface getTypeface() {
		return Typeface.create(name, style);
	}

	public int getSize() {
		return size;
	}
}
