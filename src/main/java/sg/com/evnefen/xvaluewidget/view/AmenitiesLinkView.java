package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An underlined blue text that the widget makes open a web page.
 */
public class AmenitiesLinkView extends TextView {

	public AmenitiesLinkView(Context context) {
		this(context, null);
	}

	public AmenitiesLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.BLUE);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public void setLinkText(String text) {
		setText(text);
	}
}
