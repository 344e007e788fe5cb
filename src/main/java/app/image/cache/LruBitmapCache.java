/*
 * Backs SizeBoundedStrongCache with an androidx LruCache whose capacity is counted in each entry's
 * stored size rather than in entry count. Every entry that leaves this cache is offered to the
 * owner's weak cache.
 */
package app.image.cache;

import androidx.collection.LruCache;

import coil.memory.MemoryCache;
import coil.memory.WeakMemoryCache;

public final class LruBitmapCache extends LruCache<MemoryCache.Key, SizeBoundedStrongCache.CacheEntry> {
  final SizeBoundedStrongCache cache;

  @Override
  protected int sizeOf(MemoryCache.Key key,
      SizeBoundedStrongCache.CacheEntry value) {
    // Returns the size fixed when the entry was built, so the total stays consistent while the
    // entry is cached, as LruCache requires.
    return value.getSize();
  }

  // Evicted entries move on to the weak cache.
  @Override
  protected void entryRemoved(boolean evicted, MemoryCache.Key key,
      SizeBoundedStrongCache.CacheEntry oldValue,
      SizeBoundedStrongCache.CacheEntry newValue) {
    // LruCache calls this for evictions, explicit removals and replacements alike, and evicted is
    // ignored, so every departing entry, including one replaced by put, is passed on to the weak
    // cache.
    WeakMemoryCache weakCache = SizeBoundedStrongCache.weakCacheOf(this.cache);
    weakCache.c(key,
        oldValue.getBitmap(),
        oldValue.getExtras(),
        oldValue.getSize());
  }

  LruBitmapCache(int maxSize, SizeBoundedStrongCache cache) {
    super(maxSize);
    this.cache = cache;
  }
}
