package sg.eldaza.mobile.image;

import android.content.Context;

import java.io.File;

/**
 * The app's image cache folder: downloaded images, keyed by URL, and temporary photo files.
 */
public class FileCache {

	private final Context context;
	private File cacheDir;

	/**
	 * The folder is resolved on first use, so this may be built before an activity is attached.
	 */
	public FileCache(Context context) {
		this.context = context;
	}

	public File getCacheDir() {
		if (cacheDir == null) {
			File base = context.getExternalCacheDir();
			if (base == null) {
				base = context.getCacheDir();
			}
			cacheDir = new File(base, "images");
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * Where the image of this URL is kept; the file may not exist yet.
	 */
	public File getFile(String url) {
		return new File(getCacheDir(), String.valueOf(url.hashCode()));
	}

	public void clear() {
		File[] files = getCacheDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}
}
