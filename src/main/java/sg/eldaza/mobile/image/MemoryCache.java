/*
 * Keeps bitmaps in an access-ordered map with a running byte total; every method is synchronized
 * on the instance, so background loads and the main thread can share one cache.
 */
package sg.eldaza.mobile.image;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by key, up to a quarter of the heap; the least recently used go first.
 */
public class MemoryCache {

	/**
	 * The true flag gives access order: get moves a key to the tail, so iteration starts with the
	 * least recently used.
	 */
	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(10, 0.75f, true);
	private long size = 0;
	private final long limit = Runtime.getRuntime().maxMemory() / 4;

	public synchronized Bitmap get(String key) {
		return cache.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		remove(key);
		if (bitmap == null) {
			return;
		}
		cache.put(key, bitmap);
		size += bitmap.getByteCount();
		Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
		// The new bitmap sits at the tail, so it goes last; one larger than the whole limit evicts
		// itself too.
		while (size > limit && iterator.hasNext()) {
			size -= iterator.next().getValue().getByteCount();
			iterator.remove();
		}
	}

	public synchronized void remove(String key) {
		Bitmap old = cache.remove(key);
		if (old != null) {
			size -= old.getByteCount();
		}
	}

	public synchronized void clear() {
		cache.clear();
		size = 0;
	}
}
