/*
 * Copies a supplier DTO field by field into the checkout model; a null DTO gives null.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import network.models.SupplierDto;

import java.util.List;

/**
 * Maps the network supplier to the checkout supplier.
 */
public final class ContactInfoConverter implements Converter<SupplierDto, checkout.Supplier> {
  public checkout.Supplier convert(SupplierDto supplierDto) {
    if (supplierDto == null) return null;

    final String inn = supplierDto.getInn();
    final String name = supplierDto.getName();
    final List phones = supplierDto.getPhones();
    // The constructor takes the name before the INN, the reverse of the order they are read in.
    // The phone list is passed on without conversion.
    return new checkout.Supplier(name, inn, phones);
  }
}
