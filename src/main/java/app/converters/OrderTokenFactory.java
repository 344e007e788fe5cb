/*
 * Dagger factory whose get and create each construct a new ContactConverter. getInstance returns
 * one shared factory kept in a lazily loaded holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class OrderTokenFactory implements Factory {
  public static OrderTokenFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static ContactConverter create() {
    return new ContactConverter();
  }

  @Override
  public ContactConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final OrderTokenFactory INSTANCE = new OrderTokenFactory();

    static OrderTokenFactory getInstance() {
      return INSTANCE;
    }
  }
}
