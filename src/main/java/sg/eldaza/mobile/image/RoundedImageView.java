/*
 * Draws its bitmap as a circle by handing it to getCroppedBitmap, which ImageLoader also calls for
 * round images. A drawable that is not a bitmap, or a view not yet sized, falls back to
 * ImageView's own drawing.
 */
package sg.eldaza.mobile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its bitmap cut to a circle.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null || getWidth() == 0
				|| getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The diameter is the shorter side, and the circle is drawn from the top-left corner; e.g.
		// a 200x120 view gets a 120-pixel circle at its left edge. The circle bitmap is rebuilt on
		// every draw.
		canvas.drawBitmap(getCroppedBitmap(bitmap, Math.min(getWidth(), getHeight())), 0, 0, null);
	}

	/**
	 * The bitmap scaled to diameter by diameter pixels and cut to a circle.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, int diameter) {
		// A non-square bitmap is stretched to the square, not cropped to it.
		Bitmap scaled = bitmap.getWidth() == diameter && bitmap.getHeight() == diameter ? bitmap
				: Bitmap.createScaledBitmap(bitmap, diameter, diameter, true);
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, diameter, diameter);
		canvas.drawBitmap(scaled, rect, rect, paint);
		return output;
	}
}
