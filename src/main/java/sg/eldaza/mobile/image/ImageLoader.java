package sg.eldaza.mobile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.eldaza.mobile.activity.R;

/**
 * Loads images by URL into image views: from memory, then from the file cache, then from the
 * network in the background. A recycled view gets only the image last asked for it. The type
 * given to the constructor ("agent", "listing", ...) chooses the placeholder.
 */
public class ImageLoader {

	private static final int MAX_DECODE_SIZE = 1024;
	private static final MemoryCache memoryCache = new MemoryCache();
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);

	private final FileCache fileCache;
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int stubId;

	public ImageLoader(Context context) {
		this(context, null);
	}

	public ImageLoader(Context context, String type) {
		fileCache = new FileCache(context);
		stubId = "agent".equals(type) ? R.drawable.agent_stub : R.drawable.image_placeholder;
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, true);
	}

	/**
	 * With showStub, the placeholder is shown while loading and when the image cannot be had;
	 * otherwise the view is left empty then.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean showStub) {
		display(url, imageView, showStub ? stubId : 0, false);
	}

	/**
	 * The image cut to a circle.
	 */
	public void DisplayRoundImage(String url, ImageView imageView, Context context) {
		display(url, imageView, stubId, true);
	}

	/**
	 * A load still running for this view will not set its image.
	 */
	public void cancelLoadImage(ImageView imageView) {
		imageViews.remove(imageView);
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	private void display(final String url, final ImageView imageView, final int placeholder, final boolean round) {
		imageViews.put(imageView, url);
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(round ? round(cached) : cached);
			return;
		}
		showPlaceholder(imageView, placeholder);
		if (url == null || url.trim().isEmpty()) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageViews.get(imageView))) {
							return;
						}
						if (bitmap == null) {
							showPlaceholder(imageView, placeholder);
						} else {
							imageView.setImageBitmap(round ? round(bitmap) : bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap round(Bitmap bitmap) {
		return RoundedImageView.getCroppedBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
	}

	private void showPlaceholder(ImageView imageView, int placeholder) {
		if (placeholder != 0) {
			imageView.setImageResource(placeholder);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Blocks: the image from the file cache, or downloaded into it. A value that is not a network
	 * URL is read as a local file path. Null when it cannot be had.
	 */
	public Bitmap getBitmap(String url) {
		if (!URLUtil.isNetworkUrl(url)) {
			return url == null ? null : decodeFile(new File(url));
		}
		File file = fileCache.getFile(url);
		Bitmap bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.close();
			input.close();
			return decodeFile(file);
		} catch (Exception e) {
			Log.w("ImageLoader", "Cannot load " + url + ": " + e);
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Decodes the file at no more than about MAX_DECODE_SIZE pixels a side; null if it is not an
	 * image.
	 */
	public Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		int scale = 1;
		while (bounds.outWidth / scale > MAX_DECODE_SIZE || bounds.outHeight / scale > MAX_DECODE_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * The name a photo of this URL is saved under in the AgentConnect folder.
	 */
	public static String generatePhotoFilename(String url) {
		return "photo_" + Integer.toHexString(url.hashCode()) + ".jpg";
	}

	/**
	 * Keeps the photo in the AgentConnect folder of external storage, named by generatePhotoFilename.
	 */
	public void saveFileToStorage(Bitmap bitmap, String url) {
		File folder = new File(Environment.getExternalStorageDirectory(), "AgentConnect");
		folder.mkdirs();
		try {
			OutputStream output = new FileOutputStream(new File(folder, generatePhotoFilename(url)));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
			output.close();
		} catch (Exception e) {
			Log.w("ImageLoader", "Cannot save " + url + ": " + e);
		}
	}
}
