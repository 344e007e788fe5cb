/*
 * Dagger factory whose get and create each build a new ProfileConverter. getInstance hands out one
 * shared factory, initialised lazily by its holder class.
 */
package app.converters;

import dagger.internal.Factory;

public final class ProfileConverterFactory implements Factory {
  public static ProfileConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static ProfileConverter create() {
    return new ProfileConverter();
  }

  @Override
  public ProfileConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final ProfileConverterFactory INSTANCE = new ProfileConverterFactory();

    static ProfileConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
