/*
 * Dagger factory that assembles a CartConverter from five converters, each drawn from its own
 * Provider. The constructor or create stores the providers. get asks each provider for a value,
 * casts it, and hands all five to newInstance, which passes them to the CartConverter constructor
 * in a fixed order. Nothing is cached, so every get call builds a new CartConverter.
 */
package app.converters;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckoutFactory implements Factory<CartConverter> {
  /**
   * Its value is cast to CartItemsConverter in get.
   */
  private final Provider stateProvider;

  private final Provider billingProvider;

  private final Provider profileProvider;

  private final Provider addressListProvider;

  private final Provider itemListProvider;

  public CheckoutFactory(Provider stateProvider, Provider billingProvider,
      Provider profileProvider, Provider addressListProvider,
      Provider itemListProvider) {
    this.stateProvider = stateProvider;
    this.billingProvider = billingProvider;
    this.profileProvider = profileProvider;
    this.addressListProvider = addressListProvider;
    this.itemListProvider = itemListProvider;
  }

  public static CheckoutFactory create(Provider stateProvider,
      Provider billingProvider, Provider profileProvider,
      Provider addressListProvider, Provider itemListProvider) {
    return new CheckoutFactory(stateProvider, billingProvider, profileProvider, addressListProvider, itemListProvider);
  }

  public static CartConverter newInstance(CartItemsConverter cartItemsConverter,
      CartTotalConverter cartTotalConverter, ProfileConverter profileConverter,
      AddressListConverter addressListConverter, ItemListConverter itemListConverter) {
    return new CartConverter(cartItemsConverter, cartTotalConverter, profileConverter, addressListConverter, itemListConverter);
  }

  @Override
  public CartConverter get() {
    // The providers are raw, so one that yields the wrong type fails here with a
    // ClassCastException rather than at compile time.
    return newInstance((CartItemsConverter) stateProvider.get(), (CartTotalConverter) billingProvider.get(), (ProfileConverter) profileProvider.get(), (AddressListConverter) addressListProvider.get(), (ItemListConverter) itemListProvider.get());
  }
}
