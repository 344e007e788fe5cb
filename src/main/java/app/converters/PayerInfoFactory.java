/*
 * Dagger factory whose get and create each construct a new MetadataConverter. getInstance returns
 * one shared factory kept in a lazily loaded holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class PayerInfoFactory implements Factory {
  public static PayerInfoFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static MetadataConverter create() {
    return new MetadataConverter();
  }

  @Override
  public MetadataConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final PayerInfoFactory INSTANCE = new PayerInfoFactory();

    static PayerInfoFactory getInstance() {
      return INSTANCE;
    }
  }
}
