/*
 * Compound row view that inflates simple_quick_menu_row into itself and keeps its icon, label,
 * value and indicator views, so callers can fill them directly.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class SimpleQuickMenuRow extends LinearLayout {
    private ImageView imageViewIcon;
    private TextView textViewLabel;
    private TextView textViewValue;
    private ImageView imageViewIndicator;

    public SimpleQuickMenuRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them; the layout must contain all four ids.
        View.inflate(context, R.layout.simple_quick_menu_row, this);
        imageViewIcon = (ImageView) findViewById(R.id.imageView_icon);
        textViewLabel = (TextView) findViewById(R.id.textView_label);
        textViewValue = (TextView) findViewById(R.id.textView_value);
        imageViewIndicator = (ImageView) findViewById(R.id.imageView_indicator);
    }

    public ImageView getImageViewIcon() {
        return imageViewIcon;
    }

    public TextView getTextViewLabel() {
        return textViewLabel;
    }

    public TextView getTextViewValue() {
        return textViewValue;
    }

    public ImageView getImageViewIndicator() {
        return imageViewIndicator;
    }
}
