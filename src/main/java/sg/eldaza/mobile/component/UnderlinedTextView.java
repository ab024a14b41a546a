package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is always drawn underlined, like a link.
 */
public class UnderlinedTextView extends TextView {

	public UnderlinedTextView(Context context) {
		this(context, null);
	}

	public UnderlinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
