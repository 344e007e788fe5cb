/*
 * Acts as a strong cache that keeps nothing itself, passing every stored bitmap, with its extras
 * and computed size, on to the wrapped weak cache. Lookups always miss and trimming does nothing,
 * since no entries are held.
 */
package app.image.cache;

import android.graphics.Bitmap;

import clock.BitmapSizer;

import coil.memory.MemoryCache;
import coil.memory.StrongMemoryCache;
import coil.memory.WeakMemoryCache;

import java.util.Map;

public final class ForwardingStrongCache implements StrongMemoryCache {
  private final WeakMemoryCache weakCache;

  public ForwardingStrongCache(WeakMemoryCache weakCache) {
    this.weakCache = weakCache;
  }

  @Override
  public MemoryCache.Value b(MemoryCache.Key key) {
    // Always a miss, so any composite cache that checks this first falls straight through to its
    // weak cache.
    return null;
  }

  // Nothing is held strongly; every entry goes straight to the weak cache.
  @Override
  public void c(MemoryCache.Key key,
      Bitmap bitmap, Map extras) {
    weakCache.c(key, bitmap, extras, BitmapSizer.byteSizeOf(bitmap));
  }

  @Override
  public void a(int level) {}
}
