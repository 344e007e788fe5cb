/*
 * Dagger factory for ContactInfoConverter. getInstance returns one shared factory, created when
 * its holder class is first loaded, and get and create build a fresh converter on each call.
 */
package app.converters;

import dagger.internal.Factory;

public final class ContactInfoConverterFactory implements Factory {
  public static ContactInfoConverterFactory getInstance() {
    return InstanceHolder.getInstance();
  }

  public static ContactInfoConverter create() {
    return new ContactInfoConverter();
  }

  @Override
  public ContactInfoConverter get() {
    return create();
  }

  private static abstract class InstanceHolder {
    private static final ContactInfoConverterFactory INSTANCE = new ContactInfoConverterFactory();

    static ContactInfoConverterFactory getInstance() {
      return INSTANCE;
    }
  }
}
