/*
 * Creates MemoryTokenCache instances that need no dependencies. create() returns one shared
 * factory kept in a nested holder class, but get() still builds a new cache each time.
 */
package auth.token;

import dagger.internal.Factory;

public final class DefaultObjectFactory implements Factory<MemoryTokenCache> {
  public static DefaultObjectFactory create() {
    return InstanceHolder.instance();
  }

  public static MemoryTokenCache newInstance() {
    return new MemoryTokenCache();
  }

  @Override
  public MemoryTokenCache get() {
    return newInstance();
  }

  private abstract static class InstanceHolder {
    private static final DefaultObjectFactory INSTANCE = new DefaultObjectFactory();

    static DefaultObjectFactory instance() {
      return INSTANCE;
    }
  }
}
