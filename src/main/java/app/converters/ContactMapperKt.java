/*
 * Static mapping from a bank logo DTO to a BankLogo built from the DTO's light value alone; a null
 * item gives null.
 */
package app.converters;

import network.models.BankLogoItemDto;
import sbp.token.BankLogo;

public abstract class ContactMapperKt {
  public static final BankLogo mapContact(BankLogoItemDto item) {
    return mapContactOrNull(item);
  }
  
  private static BankLogo mapContactOrNull(BankLogoItemDto item) {
    return item == null ? null : new BankLogo(item.getLight());
  }
}
