/*
 * LRU cache whose budget is counted in bitmap bytes rather than entries, so maxSize is a byte
 * count.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.cocos.funtv.FunApplication;

public final class BitmapLruCache extends LruCache<Object, Object> {

	/**
	 * The application argument is not kept.
	 */
	public BitmapLruCache(FunApplication context, int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(Object key, Object value) {
		// Every value must be a Bitmap; for example, 100 rows of 400 bytes count as 40000.
		Bitmap bitmap = (Bitmap) value;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}
