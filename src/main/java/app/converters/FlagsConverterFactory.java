/*
 * Dagger factory whose get and create each build a new FlagsConverter. getInstance returns one
 * shared factory, initialised lazily by its holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class FlagsConverterFactory implements Factory {
  public static FlagsConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static FlagsConverter create() {
    return new FlagsConverter();
  }

  @Override
  public FlagsConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final FlagsConverterFactory INSTANCE = new FlagsConverterFactory();

    static FlagsConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
