/*
 * Maps item type strings to enum constants, each pairing a wire value with a product type string;
 * parse ignores case and returns none for null, empty or unmatched input.
 */
package com.privonor.android.mobile;

enum PrivonorItemType {
    VIRTUAL_GOOD ("virtual_good", "inapp"),
    VIRTUAL_CURRENCY ("virtual_currency", "virtual_currency"),
    BUNDLE ("bundle", "bundle");

    private final String value;
    private final String productType;

    PrivonorItemType(String value, String productType)
    {
        this.value = value;
        this.productType = productType;
    }

    static Maybe<PrivonorItemType> parse(String value)
    {
        if (value == null || value.isEmpty())
            return Maybe.none();

        // The scan compares against the wire value, not the product type, so "Bundle" matches
        // BUNDLE but "inapp" matches nothing.
        for (PrivonorItemType itemType : PrivonorItemType.values()) {
            if (itemType.value.equalsIgnoreCase(value))
                return Maybe.of(itemType);
        }

        return Maybe.none();
    }

    String getProductType() {
        return productType;
    }

    String getValue() {
        return value;
    }
}
