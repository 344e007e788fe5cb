/*
 * Dagger factory whose get and create each construct a new AuthMethodConverter. getInstance
 * returns one shared factory kept in a lazily loaded holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class CardInfoFactory implements Factory {
  public static CardInfoFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static AuthMethodConverter create() {
    return new AuthMethodConverter();
  }

  @Override
  public AuthMethodConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final CardInfoFactory INSTANCE = new CardInfoFactory();

    static CardInfoFactory getInstance() {
      return INSTANCE;
    }
  }
}
