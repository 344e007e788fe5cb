/*
 * Strong cache bounded by a total bitmap size. It holds entries in an LruBitmapCache, which it
 * creates pointing back at itself, so anything that cache drops flows into the shared weak cache.
 * Bitmaps too big to fit go straight to the weak cache, and trim levels decide between clearing
 * everything and shrinking.
 */
package app.image.cache;

import android.graphics.Bitmap;

import clock.BitmapSizer;

import coil.memory.MemoryCache;
import coil.memory.StrongMemoryCache;
import coil.memory.WeakMemoryCache;

import java.util.Map;

public final class SizeBoundedStrongCache implements StrongMemoryCache {
  private final LruBitmapCache lruCache;
  private final WeakMemoryCache weakCache;

  public SizeBoundedStrongCache(int maxByteSize,
      WeakMemoryCache weakCache) {
    this.weakCache = weakCache;
    // Passing this lets LruBitmapCache reach weakCache through weakCacheOf whenever an entry is
    // removed.
    this.lruCache = new LruBitmapCache(maxByteSize, this);
  }

  public int maxSize() {
    return lruCache.e();
  }

  public int size() {
    return lruCache.i();
  }

  // Bitmaps larger than the whole cache are handed to the weak cache instead.
  @Override
  public void c(final MemoryCache.Key key, Bitmap bitmap,
                Map extras) {
    int bitmapSize = BitmapSizer.byteSizeOf(bitmap);
    // Sizes equal to maxSize still fit. For example, with a max of 1000, a bitmap of 1000 is
    // cached in the LRU, while one of 1200 takes the else branch.
    if (bitmapSize <= maxSize()) {
      lruCache.put(key, new SizeBoundedStrongCache.CacheEntry(bitmap, extras, bitmapSize));
    } else {
      lruCache.g(key);
      weakCache.c(key, bitmap, extras, bitmapSize);
    }
  }


  public void clear() {
    lruCache.evictAll();
  }

  // Clears everything at high trim levels and halves the cache at moderate ones.
  @Override
  public void a(int level) {
    // For example, level 40 or above clears all entries, and level 15 passes half the current size
    // to lruCache.l. Levels 20 to 39, and any level below 10, leave the cache as it is.
    if (level >= 40) {
      clear();
    } else if (10 <= level && level < 20) {
      lruCache.l(size() / 2);
    }
  }
  /**
   * Holds a bitmap with its extras and a size computed once at insertion, which sizeOf reports
   * back to the LRU cache.
   */
  static final class CacheEntry {
    private final Bitmap bitmap;
    private final Map extras;
    private final int size;

    public final Bitmap getBitmap() {
      return this.bitmap;
    }

    public final Map getExtras() {
      return this.extras;
    }

    public final int getSize() {
      return this.size;
    }

    public CacheEntry(Bitmap bitmap, Map extras, int size) {
      this.bitmap = bitmap;
      this.extras = extras;
      this.size = size;
    }
  }

  public static final WeakMemoryCache weakCacheOf(final SizeBoundedStrongCache value) {
    return value.weakCache;
  }

  @Override
  public MemoryCache.Value b(MemoryCache.Key key) {
    CacheEntry entry = this.lruCache.d(key);
    // A found entry is rewrapped in a new Value each time, while a null lookup result gives null.
    return entry != null ? new MemoryCache.Value(entry.getBitmap(), entry.getExtras()) : null;
  }
}
