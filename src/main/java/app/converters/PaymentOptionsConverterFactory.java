/*
 * Dagger factory for PaymentOptionsConverter. getInstance returns one shared factory, created when
 * its holder class first loads, and every get or create call builds a fresh converter.
 */
package app.converters;

import dagger.internal.Factory;

public final class PaymentOptionsConverterFactory implements Factory {
  public static PaymentOptionsConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static PaymentOptionsConverter create() {
    return new PaymentOptionsConverter();
  }

  @Override
  public PaymentOptionsConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final PaymentOptionsConverterFactory INSTANCE = new PaymentOptionsConverterFactory();

    static PaymentOptionsConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
