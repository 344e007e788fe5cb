/*
 * Dagger factory whose get and create each build a new TokenConverter. getInstance returns one
 * shared factory, initialised lazily by its holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class TokenConverterFactory implements Factory {
  public static TokenConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static TokenConverter create() {
    return new TokenConverter();
  }

  @Override
  public TokenConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final TokenConverterFactory INSTANCE = new TokenConverterFactory();

    static TokenConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
