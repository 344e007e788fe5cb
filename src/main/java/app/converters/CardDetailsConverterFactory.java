/*
 * Dagger factory for CardDetailsConverter. getInstance gives one shared factory, created when its
 * holder class first loads, and every get or create call builds a fresh converter.
 */
package app.converters;

import dagger.internal.Factory;

public final class CardDetailsConverterFactory implements Factory {
  public static CardDetailsConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static CardDetailsConverter create() {
    return new CardDetailsConverter();
  }

  @Override
  public CardDetailsConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final CardDetailsConverterFactory INSTANCE = new CardDetailsConverterFactory();

    static CardDetailsConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
