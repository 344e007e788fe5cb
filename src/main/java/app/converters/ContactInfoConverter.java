package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import network.models.Supplier2;

import java.util.List;

/**
 * Maps the network supplier to the checkout class of the same simple name.
 */
public final class ContactInfoConverter implements Converter<Supplier2, checkout.Supplier2> {
  @Override
  public checkout.Supplier2 convert(Supplier2 supplierDto) {
    if (supplierDto == null) return null;

    final String inn = supplierDto.getInn();
    final String name = supplierDto.getName();
    final List phones = supplierDto.getPhones();
    // The constructor takes name before inn, the reverse of the read order.
    return new checkout.Supplier2(name, inn, phones);
  }
}
