/*
 * Dagger factory whose get and create each return a new CartItemQuantityConverter. getInstance
 * hands out one shared factory from a lazily loaded holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class InventoryFactory implements Factory {
  public static InventoryFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static CartItemQuantityConverter create() {
    return new CartItemQuantityConverter();
  }

  @Override
  public CartItemQuantityConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final InventoryFactory INSTANCE = new InventoryFactory();

    static InventoryFactory getInstance() {
      return INSTANCE;
    }
  }
}
