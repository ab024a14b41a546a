/*
 * Collects the finger's strokes in one Path, which onDraw paints over a white fill. Touches add to
 * the path and mark the pad signed, clearSignature empties it, and saveSignature renders the view
 * into a bitmap.
 */
package sg.eldaza.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A pad for drawing a signature with a finger, black on white.
 */
public class SignatureCaptureView extends View {

	private final Paint paint = new Paint();
	private final Path path = new Path();
	private boolean signed = false;

	public SignatureCaptureView(Context context) {
		this(context, null);
	}

	public SignatureCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// This is 5 density-independent pixels, e.g. 10 pixels at density 2.
		paint.setStrokeWidth(5f * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		// Returning true for the down event makes the view receive the move and up events that
		// follow.
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Points batched since the last event are added first, so a fast stroke keeps its
			// curve.
			for (int i = 0; i < event.getHistorySize(); i++) {
				path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			path.lineTo(x, y);
			signed = true;
			invalidate();
			return true;
		default:
			return false;
		}
	}

	public void clearSignature() {
		path.reset();
		signed = false;
		invalidate();
	}

	/**
	 * The signature as a Base64 PNG, or null when nothing has been drawn.
	 */
	public String saveSignature() {
		// A view that has not been laid out has zero size, which createBitmap rejects.
		if (!signed || getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// draw runs onDraw, so the white fill is part of the image.
		draw(new Canvas(bitmap));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}
}
