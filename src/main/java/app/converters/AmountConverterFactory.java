/*
 * Dagger factory whose get and create each build a new AmountConverter. getInstance hands out one
 * shared factory, initialised lazily through the holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class AmountConverterFactory implements Factory {
  public static AmountConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static AmountConverter create() {
    return new AmountConverter();
  }

  @Override
  public AmountConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final AmountConverterFactory INSTANCE = new AmountConverterFactory();

    static AmountConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
