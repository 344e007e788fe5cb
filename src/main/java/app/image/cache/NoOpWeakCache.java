/*
 * Weak cache that stores nothing: every lookup returns null, and both store and trim calls do
 * nothing.
 */
package app.image.cache;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;
import coil.memory.WeakMemoryCache;

import java.util.Map;

public final class NoOpWeakCache implements WeakMemoryCache {
  @Override
  public MemoryCache.Value b(MemoryCache.Key key) {
    return null;
  }

  @Override
  public void c(MemoryCache.Key key, Bitmap bitmap,
      Map extras, int size) {}

  @Override
  public void a(int level) {}
}
