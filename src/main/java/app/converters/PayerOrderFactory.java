/*
 * Dagger factory for PaymentMethodConverter, fed by two Providers whose values get casts to
 * AuthMethodConverter and FlagsConverter. Each get call fetches both values, passes them to
 * newInstance and returns a new converter. A provider of the wrong type throws ClassCastException.
 */
package app.converters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PayerOrderFactory implements Factory<PaymentMethodConverter> {
  private final Provider payerProvider;

  private final Provider flagsProvider;

  public PayerOrderFactory(Provider payerProvider, Provider flagsProvider) {
    this.payerProvider = payerProvider;
    this.flagsProvider = flagsProvider;
  }

  public static PayerOrderFactory create(Provider payerProvider, Provider flagsProvider) {
    return new PayerOrderFactory(payerProvider, flagsProvider);
  }

  public static PaymentMethodConverter newInstance(AuthMethodConverter authMethodConverter,
      FlagsConverter flagsConverter) {
    return new PaymentMethodConverter(authMethodConverter, flagsConverter);
  }

  @Override
  public PaymentMethodConverter get() {
    return newInstance((AuthMethodConverter) payerProvider.get(), (FlagsConverter) flagsProvider.get());
  }
}
