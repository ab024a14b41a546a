package sg.eldaza.mobile.component;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Slide show of project photos in one drawable: each photo is held for the pause time, then
 * cross-fades into the next over the transition time, and the last fades back into the first. The
 * cycle stops once the owning fragment is no longer added, so a closed screen is not redrawn.
 */
public class CyclicTransitionProjectDetailsPhotoDrawable extends Drawable {
	private final Drawable[] photos;
	private final Fragment owner;
	private int current = 0;
	private int transitionDuration;
	private int pauseDuration;
	/** Uptime at which the fade to the next photo began, or -1 while a photo is held. */
	private long transitionStart = -1;

	private final Runnable startNextTransition = new Runnable() {
		@Override
		public void run() {
			if (owner.isAdded()) {
				transitionStart = SystemClock.uptimeMillis();
				invalidateSelf();
			}
		}
	};

	public CyclicTransitionProjectDetailsPhotoDrawable(Drawable[] photos, Fragment owner) {
		this.photos = photos;
		this.owner = owner;
	}

	/**
	 * Both durations are in milliseconds. With fewer than two photos the first one is just shown.
	 */
	public void startTransition(int transitionDuration, int pauseDuration) {
		this.transitionDuration = transitionDuration;
		this.pauseDuration = pauseDuration;
		if (photos.length > 1) {
			scheduleSelf(startNextTransition, SystemClock.uptimeMillis() + pauseDuration);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (photos.length == 0) {
			return;
		}
		drawPhoto(canvas, photos[current], 255);
		if (transitionStart < 0) {
			return;
		}
		float progress = (SystemClock.uptimeMillis() - transitionStart) / (float) transitionDuration;
		int next = (current + 1) % photos.length;
		if (progress >= 1) {
			current = next;
			transitionStart = -1;
			drawPhoto(canvas, photos[current], 255);
			scheduleSelf(startNextTransition, SystemClock.uptimeMillis() + pauseDuration);
		} else {
			drawPhoto(canvas, photos[next], (int) (255 * progress));
			invalidateSelf();
		}
	}

	/**
	 * The photos may be shared with other views, so the alpha is put back after drawing.
	 */
	private void drawPhoto(Canvas canvas, Drawable photo, int alpha) {
		photo.setBounds(getBounds());
		photo.setAlpha(alpha);
		photo.draw(canvas);
		photo.setAlpha(255);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
