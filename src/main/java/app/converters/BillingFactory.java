/*
 * Dagger factory whose get and create each return a new CartTotalConverter. getInstance returns a
 * single shared factory held by a lazily loaded holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class BillingFactory implements Factory {
  public static BillingFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static CartTotalConverter create() {
    return new CartTotalConverter();
  }

  @Override
  public CartTotalConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final BillingFactory INSTANCE = new BillingFactory();

    static BillingFactory getInstance() {
      return INSTANCE;
    }
  }
}
