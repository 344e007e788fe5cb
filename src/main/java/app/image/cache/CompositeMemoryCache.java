/*
 * Combines a strong and a weak memory cache behind one MemoryCache. Reads try the strong cache
 * first and fall back to the weak cache, writes go only to the strong one, and trim requests reach
 * both.
 */
package app.image.cache;

import clock.MapSanitizer;

import coil.memory.MemoryCache;
import coil.memory.StrongMemoryCache;
import coil.memory.WeakMemoryCache;

public final class CompositeMemoryCache implements MemoryCache {
  private final StrongMemoryCache strongCache;
  private final WeakMemoryCache weakCache;

  public CompositeMemoryCache(StrongMemoryCache strongCache, WeakMemoryCache weakCache) {
    this.strongCache = strongCache;
    this.weakCache = weakCache;
  }

  @Override
  public MemoryCache.Value b(MemoryCache.Key key) {
    MemoryCache.Value value = strongCache.b(key);
    // A null result from the strong cache falls through to the weak cache. A hit in the strong
    // cache skips the weak lookup entirely.
    return value != null ? value : weakCache.b(key);
  }

  // Stores a copy of the key whose extras have been passed through the sanitizer.
  @Override
  public void c(MemoryCache.Key key,
      MemoryCache.Value value) {
    MemoryCache.Key sanitizedKey = MemoryCache.Key.b(key, null, MapSanitizer.sanitize(key.f()), 1, null);
    // Only the strong cache is written. With the shown strong caches, entries reach the weak cache
    // only when a strong cache forwards them there.
    strongCache.c(sanitizedKey, value.a(), MapSanitizer.sanitize(value.b()));
  }

  @Override
  public void a(int level) {
    // Both caches get the same level, strong first, so each applies its own trimming policy.
    strongCache.a(level);
    weakCache.a(level);
  }
}
