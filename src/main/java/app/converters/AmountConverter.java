/*
 * Maps a network mark-quantity DTO to a checkout MarkQuantity, carrying the numerator and
 * denominator over unchanged; a null DTO gives null.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import checkout.MarkQuantity;
import network.models.MarkQuantityDto;

public final class AmountConverter implements Converter<MarkQuantityDto, MarkQuantity> {
  public MarkQuantity convert(MarkQuantityDto markQuantityDto) {
    return markQuantityDto == null ? null : new MarkQuantity(markQuantityDto.getNumerator(), markQuantityDto.getDenominator());
  }
}
