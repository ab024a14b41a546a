package sg.eldaza.mobile.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: decoding files at a bounded size, EXIF rotation, thumbnails, downloads,
 * snapshots of views and Base64 for uploads. A failed decode or download gives null.
 */
public class ImageUtil {

	/**
	 * The clockwise rotation in degrees (0, 90, 180 or 270) recorded in the photo's EXIF data.
	 */
	public static int getAngleForImage(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		if (source == null || angle % 360 == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Decodes the file with the largest power-of-two reduction that keeps it at least the
	 * required size.
	 */
	public static Bitmap decodeFile(File file, Context context, int requiredWidth, int requiredHeight) {
		return decodeSampled(file.getAbsolutePath(), requiredWidth, requiredHeight);
	}

	private static Bitmap decodeSampled(String path, int requiredWidth, int requiredHeight) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sampleSize = 1;
		while (bounds.outWidth / (sampleSize * 2) >= requiredWidth && bounds.outHeight / (sampleSize * 2) >= requiredHeight) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The middle of the photo, scaled and cropped to exactly width by height.
	 */
	public static Bitmap getThumbnailFromFile(int width, int height, String path) {
		Bitmap bitmap = decodeSampled(path, width, height);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * JPEG in Base64, as the upload actions expect.
	 */
	public static String encodeImage(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Blocks on the network, so call it off the main thread.
	 */
	public static Bitmap getBitmapFromURL(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			Log.e("ImageUtil", "Cannot load " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static BitmapDrawable getBitmapDrawableFromURL(Context context, String url, int width, int height) {
		Bitmap bitmap = getBitmapFromURL(url);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/**
	 * The image scaled to the screen width, keeping its proportions.
	 */
	public static Bitmap getImageAccordingToScreenSize(Context context, String url) {
		Bitmap bitmap = getBitmapFromURL(url);
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * What the view currently shows, at its laid-out size.
	 */
	public static Bitmap getBitmapFromView(Context context, View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
