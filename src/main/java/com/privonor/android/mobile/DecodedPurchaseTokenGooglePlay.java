/*
 * Parses Google Play purchase tokens. On top of the shared checks, it requires the tag to match
 * VENDOR_UUID and a non-empty "payload" field, which it keeps as a plain string alongside the SKU.
 */
package com.privonor.android.mobile;

import java.util.Optional;
import java.util.UUID;

final class DecodedPurchaseTokenGooglePlay extends DecodedPurchaseToken {
    static private final UUID VENDOR_UUID = UUID.fromString("15262551-5355-4b41-b3b5-8ffeb8ccc254");

    private final String payload;

    DecodedPurchaseTokenGooglePlay(NonEmptyString skuNe, NonEmptyString payload) {
        super(skuNe);
        this.payload = payload.getString();
    }

    /**
     * Unlike parseJson, an empty token string is an error here. Checks run in the order decoding,
     * tag, SKU, then payload, so the first failure is the one reported.
     */
    static Either<Error, DecodedPurchaseTokenGooglePlay> parse(String tokenString) {
        return parseJson(tokenString, VENDOR_UUID, true).flatMapRight(
                parsed -> OptionalUtils.fold(parsed, p ->
                OptionalUtils.fold(NonEmptyString.of(p.getJson().optString("payload", "")),
                        payloadNe -> Either.right(new DecodedPurchaseTokenGooglePlay(p.getSkuNe(), payloadNe)),
                        () -> Either.left(Error.of("Purchase token is missing the payload value")))
                , () -> Either.left(Error.of("Purchase token cannot be empty"))));
    }

    @Override
    public Optional<DecodedPurchaseTokenGooglePlay> asGooglePlay() { return Optional.of(this); }

    @Override
    public Optional<DecodedPurchaseTokenPrivonor> asPrivonor() { return Optional.empty(); }

    @Override
    public Either<Error, String> deflate() {
        return Either.left(Error.forNotImplemented());
    }
}
