/*
 * Turns one fetched store item into the product the game reads. fromFetchedVirtualItem maps the
 * item's type, builds a one-time offer from its price or free flag, and for bundles builds the
 * nested contents tree through ContentItem.listOf. A failure while building comes back as a failed
 * BillingResult rather than as an exception. Prices are kept both as a display string and as whole
 * micros of the currency.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A catalog item as the game sees it, built from an item that the store returned. */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final BundleDetails bundleDetails;

    private ProductDetails(
        String productId,
        String productType,
        String name,
        String description,
        OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails,
        BundleDetails bundleDetails
    ) {
        this.productId = productId;
        this.productType = productType;
        this.name = name;
        this.description = description;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        this.bundleDetails = bundleDetails;
    }

    /**
     * The product type follows the item's store type (an unknown or missing one counts as a
     * one-time product); the offer is present only when the item has a cash price or is free.
     */
    static Either<BillingResult, ProductDetails> fromFetchedVirtualItem(@NonNull FetchedVirtualItem fetchedItem) {
        try {
            final StoreApi.VirtualItem item = fetchedItem.getVirtualItem();
            // A type that is missing, or that PrivonorItemType.parse does not accept, falls back
            // to VIRTUAL_GOOD.
            final PrivonorItemType itemType = item.getType().flatMap(PrivonorItemType::parse).orElse(PrivonorItemType.VIRTUAL_GOOD);
            // A priced item gets a priced offer. With no price, a free item gets a zero offer and
            // any other item none, so getOneTimePurchaseOfferDetails returns null.
            final OneTimePurchaseOfferDetails offer = item.getPrice()
                .map(price -> OneTimePurchaseOfferDetails.of(item.getSku(), price, fetchedItem))
                .orElseGet(() -> item.isFree() ? OneTimePurchaseOfferDetails.free(item.getSku()) : null);
            // Only bundles carry contents; listOf walks nested bundles recursively.
            final BundleDetails bundle = itemType == PrivonorItemType.BUNDLE
                ? new BundleDetails(ContentItem.listOf(item.getContent()))
                : null;
            // The name falls back to the sku and the description to an empty string, which keeps
            // the non-null getters true.
            return Either.right(new ProductDetails(
                item.getSku(),
                itemType.getProductType(),
                item.getName().orElse(item.getSku()),
                item.getDescription().orElse(""),
                offer,
                bundle
            ));
        } catch (Exception e) {
            // Any exception thrown while reading the item, parsing types or formatting the price
            // is caught here and returned as a failed BillingResult.
            return Either.left(Error.of(e, "Failed to build product details").toBillingResult());
        }
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    /** One of {@link BillingClient.ProductType}. */
    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getName.
     */
    @NonNull
    public String getTitle() {
        return name;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    /** Every product of this store comes from the one project, so they all share this name. */
    @NonNull
    public String getPackageDisplayName() {
        return "";
    }

    @Nullable
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    /** Present for bundles only. */
    @Nullable
    public BundleDetails getBundleDetails() {
        return bundleDetails;
    }

    @NonNull
    @Override
    public String toString() {
        return StringUtils.format("ProductDetails(sku=%s type=%s price=%s)", productId, productType,
            oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getFormattedPrice() : "n/a");
    }

    /**
     * The prices of the single purchase option; a micros value is the amount times one million.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String offerIdToken;
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final long fullPriceAmountMicros;
        private final String priceCurrencyCode;

        private OneTimePurchaseOfferDetails(String offerIdToken, String formattedPrice, long priceAmountMicros,
                                            long fullPriceAmountMicros, String priceCurrencyCode) {
            this.offerIdToken = offerIdToken;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.fullPriceAmountMicros = fullPriceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        static OneTimePurchaseOfferDetails of(String sku, StoreApi.VirtualItem.Price price, FetchedVirtualItem fetchedItem) {
            // A missing amount counts as zero, and a missing pre-discount amount as the amount
            // itself, so the full price equals the price when no discount is given; a missing
            // currency becomes an empty code.
            final BigDecimal amount = price.getAmount().orElse(BigDecimal.ZERO);
            final BigDecimal fullAmount = price.getAmountWithoutDiscount().orElse(amount);
            final String currency = price.getCurrency().orElse("");
            // Falls back to the plain amount and code when the formatter yields nothing: an amount
            // of 4.99 in USD gives "4.99 USD".
            final String formatted = CurrencyFormatter.format(amount, currency, fetchedItem.getLocale().orElse(null))
                .orElseGet(() -> amount.toPlainString() + " " + currency);
            // The sku doubles as the offer id token.
            return new OneTimePurchaseOfferDetails(sku, formatted, toMicros(amount), toMicros(fullAmount), currency);
        }

        static OneTimePurchaseOfferDetails free(String sku) {
            // A free offer shows "0", with zero micros and no currency code.
            return new OneTimePurchaseOfferDetails(sku, "0", 0L, 0L, "");
        }

        private static long toMicros(BigDecimal amount) {
            // Moves the point six places right and drops any remaining fraction: 4.99 becomes
            // 4990000 and 0.0000015 becomes 1.
            return amount.movePointRight(6).longValue();
        }

        @NonNull
        public String getOfferIdToken() {
            return offerIdToken;
        }

        @NonNull
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        /** The price before any discount. */
        public long getFullPriceAmountMicros() {
            return fullPriceAmountMicros;
        }

        @NonNull
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    /**
     * Holds the top level of a bundle's contents; nested bundles hang off each ContentItem.
     */
    public static final class BundleDetails {
        private final List<ContentItem> contents;

        BundleDetails(List<ContentItem> contents) {
            this.contents = contents;
        }

        @NonNull
        public List<ContentItem> getContents() {
            return contents;
        }
    }

    /** One entry of a bundle; a nested bundle lists its own contents. */
    public static final class ContentItem {
        public enum Type {
            VIRTUAL_GOOD,
            VIRTUAL_CURRENCY,
            BUNDLE
        }

        private final String sku;
        private final int quantity;
        private final Type type;
        private final List<ContentItem> contents;

        private ContentItem(String sku, int quantity, Type type, List<ContentItem> contents) {
            this.sku = sku;
            this.quantity = quantity;
            this.type = type;
            this.contents = contents;
        }

        static List<ContentItem> listOf(List<StoreApi.VirtualItem.Content> content) {
            final List<ContentItem> items = new ArrayList<>();
            for (StoreApi.VirtualItem.Content c : content) {
                // Same fallback as for the product: a missing or unknown type counts as a virtual
                // good, while virtual currency and bundle map to their own Type.
                final PrivonorItemType itemType = c.getType().flatMap(PrivonorItemType::parse).orElse(PrivonorItemType.VIRTUAL_GOOD);
                // Each entry's own content list is converted the same way, which gives nested
                // bundles their tree.
                items.add(new ContentItem(
                    c.getSku(),
                    c.getQuantity(),
                    itemType == PrivonorItemType.BUNDLE ? Type.BUNDLE
                        : itemType == PrivonorItemType.VIRTUAL_CURRENCY ? Type.VIRTUAL_CURRENCY : Type.VIRTUAL_GOOD,
                    listOf(c.getContent())
                ));
            }
            // Returned unmodifiable, so contents read through the getters cannot be changed
            // through this list.
            return Collections.unmodifiableList(items);
        }

        @NonNull
        public String getSku() {
            return sku;
        }

        public int getQuantity() {
            return quantity;
        }

        @NonNull
        public Type getType() {
            return type;
        }

        @NonNull
        public List<ContentItem> getContents() {
            return contents;
        }
    }
}
