/*
 * A Spinner whose background swaps to a brightness-shifted copy while pressed. When the
 * AutoChangeBackground attributes give a solid colour, it builds a rounded rectangle background;
 * otherwise it keeps the background from XML. The shifted copy is prepared once, and a touch
 * listener swaps the two on press and release.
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
import android.widget.Spinner;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;

public class AutoChangeBackgroundSpinner extends Spinner {

    private Drawable drawableOriginal;
    private Drawable drawableTemp;

    public AutoChangeBackgroundSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AutoChangeBackground,
                0, 0);
        try {
            // Only indices 0 (solid colours) and 1 (stroke colours) are read; corner radius and
            // stroke width are fixed at 6 and 2 px.
            ColorStateList solidColors = a.getColorStateList(0);
            ColorStateList strokeColors = a.getColorStateList(1);

            if(solidColors != null) {
                // create compound drawable programmatically
                GradientDrawable compoundDrawable = new GradientDrawable();
                compoundDrawable.setShape(GradientDrawable.RECTANGLE);
                // Only the state list's default colour is used, so other states in it are ignored.
                compoundDrawable.setColor(solidColors.getDefaultColor());
                compoundDrawable.setCornerRadius(6);
                if(strokeColors != null) compoundDrawable.setStroke(2, strokeColors.getDefaultColor());
                // Copied and mutated so this drawable keeps its own state rather than sharing it
                // through the constant state.
                drawableOriginal = compoundDrawable.getConstantState().newDrawable().mutate();
                setBackgroundDrawable(drawableOriginal);
            }

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading throws.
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
                    // Returning false leaves the spinner's own touch handling, which opens its
                    // dropdown, in effect.
                    return false;
                }
            });
        }
    }

}
