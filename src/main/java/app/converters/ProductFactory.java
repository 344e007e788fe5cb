/*
 * Dagger factory whose get and create each build a new CurrencyConverter. getInstance returns one
 * shared factory from a lazily loaded holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class ProductFactory implements Factory {
  public static ProductFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static CurrencyConverter create() {
    return new CurrencyConverter();
  }

  @Override
  public CurrencyConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final ProductFactory INSTANCE = new ProductFactory();

    static ProductFactory getInstance() {
      return INSTANCE;
    }
  }
}
