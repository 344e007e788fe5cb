/*
 * Converts network discount DTOs into checkout Discounts, one per element and in input order,
 * copying each id, amount and description.
 */
package app.converters;

import com.yandex.pay.inapps.core.mvi.usecases.converter.Converter;

import checkout.Discount;
import kotlin.collections.CollectionsKt;
import network.models.DiscountDto;

import java.util.ArrayList;
import java.util.List;

public final class ItemListConverter implements Converter<List<DiscountDto>, List<Discount>> {
  public List<Discount> convert(List<DiscountDto> discountDtos) {
    // Null input returns null, and an empty list returns an empty one.
    if (discountDtos == null) return null;

    final List<Discount> items2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(discountDtos, 10));
    // A null element throws NullPointerException on its first getter call.
    for (DiscountDto p : discountDtos) {
      items2.add(new Discount(p.getId(), p.getAmount(), p.getDescription()));
    }
    
    return items2;
  }
}
