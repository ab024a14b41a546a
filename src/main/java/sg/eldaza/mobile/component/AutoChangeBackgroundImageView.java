/*
 * An ImageView that swaps to a brightness-shifted image while pressed. When the
 * AutoChangeBackground attributes give a solid colour, it builds a rounded rectangle and sets it
 * as the image, not the background. Otherwise it uses the image already set. A shifted copy is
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
import android.widget.ImageView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;

public class AutoChangeBackgroundImageView extends ImageView {

    private Drawable drawableOriginal;
    private Drawable drawableTemp;

    public AutoChangeBackgroundImageView(Context context, AttributeSet attrs) {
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
                // Only the state list's default colour is used, so other states in it have no
                // effect.
                compoundDrawable.setColor(solidColors.getDefaultColor());
                compoundDrawable.setCornerRadius(6);
                if(strokeColors != null) compoundDrawable.setStroke(2, strokeColors.getDefaultColor());
                // Copied and mutated so this drawable keeps its own state instead of sharing it
                // with other drawables from the same constant state.
                drawableOriginal = compoundDrawable.getConstantState().newDrawable().mutate();
                setImageDrawable(drawableOriginal);
            }

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading throws.
            a.recycle();
        }

        // if still no image drawable, get it
        if(drawableOriginal == null) drawableOriginal = getDrawable();

        if(drawableOriginal != null) {
            // A separate mutated copy, so the brightness change of -50 stays off drawableOriginal.
            drawableTemp = drawableOriginal.getConstantState().newDrawable().mutate();
            UIUtil.changeBrightness(drawableTemp, -50);
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN: setImageDrawable(drawableTemp); break;
                        case MotionEvent.ACTION_UP: setImageDrawable(drawableOriginal); break;
                        case MotionEvent.ACTION_CANCEL: setImageDrawable(drawableOriginal); break;
                    }
                    // Returning false lets the view's normal touch and click handling still run.
                    return false;
                }
            });
        }
    }

}
