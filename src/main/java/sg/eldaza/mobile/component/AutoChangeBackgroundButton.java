/*
 * A Button that swaps to a brightness-shifted background while pressed. At construction it reads
 * the AutoChangeBackground attributes and, when a solid colour is given, builds a rounded
 * rectangle as the background; otherwise it keeps the background already set. A shifted copy is
 * prepared once, and a touch listener swaps the two on press and release.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;

public class AutoChangeBackgroundButton extends Button {

    private Drawable drawableOriginal;
    private Drawable drawableTemp;

    public AutoChangeBackgroundButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index in styleable order: 0 solid colours, 1 stroke colours, 2
        // corner radius, 3 stroke width.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AutoChangeBackground,
                0, 0);
        try {
            ColorStateList solidColors = a.getColorStateList(0);
            ColorStateList strokeColors = a.getColorStateList(1);
            // These defaults, 6 for the radius and 2 for the stroke, are raw pixels and are not
            // scaled for density.
            int cornerRadius = a.getDimensionPixelSize(2, 6);
            int strokeWidth = a.getDimensionPixelSize(3, 2);

            if(solidColors != null) {
                // create compound drawable programmatically
                GradientDrawable compoundDrawable = new GradientDrawable();
                compoundDrawable.setShape(GradientDrawable.RECTANGLE);
                // Only the state list's default colour is used, so pressed or disabled entries in
                // it have no effect.
                compoundDrawable.setColor(solidColors.getDefaultColor());
                compoundDrawable.setCornerRadius(cornerRadius);
                if(strokeColors != null) compoundDrawable.setStroke(strokeWidth, strokeColors.getDefaultColor());
                // Copied and mutated so this drawable keeps its own state rather than sharing it
                // with other drawables from the same constant state.
                drawableOriginal = compoundDrawable.getConstantState().newDrawable().mutate();
                setBackgroundDrawable(drawableOriginal);
            }

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }

        // if still no background drawable, get it
        if(drawableOriginal == null) drawableOriginal = getBackground();

        if(drawableOriginal != null) {
            // A separate mutated copy, so the brightness change of -50 stays off drawableOriginal.
            drawableTemp = drawableOriginal.getConstantState().newDrawable().mutate();
            UIUtil.changeBrightness(drawableTemp, -50);
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN: setBackgroundDrawable(drawableTemp); break;
                        case MotionEvent.ACTION_UP: setBackgroundDrawable(drawableOriginal); break;
                        case MotionEvent.ACTION_CANCEL: setBackgroundDrawable(drawableOriginal); break;
                    }
                    // Returning false lets the button's own touch handling, including clicks,
                    // still run; other actions such as moves leave the current background as it
                    // is.
                    return false;
                }
            });
        }
    }

}
