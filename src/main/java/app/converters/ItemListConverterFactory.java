/*
 * Dagger factory for ItemListConverter. getInstance gives one shared factory, created when its
 * holder class first loads, while get and create build a new converter each time.
 */
package app.converters;

import dagger.internal.Factory;

public final class ItemListConverterFactory implements Factory {
  public static ItemListConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static ItemListConverter create() {
    return new ItemListConverter();
  }

  @Override
  public ItemListConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final ItemListConverterFactory INSTANCE = new ItemListConverterFactory();

    static ItemListConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
