package sg.eldaza.mobile.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that dims the view while it is pressed and runs doAction when the finger is
 * lifted inside it. Lifting outside the view, or a cancelled touch, only restores it.
 */
public abstract class OnTouchEffectInterface implements View.OnTouchListener {
	private static final float PRESSED_ALPHA = 0.5f;

	public abstract void doAction(View view);

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			view.setAlpha(PRESSED_ALPHA);
			break;
		case MotionEvent.ACTION_UP:
			view.setAlpha(1f);
			if (event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0 && event.getY() <= view.getHeight()) {
				doAction(view);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			view.setAlpha(1f);
			break;
		}
		return true;
	}
}
