/*
 * Maps a transfer-operator DTO to a checkout TransferOperator, copying its INN, name and address;
 * a null DTO gives null.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import checkout.TransferOperator;
import network.models.TransferOperatorDto;

public final class CardDetailsConverter implements Converter<TransferOperatorDto, TransferOperator> {
  public TransferOperator convert(TransferOperatorDto transferOperatorDto) {
    // Phones are cast to a raw List and passed on without converting their elements.
    return transferOperatorDto == null ? null : new TransferOperator(transferOperatorDto.getInn(),
        transferOperatorDto.getName(), transferOperatorDto.getAddress(), (java.util.List) transferOperatorDto.getPhones());
  }
}
