/*
 * Dagger factory whose get and create each return a new UserPaymentMethodConverter. getInstance
 * gives one shared factory from a lazily loaded holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class ShippingFactory implements Factory {
  public static ShippingFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static UserPaymentMethodConverter create() {
    return new UserPaymentMethodConverter();
  }

  @Override
  public UserPaymentMethodConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final ShippingFactory INSTANCE = new ShippingFactory();

    static ShippingFactory getInstance() {
      return INSTANCE;
    }
  }
}
