/*
 * Dagger factory for TransferConverter that combines a CardDetailsConverter and a TokenConverter
 * supplied by two Providers. get pulls one value from each provider, casts it and calls
 * newInstance, which forwards both to the TransferConverter constructor. Each call yields a new
 * instance.
 */
package app.converters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CombinedStateFactory implements Factory<TransferConverter> {
  private final Provider cardDetailsProvider;

  private final Provider tokenProvider;

  public CombinedStateFactory(Provider cardDetailsProvider, Provider tokenProvider) {
    this.cardDetailsProvider = cardDetailsProvider;
    this.tokenProvider = tokenProvider;
  }

  public static CombinedStateFactory create(Provider cardDetailsProvider,
      Provider tokenProvider) {
    return new CombinedStateFactory(cardDetailsProvider, tokenProvider);
  }

  public static TransferConverter newInstance(CardDetailsConverter cardDetailsConverter,
      TokenConverter tokenConverter) {
    return new TransferConverter(cardDetailsConverter, tokenConverter);
  }

  @Override
  public TransferConverter get() {
    // A provider that yields the wrong type surfaces here as a ClassCastException.
    return newInstance((CardDetailsConverter) cardDetailsProvider.get(), (TokenConverter) tokenProvider.get());
  }
}
