/*
 * Turns a list of network coupon DTOs into checkout coupons, one per element and in input order,
 * copying each element's value, status and description.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import checkout.Coupon;
import kotlin.collections.CollectionsKt;
import network.models.CouponDto;

import java.util.ArrayList;
import java.util.List;

public final class AddressListConverter implements Converter<List<CouponDto>, List<Coupon>> {
  public List<Coupon> convert(List<CouponDto> couponDtos) {
    // A null list maps to null, while an empty list yields an empty result list.
    if (couponDtos == null) return null;

    // Because a List is a Collection, the capacity is the input's size; the default of 10 applies
    // only to other iterables.
    final List<Coupon> items2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(couponDtos, 10));
    // Each element must be non-null, otherwise reading its value throws NullPointerException.
    for (CouponDto c : couponDtos) {
      items2.add(new Coupon(c.getValue(), c.getStatus(), c.getDescription()));
    }

    return items2;
  }
}
