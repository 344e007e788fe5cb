/*
 * Builds the checkout's required contact fields from a DTO that holds optional billing and
 * shipping sections. For each section it collects EMAIL and then PHONE into a read-only list,
 * including a type only when that section exists and its flag is Boolean TRUE. The two lists go to
 * RequiredFields, billing first and shipping second.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.OneWayConverter;

import app.contact.ContactType;
import checkout.RequiredFields;
import kotlin.collections.CollectionsKt;
import network.models.RequiredBillingFieldsDto;
import network.models.RequiredFieldsDto;
import network.models.RequiredShippingFieldsDto;
import util.CollectionExtensionsKt;

import java.util.List;

public final class PaymentOptionsConverter implements OneWayConverter<RequiredFieldsDto, RequiredFields> {
  public RequiredFields convert(RequiredFieldsDto requiredFields) {
    // Without a DTO both field lists keep their default values
    if (requiredFields == null) return new RequiredFields();

    final List billingFields = CollectionsKt.createListBuilder();
    RequiredBillingFieldsDto billing = requiredFields.getBillingFields();
    // A null section, or a null or false flag, yields null here, and null marks the type as not
    // required.
    CollectionExtensionsKt.addIfNotNull(billingFields, billing != null && Boolean.TRUE.equals(billing.getEmail())
        ? ContactType.EMAIL : null);
    billing = requiredFields.getBillingFields();
    CollectionExtensionsKt.addIfNotNull(billingFields, billing != null && Boolean.TRUE.equals(billing.getPhone())
        ? ContactType.PHONE : null);

    // build finishes the builder into a read-only list, so EMAIL always comes before PHONE when
    // both are present.
    final List billingContacts = CollectionsKt.build(billingFields);

    final List shippingFields = CollectionsKt.createListBuilder();
    RequiredShippingFieldsDto shipping = requiredFields.getShippingFields();
    CollectionExtensionsKt.addIfNotNull(shippingFields, shipping != null && Boolean.TRUE.equals(shipping.getEmail())
        ? ContactType.EMAIL : null);
    shipping = requiredFields.getShippingFields();
    CollectionExtensionsKt.addIfNotNull(shippingFields, shipping != null && Boolean.TRUE.equals(shipping.getPhone())
        ? ContactType.PHONE : null);

    final List shippingContacts = CollectionsKt.build(shippingFields);

    // Example: billing email TRUE with phone null, and a null shipping section, gives billing
    // [EMAIL] and shipping [].
    return new RequiredFields(billingContacts, shippingContacts);
  }
}
