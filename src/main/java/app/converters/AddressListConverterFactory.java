/*
 * Dagger factory for AddressListConverter. getInstance returns one shared factory, created when
 * its holder class first loads, while get and create build a new converter on every call.
 */
package app.converters;

import dagger.internal.Factory;

public final class AddressListConverterFactory implements Factory {
  public static AddressListConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static AddressListConverter create() {
    return new AddressListConverter();
  }

  @Override
  public AddressListConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final AddressListConverterFactory INSTANCE = new AddressListConverterFactory();

    static AddressListConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
