/*
 * Turns a bank DTO into five boolean Flags, treating a null DTO like one with every flag unset.
 */
package app.converters;

import javax.inject.Inject;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import network.models.YaBankDto;
import sbp.token.Flags;

public final class FlagsConverter implements Converter<YaBankDto, Flags> {
  @Inject
  public FlagsConverter() {
  }

  /**
   * Builds a new all-false Flags on every call instead of sharing one instance.
   */
  private final Flags defaultFlags() {
    return new Flags(false, false, false, false, false);
  }
  
  /**
   * Values reach the Flags constructor by position, in the order yaBank, split, plus, owner, pro,
   * so reordering either side would swap flags.
   */
  public Flags convert(YaBankDto yaBankDto) {
    // Missing values count as false
    return yaBankDto == null ? defaultFlags() : new Flags(Boolean.TRUE.equals(yaBankDto.isYaBank()),
        Boolean.TRUE.equals(yaBankDto.isSplit()), Boolean.TRUE.equals(yaBankDto.isPlus()), Boolean.TRUE.equals(yaBankDto.isOwner()), Boolean.TRUE.equals(yaBankDto.isPro()));
  }
}
