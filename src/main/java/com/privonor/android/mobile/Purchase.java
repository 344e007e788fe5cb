/*
 * Holds a purchase as a JSON string plus a signature string, and the same JSON parsed into a
 * JSONObject that every getter reads. The factory methods build that JSON from optional fields.
 * They skip empty strings, null boxed values, a non-positive time and a quantity below 1, then
 * pass the text through the private constructor, so the stored text and the parsed object always
 * match. Getters use opt-style reads, so a missing key gives a default such as an empty string,
 * zero, false, LIVE or null rather than an exception. The origin is stored by wire name and read
 * back through Origin.parse, and isFree and isRestored depend on it.
 */
package com.privonor.android.mobile;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    /**
     * Each constant's wire name is the exact string written under the "origin" key by create and
     * matched by parse.
     */
    public enum Origin {
        LIVE ("live"),
        EVENTS_RESTORE("eventsRestore"),
        INVENTORY_RESTORE("inventoryRestore");

        private final String wireName;

        Origin(String wireName) {
            this.wireName = wireName;
        }

        /**
         * Matching is exact and case-sensitive, so "Live" finds nothing. A null input matches
         * nothing because equals(null) is false, and getOrigin then falls back to LIVE.
         */
        static Maybe<Origin> parse(String wireName) {
            return Maybe.fromOptional(
                    Arrays.stream(Origin.values())
                            .filter(origin -> origin.wireName.equals(wireName))
                            .findFirst()
            );
        }

        public String getWireName() {
            return this.wireName;
        }
    }

    /**
     * The constants are plain ints checked only at source level. getPurchaseState returns only
     * PURCHASED or PENDING, never UNSPECIFIED_STATE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private static final String FIELD_ORIGIN = "origin";
    private static final String FIELD_PURCHASE_TIME = "purchaseTime";
    private static final String FIELD_PURCHASE_EVENT_ID = "purchaseEventId";
    private static final String FIELD_TRACKING_ID = "trackingId";

    /**
     * This is the exact text that json was parsed from. equals and hashCode compare this text, not
     * the parsed content.
     */
    private final String jsonPurchaseInfo;
    private final String signature;
    private final JSONObject json;

    /**
     * A "productIds" key takes precedence over "productId". If "productIds" exists but is not an
     * array, the result is empty and there is no fallback. For example, {"productId":"a"} gives
     * ["a"]. create writes only "productId", so purchases built here yield one id, or none when
     * the id was empty.
     */
    private ArrayList<String> asProductIds() {
        ArrayList<String> products = new ArrayList<String>();
        if (json.has("productIds")) {
            JSONArray productIds = json.optJSONArray("productIds");
            if (productIds != null) {
                for (int i = 0; i < productIds.length(); i++) {
                    products.add(productIds.optString(i));
                }
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    /**
     * new JSONObject throws JSONException on text that is not a JSON object. Inside create this is
     * caught and returned as a Left.
     */
    private Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.jsonPurchaseInfo = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * The purchase token is first built from the product, project, item and quantity, then
     * deflated. The purchase is created only if that succeeds. An error from either step is
     * converted to a BillingResult on the left side.
     */
    static Either<BillingResult, Purchase> createForPrivonor(
        NonEmptyString productId, int quantity, Origin origin, long purchaseTime,
        UUID signature, Long projectId, Long itemId,
        String developerPayload, String externalTransactionId,
        String obfuscatedAccountId, String obfuscatedProfileId,
        String trackingId, Integer purchaseEventId) {
        return DecodedPurchaseToken.forPrivonor(productId, projectId, itemId, quantity).deflate()
            .flatMapRight(purchaseToken -> createFromProductId(productId, quantity, origin, purchaseTime, signature,
                projectId, itemId, developerPayload, externalTransactionId, obfuscatedAccountId,
                obfuscatedProfileId, trackingId, purchaseEventId, purchaseToken))
            .mapLeft(Error::toBillingResult);
    }

    static Either<Error, Purchase> create(
        String productId,
        int quantity,
        Origin origin,
        long purchaseTime,
        UUID signature,
        Long projectId,
        Long itemId,
        String developerPayload,
        String externalTransactionId,
        String obfuscatedAccountId,
        String obfuscatedProfileId,
        String trackingId,
        Integer purchaseEventId,
        String purchaseToken) {
        // The try also covers origin.getWireName(), signature.toString() and the constructor. A
        // null origin or signature therefore throws inside it and comes back as a Left rather than
        // escaping.
        try {
            JSONObject json = new JSONObject()
                // Purchases are created as not acknowledged.
                .put("acknowledged", false)
                .put(FIELD_ORIGIN, origin.getWireName());
            // The time is written only when positive. Otherwise getPurchaseTime reads the missing
            // key as 0.
            if(purchaseTime > 0) {
                json.put(FIELD_PURCHASE_TIME, purchaseTime);
            }
            if(!TextUtils.isEmpty(purchaseToken)) {
                json.put("purchaseToken", purchaseToken);
            }
            if (!TextUtils.isEmpty(productId)) {
                json.put("productId", productId);
            }
            // A quantity below 1 is left out, so getQuantity reads it back as its default of 1.
            // For example, passing 0 yields a purchase whose quantity reads as 1.
            if(quantity >= 1) {
                json.put("quantity", quantity);
            }
            // projectId is stored as "orderId" and itemId as "originalOrderId", both as numbers.
            // The getters read them back as strings, so 42L becomes "42". A null projectId leaves
            // orderId absent, which makes isFree true unless the origin is INVENTORY_RESTORE.
            if(projectId != null) {
                json.put("orderId", projectId);
            }
            if(itemId != null) {
                json.put("originalOrderId", itemId);
            }
            if(!TextUtils.isEmpty(developerPayload)) {
                json.put("developerPayload", developerPayload);
            }
            if(!TextUtils.isEmpty(externalTransactionId)) {
                json.put("externalTransactionId", externalTransactionId);
            }
            if(!TextUtils.isEmpty(obfuscatedAccountId)) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if(!TextUtils.isEmpty(obfuscatedProfileId)) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            if(!TextUtils.isEmpty(trackingId)) {
                json.put(FIELD_TRACKING_ID, trackingId);
            }
            if(purchaseEventId != null) {
                json.put(FIELD_PURCHASE_EVENT_ID, purchaseEventId);
            }
            // The signature is kept as the UUID's canonical string, which getSignature and equals
            // then use.
            return Either.right(new Purchase(json.toString(), signature.toString()));
        } catch (Exception e) {
            return Either.left(Error.of(e,"Failed to encode a purchase token"));
        }
    }

    /**
     * Unlike createForPrivonor, this uses the caller's purchase token as given and derives
     * nothing.
     */
    public static Either createFromParts(NonEmptyString productId, int quantity, Origin origin, long purchaseTime,
            UUID signature, Long projectId, Long itemId, String developerPayload,
            String externalTransactionId, String obfuscatedAccountId, String obfuscatedProfileId,
            String trackingId, Integer purchaseEventId, String purchaseToken) {
        return createFromProductId(productId, quantity, origin, purchaseTime, signature, projectId, itemId,
                developerPayload, externalTransactionId, obfuscatedAccountId, obfuscatedProfileId,
                trackingId, purchaseEventId, purchaseToken);
    }

    private static Either<Error, Purchase> createFromProductId(
            NonEmptyString productId,
            int quantity,
            Origin origin,
            long purchaseTime,
            UUID signature,
            Long projectId,
            Long itemId,
            String developerPayload,
            String externalTransactionId,
            String obfuscatedAccountId,
            String obfuscatedProfileId,
            String trackingId,
            Integer purchaseEventId,
            String purchaseToken) {
        // The NonEmptyString is unwrapped so create receives a plain String. create still skips
        // the id only if it is empty.
        return create(productId.getString(), quantity, origin, purchaseTime, signature,
                projectId, itemId, developerPayload, externalTransactionId,
                obfuscatedAccountId, obfuscatedProfileId, trackingId, purchaseEventId, purchaseToken);
    }

    /**
     * Builds a name-based UUID from the UTF-8 bytes of "projectId:itemId", so the same pair always
     * gives the same UUID. For example, 7 and 9 hash the bytes of "7:9". On failure it logs and
     * returns null, and passing that null to create yields a Left.
     */
    static UUID generateSignature(long projectId, long itemId) {
        try {
            return UUID.nameUUIDFromBytes((projectId + ":" + itemId).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.errorD(Error.of(e, "Failed to generate a signature (partA=%d partB=%d)", projectId, itemId));
            return null;
        }
    }

    /**
     * @return Purchase token of Purchase.
     */
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * @return Timestamp for Purchase.
     */
    public long getPurchaseTime() {
        return json.optLong(FIELD_PURCHASE_TIME);
    }

    /**
     * @return State of Purchase.
     */
    public @PurchaseState int getPurchaseState() {
        // A missing key defaults to PURCHASED. Only a stored 4 maps to PENDING, and every other
        // value maps to PURCHASED.
        int state = json.optInt("purchaseState", Purchase.PurchaseState.PURCHASED);
        switch (state) {
            case 4: return Purchase.PurchaseState.PENDING;
            default: return Purchase.PurchaseState.PURCHASED;
        }
    }

    /**
     * @return Signature of Purchase.
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @return Order ID of Purchase.
     */
    public String getOrderId() {
        // optString gives an empty string for a missing key. That is turned into null, which is
        // the value isFree tests for.
        String orderId = json.optString("orderId");
        return TextUtils.isEmpty(orderId) ? null : orderId;
    }

    /**
     * @return Package name of Purchase.
     */
    public String getPackageName() {
        return json.optString("packageName");
    }

    /**
     * A free purchase is one with orderId == null that is not an inventory restore.
     */
    public boolean isFree() {
        return (getOrderId() == null && getOrigin() != Origin.INVENTORY_RESTORE);
    }

    /**
     * This purchase is one with origin not equal {@link Origin#LIVE}.
     * **/
    public boolean isRestored() {
        // A missing or unrecognised origin reads as LIVE, so such a purchase is not counted as
        // restored.
        return getOrigin() != Origin.LIVE;
    }

    /**
     * @return Developer Payload of Purchase.
     */
    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /**
     * @return ExternalTransactionId of Purchase.
     */
    public String getExternalTransactionId() {
        return NonEmptyString.of(json.optString("externalTransactionId", ""))
                .map(NonEmptyString::getString)
                .orElse(null);
    }

    /**
     * @return ObfuscatedAccountId and ObfuscatedProfileId of Purchase.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        String obfuscatedAccountId = json.optString("obfuscatedAccountId");
        if (obfuscatedAccountId.isEmpty()) {
            obfuscatedAccountId = null;
        }
        String obfuscatedProfileId = json.optString("obfuscatedProfileId");
        if (obfuscatedProfileId.isEmpty()) {
            obfuscatedProfileId = null;
        }

        // null is returned only when both ids are missing or empty. Otherwise one field of the
        // result may still be null.
        if(obfuscatedAccountId == null && obfuscatedProfileId == null) {
            return null;
        }
        return new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    /**
     * @return Original Order ID of Purchase.
     */
    public String getOriginalOrderId() {
        String orderId = json.optString("originalOrderId");
        return TextUtils.isEmpty(orderId) ? null : orderId;
    }

    /**
     * @return First product ID of Purchase.
     */
    Maybe<String> getProduct() {
        List<String> ids = getProducts();
        // The list is rebuilt by getProducts, so this returns "productIds"[0] when that array
        // exists, else the single "productId".
        return Maybe.when(!ids.isEmpty(), () -> ids.get(0));
    }

    /**
     * @return Product IDs of Purchase.
     */
    public List<String> getProducts() {
        // A fresh list is built from the JSON on each call, so changing the returned list does not
        // change the purchase.
        return asProductIds();
    }

    /**
     * @return Quantity of Purchase.
     */
    public int getQuantity() {
        // The default of 1 matches create, which omits any quantity below 1.
        return json.optInt("quantity", 1);
    }

    /**
     * @return Origin of Purchase.
     */
    public Origin getOrigin() {
        return Origin.parse(json.optString(FIELD_ORIGIN)).orElse(Origin.LIVE);
    }

    /**
     * @return Tracking ID of Purchase.
     */
    public String getTrackingId() {
        String trackingId = json.optString(FIELD_TRACKING_ID);
        return TextUtils.isEmpty(trackingId) ? null : trackingId;
    }

    /**
     * @return Purchase Event ID of Purchase.
     */
    Maybe<Integer> getPurchaseEventId() {
        try {
            // Unlike the opt-style getters, getInt throws when the key is missing or not numeric.
            // That case becomes none, so an absent id is told apart from 0.
            return Maybe.of(json.getInt(FIELD_PURCHASE_EVENT_ID));
        } catch (Exception e) {
            return Maybe.none();
        }
    }

    /**
     * @return Whether Purchase is acknowledged.
     */
    public boolean isAcknowledged() {
        // create always writes false, and nothing in this class sets the flag to true.
        return json.optBoolean("acknowledged", false);
    }

    /**
     * @return Whether Purchase is enabled for auto renew.
     */
    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing", false);
    }

    /**
     * String representation.
     */
    @Override
    public String toString() {
        return "Purchase. Json: " + jsonPurchaseInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Purchase)) return false;
        Purchase purchase = (Purchase) o;
        // Both the raw JSON text and the signature must match. The same content serialised with a
        // different key order counts as unequal.
        return TextUtils.equals(jsonPurchaseInfo, purchase.getOriginalJson())
            && TextUtils.equals(signature, purchase.getSignature());
    }

    @Override
    public int hashCode() {
        // Only the JSON text is hashed. This stays consistent with equals, because equal purchases
        // always have identical text.
        return jsonPurchaseInfo.hashCode();
    }

    /**
     * @return Original json representation of Purchase.
     */
    public String getOriginalJson() {
        return jsonPurchaseInfo;
    }
}
