/*
 * Decodes and re-encodes a vendor-specific purchase token that carries a SKU, an optional invoice
 * id, an optional original order id and a quantity. parse hands the raw token to the inherited
 * parseJson along with this class's vendor UUID, then reads the extra keys from the resulting
 * JSON. deflate builds JSON through the inherited createJson, adds the same keys and
 * Base64-encodes the text. The two directions mirror each other: absent ids and a quantity of 1
 * are omitted on write and restored by defaults on read, so these fields survive a parse–deflate
 * round trip.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

final class DecodedPurchaseTokenPrivonor extends DecodedPurchaseToken {

    /**
     * The same id is passed to parseJson and to createJson, which ties reading and writing of this
     * token kind together.
     */
    private static final UUID VENDOR_UUID =
        UUID.fromString("ed01a8e0-7bb4-4bec-95c8-a6f2e1bfb961");

    /**
     * Short JSON keys shared by parse and deflate; if the two disagree on a key, that field is
     * lost on a round trip.
     */
    private static final String JSON_KEY_INVOICE_ID = "iid";
    private static final String JSON_KEY_ORIGINAL_ORDER_ID = "uid";
    private static final String JSON_KEY_QUANTITY = "qty";

    private final Long invoiceId;
    private final Long originalOrderId;
    private final int quantity;

    DecodedPurchaseTokenPrivonor(
        @NonNull NonEmptyString skuNe,
        @Nullable Long invoiceId,
        @Nullable Long originalOrderId,
        int quantity) {
        super(skuNe);

        this.invoiceId = invoiceId;
        this.originalOrderId = originalOrderId;
        // Clamped to at least 1, so 0 or -3 become 1 and 5 stays 5; deflate relies on this when it
        // omits a quantity of 1.
        this.quantity = Math.max(1, quantity);
    }

    /**
     * A Left from parseJson and an empty Optional both pass through untouched; only a present JSON
     * value becomes a token.
     */
    static Either<Error, Optional<DecodedPurchaseTokenPrivonor>> parse(String purchaseToken) {
        return parseJson(purchaseToken, VENDOR_UUID, false)
            .mapRight(optionalOfJson ->
                optionalOfJson.map(json -> {
                    // Negative values mark absent ids
                    long invoiceId = json.getJson().optLong(JSON_KEY_INVOICE_ID, -1L);
                    // A missing key yields -1, which the checks below turn into null; 0 counts as
                    // a real id because the test is >= 0.
                    long originalOrderId = json.getJson().optLong(JSON_KEY_ORIGINAL_ORDER_ID, -1L);
                    // A missing qty defaults to 1, which matches deflate writing the key only for
                    // quantities above 1.
                    int quantity = json.getJson().optInt(JSON_KEY_QUANTITY, 1);
                    return new DecodedPurchaseTokenPrivonor(
                        json.getSkuNe(),
                        invoiceId >= 0L ? Long.valueOf(invoiceId) : null,
                        originalOrderId >= 0L ? Long.valueOf(originalOrderId) : null,
                        quantity);
                }));
    }

    @Override
    public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() {
        return Optional.empty();
    }

    @Override
    public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() {
        return Optional.of(this);
    }

    @Override
    public Either<Error, String> deflate() {
        // A Left from createJson skips the lambda and is returned as it is.
        return createJson(VENDOR_UUID, getSkuNe())
            .flatMapRight(json -> {
                try {
                    Optional<Long> optionalInvoiceId = getInvoiceId();
                    if (optionalInvoiceId.isPresent()) {
                        json.put(JSON_KEY_INVOICE_ID, optionalInvoiceId.get());
                    }

                    Optional<Long> optionalOriginalOrderId = getOriginalOrderId();
                    if (optionalOriginalOrderId.isPresent()) {
                        json.put(JSON_KEY_ORIGINAL_ORDER_ID, optionalOriginalOrderId.get());
                    }

                    // After the constructor's clamp, the key is written for every quantity except
                    // 1.
                    if (quantity > 1) {
                        json.put(JSON_KEY_QUANTITY, quantity);
                    }

                    // Drops '=' padding and line breaks, giving a single-line string; for example,
                    // 4 bytes of JSON encode to 6 characters instead of 8.
                    return Either.right(Base64.encodeToString(json.toString()
                        .getBytes(StandardCharsets.UTF_8),
                        Base64.NO_PADDING | Base64.NO_WRAP));
                } catch (Exception e) {
                    // A failed put is logged with the token's fields, with absent ids shown as
                    // "n/a", and then turned into a Left.
                    String invoiceIdStr = getInvoiceId()
                        .map(String::valueOf)
                        .orElse("n/a");
                    String originalOrderIdStr = getOriginalOrderId()
                        .map(String::valueOf)
                        .orElse("n/a");
                    Logger.errorD(
                        "Failed to deflate purchase token (sku=%s invoiceId=%s originalOrderId=%s)",
                        getSkuNe(),
                        invoiceIdStr,
                        originalOrderIdStr);
                    return Either.left(Error.of(e, "Failed to deflate a purchase token"));
                }
            });
    }

    @NonNull
    public Optional<Long> getInvoiceId() {
        return Optional.ofNullable(invoiceId);
    }

    @NonNull
    public Optional<Long> getOriginalOrderId() {
        return Optional.ofNullable(originalOrderId);
    }

    public int getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        // For example, "sku=…, invoiceId=n/a, originalOrderId=42, quantity=1" when only the
        // original order id is present.
        String invoiceIdStr = getInvoiceId()
            .map(String::valueOf)
            .orElse("n/a");
        String originalOrderIdStr = getOriginalOrderId()
            .map(String::valueOf)
            .orElse("n/a");
        return "sku=" + getSkuNe() + ", "
            + "invoiceId=" + invoiceIdStr + ", "
            + "originalOrderId=" + originalOrderIdStr + ", "
            + "quantity=" + quantity;
    }

}
