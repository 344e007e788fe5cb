/*
 * Dagger factory for ReceiptConverter that draws a ContactInfoConverter, a TransferConverter and
 * an AmountConverter from three Providers. get asks each provider once per call, casts the results
 * and passes them to newInstance in that order, so every call builds a new ReceiptConverter.
 * newInstance also serves callers that already hold the three converters.
 */
package app.converters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderSummaryFactory implements Factory<ReceiptConverter> {
  private final Provider contactInfoProvider;

  /**
   * Its value is cast to TransferConverter in get.
   */
  private final Provider itemsProvider;

  private final Provider amountProvider;

  public OrderSummaryFactory(Provider contactInfoProvider, Provider itemsProvider,
      Provider amountProvider) {
    this.contactInfoProvider = contactInfoProvider;
    this.itemsProvider = itemsProvider;
    this.amountProvider = amountProvider;
  }

  public static OrderSummaryFactory create(Provider contactInfoProvider,
      Provider itemsProvider, Provider amountProvider) {
    return new OrderSummaryFactory(contactInfoProvider, itemsProvider, amountProvider);
  }

  public static ReceiptConverter newInstance(ContactInfoConverter contactInfoConverter,
      TransferConverter transferConverter, AmountConverter amountConverter) {
    return new ReceiptConverter(contactInfoConverter, transferConverter, amountConverter);
  }

  @Override
  public ReceiptConverter get() {
    // A provider that yields the wrong type throws ClassCastException at these raw casts.
    return newInstance((ContactInfoConverter) contactInfoProvider.get(), (TransferConverter) itemsProvider.get(), (AmountConverter) amountProvider.get());
  }
}
