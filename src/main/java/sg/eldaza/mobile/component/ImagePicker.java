package sg.eldaza.mobile.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks one image, from the gallery or from the camera. The camera returns only its small preview
 * picture; a gallery image is scaled down by powers of two to at most MAX_SIDE pixels a side.
 */
public class ImagePicker {
	private static final int MAX_SIDE = 1024;

	/**
	 * A chooser between the gallery and the camera, to be started for a result.
	 */
	public static Intent getPickImageIntent(Context context) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Intent chooser = Intent.createChooser(pickIntent, "Select Image");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
		return chooser;
	}

	/**
	 * The picked image, or null when the pick was cancelled or the image cannot be read.
	 */
	public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		Uri uri = data.getData();
		if (uri == null) {
			// The camera puts its preview picture in the "data" extra.
			return data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(context, uri, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			return decode(context, uri, options);
		} catch (IOException e) {
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
