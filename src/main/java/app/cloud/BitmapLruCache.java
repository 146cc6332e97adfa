package app.cloud;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's LruCache. Bitmaps count by their size in kilobytes, so maxSize is a budget in
 * kilobytes; any other value counts as one entry.
 */
public class BitmapLruCache<K, V> extends LruCache<K, V> {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(K key, V value) {
        // Sizes round down to whole kilobytes, at least 1: a 100×100 ARGB_8888 bitmap is 40000
        // bytes, so it counts as 39.
        return value instanceof Bitmap ? Math.max(1, ((Bitmap) value).getByteCount() / 1024) : 1;
    }
}
