/*
 * Dagger factory for CartItemsConverter, built from a quantity converter, a profile converter and
 * a receipt converter taken from three Providers. get fetches and casts each provider's value and
 * passes the three to newInstance in that order. newInstance can also be called directly with
 * converters that are already built. Each get call builds a new converter.
 */
package app.converters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckoutStateFactory implements Factory<CartItemsConverter> {
  private final Provider inventoryProvider;

  private final Provider profileProvider;

  private final Provider summaryProvider;

  public CheckoutStateFactory(Provider inventoryProvider, Provider profileProvider,
      Provider summaryProvider) {
    this.inventoryProvider = inventoryProvider;
    this.profileProvider = profileProvider;
    this.summaryProvider = summaryProvider;
  }

  public static CheckoutStateFactory create(Provider inventoryProvider,
      Provider profileProvider, Provider summaryProvider) {
    return new CheckoutStateFactory(inventoryProvider, profileProvider, summaryProvider);
  }

  public static CartItemsConverter newInstance(CartItemQuantityConverter cartItemQuantityConverter,
      ProfileConverter profileConverter, ReceiptConverter receiptConverter) {
    return new CartItemsConverter(cartItemQuantityConverter, profileConverter, receiptConverter);
  }

  @Override
  public CartItemsConverter get() {
    // inventoryProvider must yield a CartItemQuantityConverter and summaryProvider a
    // ReceiptConverter, or these raw casts throw ClassCastException.
    return newInstance((CartItemQuantityConverter) inventoryProvider.get(), (ProfileConverter) profileProvider.get(), (ReceiptConverter) summaryProvider.get());
  }
}
