/*
 * Plays a movie decoded from a stream by drawing the frame for the current elapsed time, then
 * invalidating itself so every draw schedules the next one.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

public class GifMovieView extends View {

	private Movie mMovie;
	/**
	 * Uptime in milliseconds of the first draw; zero means playback has not started yet.
	 */
	private long mMoviestart;

	public GifMovieView(Context context, InputStream inputStream) {
		super(context);
		mMovie = Movie.decodeStream(inputStream);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		super.onDraw(canvas);
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMoviestart == 0) {
			mMoviestart = now;
		}
		int movieDuration = mMovie.duration();
		// Elapsed time wraps at the movie length, so 2500 ms into a 1000 ms movie shows the frame
		// at 500 ms; a zero duration holds the first frame.
		int duration = movieDuration > 0 ? (int) ((now - mMoviestart) % movieDuration) : 0;
		mMovie.setTime(duration);
		mMovie.draw(canvas, 10, 10);
		this.invalidate();
	}
}
