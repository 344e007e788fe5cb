/*
 * Validates and reads Base64-encoded JSON purchase tokens and is the common base of the
 * vendor-specific token types. parseJson decodes a token string, checks its "tag" field against
 * the vendor UUID a subclass expects and requires a non-empty "sku". It returns both in a
 * ParsedJson, so the subclass can read its own fields from the same object. createJson builds the
 * matching tag-and-SKU object, and asGooglePlay and asPrivonor let callers pick the concrete type
 * without casts.
 */
package com.privonor.android.mobile;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONObject;

abstract class DecodedPurchaseToken {
    static private final String JSON_KEY_SKU = "sku";
    static private final String JSON_KEY_VENDOR_UUID = "tag";

    /**
     * Result of parseJson: the SKU has already been checked as non-empty, and the JSON object is
     * kept whole for subclass-specific keys such as "payload".
     */
    protected static final class ParsedJson {

        private final NonEmptyString skuNe;
        private final JSONObject json;

        public JSONObject getJson() {
            return json;
        }

        NonEmptyString getSkuNe() {
            return skuNe;
        }

        private ParsedJson(NonEmptyString skuNe, JSONObject json) {
            this.skuNe = skuNe;
            this.json = json;
        }

    }

    private final NonEmptyString skuNe;

    protected DecodedPurchaseToken(NonEmptyString skuNe) {
        this.skuNe = skuNe;
    }

    /**
     * Any exception while building the object is returned as a left Error rather than thrown.
     */
    static Either<Error, JSONObject> createJson(final UUID vendorUuid, final NonEmptyString skuNe) {
        try {
            return Either.right(
                    new JSONObject().put(JSON_KEY_VENDOR_UUID, vendorUuid.toString()).put(JSON_KEY_SKU, skuNe.getString())
            );
        }
        catch (Exception e)
        {
            return Either.left(Error.of(e, "Failed to create a purchase token JSON"));
        }
    }

    public static DecodedPurchaseTokenGooglePlay forGooglePlay(NonEmptyString skuNe, NonEmptyString payload) {
        return new DecodedPurchaseTokenGooglePlay(skuNe, payload);
    }

    public static DecodedPurchaseTokenPrivonor forPrivonor(NonEmptyString skuNe, Long userId, Long paymentId, int counter) {
        return new DecodedPurchaseTokenPrivonor(skuNe, userId, paymentId, counter);
    }

    /**
     * An empty token string gives a right empty Optional rather than an error, leaving each caller
     * to decide whether that is acceptable.
     */
    static Either<Error, java.util.Optional<ParsedJson>> parseJson(String tokenString, UUID expectedVendorUuid, boolean tagRequired) {
        return OptionalUtils.fold(
                NonEmptyString.of(tokenString),
                tokenNe -> {
                    try {
                        final String str = new String(Base64.decode(tokenNe.getString(), Base64.DEFAULT), StandardCharsets.UTF_8);
                        final JSONObject json = new JSONObject(str);

                        // A present but malformed tag makes UUID.fromString throw, which the catch
                        // below reports as a parse failure. A well-formed tag that differs from
                        // expectedVendorUuid gives the wrong-tag error. An absent tag is an error
                        // only when tagRequired is true, and the SKU is checked only after the tag
                        // passes.
                        return OptionalUtils.fold(OptionalUtils.fold(NonEmptyString.of(json.optString(JSON_KEY_VENDOR_UUID, "")).map(ne -> UUID.fromString(ne.getString())),
                                vendorUuid -> vendorUuid.equals(expectedVendorUuid)
                                        ? java.util.Optional.empty()
                                        : java.util.Optional.of(Error.of("Purchase token has a wrong tag")),
                                () -> tagRequired
                                        ? java.util.Optional.of(Error.of("Purchase token tag is missing"))
                                        : java.util.Optional.empty()
                        ),
                                Either::left,
                                () -> OptionalUtils.fold(
                                        NonEmptyString.of(json.optString(JSON_KEY_SKU, "")),
                                        skuNe -> Either.right(java.util.Optional.of(new ParsedJson(skuNe, json))),
                                        () -> Either.left(Error.of("Purchase token doesn't have an SKU value"))
                                )
                        );
                    } catch (Exception e)
                    {
                        return Either.left(Error.of(e, "Failed to parse decoded purchase token JSON"));
                    }
                },
                () -> Either.right(java.util.Optional.empty())
        );
    }

    public NonEmptyString getSkuNe() { return skuNe; }

    /**
     * Each subclass returns itself from the accessor for its own type and empty from the other, as
     * DecodedPurchaseTokenGooglePlay does.
     */
    public abstract Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay();
    public abstract Optional<DecodedPurchaseTokenPrivonor> asPrivonor();
    public abstract Either<Error, String> deflate();
}
