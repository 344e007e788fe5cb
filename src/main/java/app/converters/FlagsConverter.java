package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import network.models.YaBankDto;
import sbp.token.Flags;

public final class FlagsConverter implements Converter<YaBankDto, Flags> {
  /**
   * Returns a new all-false Flags on every call; used when the DTO is null.
   */
  private final Flags defaultFlags() {
    return new Flags(false, false, false, false, false);
  }
  
  /**
   * Flags takes its arguments in the order yaBank, split, plus, owner, pro.
   */
  public Flags convert(YaBankDto yaBankDto) {
    // Missing values count as false
    return yaBankDto == null ? defaultFlags() : new Flags(Boolean.TRUE.equals(yaBankDto.getIsYaBank()),
        Boolean.TRUE.equals(yaBankDto.getIsSplit()), Boolean.TRUE.equals(yaBankDto.getIsPlus()), Boolean.TRUE.equals(yaBankDto.getIsOwner()), Boolean.TRUE.equals(yaBankDto.getIsPro()));
  }
}
