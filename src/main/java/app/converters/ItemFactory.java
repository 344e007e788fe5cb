/*
 * Dagger factory whose get and create each build a new RangeConverter. getInstance returns one
 * shared factory held by a lazily loaded holder.
 */
package app.converters;

import dagger.internal.Factory;

public final class ItemFactory implements Factory {
  public static ItemFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static RangeConverter create() {
    return new RangeConverter();
  }

  @Override
  public RangeConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final ItemFactory INSTANCE = new ItemFactory();

    static ItemFactory getInstance() {
      return INSTANCE;
    }
  }
}
