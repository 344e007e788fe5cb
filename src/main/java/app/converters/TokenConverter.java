/*
 * Maps a payments-operator DTO to a PaymentsOperator holding only its phones, which are cast to a
 * raw List without converting their elements; a null DTO gives null.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import checkout.PaymentsOperator;
import network.models.PaymentsOperatorDto;

public final class TokenConverter implements Converter<PaymentsOperatorDto, PaymentsOperator> {
  public PaymentsOperator convert(PaymentsOperatorDto paymentsOperatorDto) {
    return paymentsOperatorDto == null ? null : new PaymentsOperator((java.util.List) paymentsOperatorDto.getPhones());
  }
}
