/*
 * Turns notification JSON objects into typed events. parse reads "notification_type" and sends
 * "payment", "order_paid" and "refund" to their own parsers; it wraps any other type as Custom.
 * Each parser returns an Either whose left side is an Error built from the caught exception, so
 * malformed input gives back a value instead of throwing. The "order_paid" parser rewrites its
 * input in place into the payment layout, runs parseEventPayment on it and wraps the resulting
 * Payment in OrderPaid. A parsed Payment, directly or through OrderPaid, is later expanded by
 * toPurchases into one Purchase per non-bundle line item, all sharing one signature.
 */
package com.privonor.android.mobile;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every event kind. It stores the caller's id, creation time and JSON object by reference,
 * so later changes to that object show through getJson, such as the ones parseEventOrderPaid
 * makes.
 */
public abstract class PrivonorEvent {
    /**
     * Fallback for any notification type that parse does not recognise; it keeps only the raw
     * JSON.
     */
    public static final class Custom extends PrivonorEvent {
        Custom(int id, long createdAtMillis, JSONObject json) {
            super(id, createdAtMillis, json);
        }

        /**
         * The type shown is read from the stored JSON in its original case, and "?" appears when
         * the key is absent.
         */
        @Override
        @NonNull
        public String toString() {
            return StringUtils.format(
                "PrivonorEvent.Custom(id=%d type=%s json=%s)",
                getId(),
                getJson().optString("notification_type", "?"),
                getJson()
            );
        }
    }

    /**
     * Thin wrapper around a Payment built from an "order_paid" event. Every getter and toPurchases
     * delegate to that Payment, and the super call gives the wrapper the same id, time and JSON
     * object.
     */
    public static final class OrderPaid extends PrivonorEvent {
        @NonNull private final Payment event;

        OrderPaid(@NonNull Payment event) {
            super(event.getId(), event.getCreatedAtMillis(), event.getJson());
            this.event = event;
        }

        @NonNull
        public List<Payment.Item> getAdditionalItems() {
            return event.getAdditionalItems();
        }

        @NonNull
        public Map<String, String> getCustomParams() {
            return event.getCustomParams();
        }

        @NonNull
        Payment getEvent() {
            return event;
        }

        @NonNull
        public Optional<Long> getInvoiceId() {
            return event.getInvoiceId();
        }

        @NonNull
        public Payment.Item getItem() {
            return event.getItem();
        }

        public long getOrderId() {
            return event.getOrderId();
        }

        @NonNull
        Either<Error, List<Purchase>> toPurchases(@NonNull Purchase.Origin origin) {
            return event.toPurchases(origin);
        }
    }

    /**
     * Result when the "purchase" object has no "order" object. parse returns it as a plain event,
     * while the "order_paid" path turns it into an Error.
     */
    public static final class PaymentMangled extends PrivonorEvent {
        PaymentMangled(int id, long createdAtMillis, JSONObject json) {
            super(id, createdAtMillis, json);
        }
    }

    public static final class Payment extends PrivonorEvent {
        /**
         * One line item. skuNe is package-visible so toPurchases can hand the NonEmptyString
         * itself to Purchase.createForPrivonor, and type is an empty string when the JSON item has
         * no "type".
         */
        public static final class Item {
            @NonNull final NonEmptyString skuNe;
            private final int quantity;
            @NonNull private final String type;

            Item(@NonNull NonEmptyString skuNe, int quantity, @NonNull String type) {
                this.skuNe = skuNe;
                this.quantity = quantity;
                this.type = type;
            }

            public int getQuantity() { return quantity; }

            @NonNull
            public String getSku() { return skuNe.getString(); }

            @NonNull
            public String getType() { return type; }
        }

        /**
         * item is always the first line item and additionalItems holds the rest in input order;
         * parseEventPayment rejects an empty item list, so item always exists.
         */
        @NonNull private final Item item;
        @NonNull private final List<Item> additionalItems;
        private final long orderId;
        /**
         * Null for a free order, that is, when the transaction had no usable "id".
         */
        @Nullable private final Long invoiceId;
        @NonNull private final Map<String, String> customParams;

        @NonNull
        public List<Item> getAdditionalItems() {
            return additionalItems;
        }

        /**
         * Rebuilds the full item list in its original order. toPurchases uses it both for the
         * fallback signature seed and for picking the purchasable items.
         */
        @NonNull
        public List<Item> getAllItems() {
            return ListUtils.concat(Collections.singletonList(item), additionalItems);
        }

        @NonNull
        public Map<String, String> getCustomParams() {
            return customParams;
        }

        @NonNull
        public Optional<Long> getInvoiceId() { return Optional.ofNullable(invoiceId); }

        @NonNull
        public Item getItem() {
            return item;
        }

        public long getOrderId() {
            return orderId;
        }

        /**
         * Builds one Purchase per non-bundle item, all from the same order, invoice, signature and
         * custom parameters. It fails with an Error when no signature can be made or when no
         * content item remains.
         */
        @NonNull
        Either<Error, List<Purchase>> toPurchases(@NonNull Purchase.Origin origin) {
            @Nullable String customPayload = null;
            @Nullable String customExtendedTransactionID = null;
            @Nullable String customOrderAttributionID = null;
            @Nullable String customOrderPaymentID = null;
            @Nullable String customTransactionID = null;

            // Keys absent from the map leave the matching variable null, and that null is passed
            // on to each Purchase unchanged.
            if (!customParams.isEmpty()) {
                Function<String, String> maybeGet = (s) -> customParams.getOrDefault(s, null);

                customPayload = maybeGet.apply("custom_payload");
                customExtendedTransactionID = maybeGet.apply("custom_etid");
                customOrderAttributionID = maybeGet.apply("custom_oaid");
                customOrderPaymentID = maybeGet.apply("custom_opid");
                customTransactionID = maybeGet.apply("custom_tid");
            }

            // The signature seed is the invoice id when present. For a free order it is the hash
            // of all SKUs joined without a separator, bundles included, widened to long: for SKUs
            // "a" and "b" the string "ab" hashes to 97*31+98 = 3105.
            final @Nullable UUID signature = Purchase.generateSignature(
                getInvoiceId().orElseGet(() ->
                    (long) getAllItems().stream()
                        .map(Item::getSku)
                        .collect(Collectors.joining())
                        .hashCode()
                ),
                getOrderId()
            );

            // generateSignature can return null; without this check a null signature would be
            // handed to every Purchase.
            if (signature == null) {
                return Either.left(Error.of("Failed to generate a signature for purchase event (id=%d invoice_id=%s order_id=%d)",
                    getId(),
                    getInvoiceId().map(String::valueOf).orElse("n/a"),
                    getOrderId()
                ));
            }

            // Bundle nodes are skipped; only content items become purchases.
            final List<Item> purchasableItems = getAllItems().stream()
                .filter(i -> !"bundle".equalsIgnoreCase(i.getType()))
                .collect(Collectors.toList());

            // The list is empty when every item was typed as a bundle. The match ignores case, so
            // "Bundle" counts, while items with an empty type stay. The error reports the full
            // item count for comparison.
            if (purchasableItems.isEmpty()) {
                return Either.left(Error.of(
                    "Purchase event carries no content items after dropping bundle nodes (id=%d invoice_id=%s order_id=%d item_count=%d)",
                    getId(),
                    getInvoiceId().map(String::valueOf).orElse("n/a"),
                    getOrderId(),
                    getAllItems().size()
                ));
            }

            // The guard avoids building the per-item listing string when debug output is off.
            if (Logger.isAllowed(LogLevel.DEBUG)) {
                Logger.debug(
                    "[PaymentEvent] Exploding purchase event into %d content purchase(s) (event_id=%d invoice_id=%s order_id=%d signature=%s):\n%s",
                    purchasableItems.size(),
                    getId(),
                    getInvoiceId().map(String::valueOf).orElse("n/a"),
                    getOrderId(),
                    signature,
                    ListUtils.reduceToString(
                        purchasableItems,
                        v -> "\t" + v.getSku() + " x" + v.getQuantity() + " (" + v.getType() + ")",
                        "\n")
                );
            }

            // The custom variables are reassigned inside the if above, so they are not effectively
            // final; these final copies let the lambda below capture them.
            final @Nullable String etid = customExtendedTransactionID;
            final @Nullable String oaid = customOrderAttributionID;
            final @Nullable String opid = customOrderPaymentID;
            final @Nullable String payload = customPayload;
            final @Nullable String tid = customTransactionID;

            // Each createForPrivonor failure is converted to an Error carrying its debug message.
            // The per-item results are then passed to Either.merge to form the single result this
            // method returns.
            return Either.merge(
                purchasableItems.stream()
                    .map(item -> Purchase.createForPrivonor(
                            item.skuNe,
                            item.getQuantity(),
                            origin,
                            getCreatedAtMillis(),
                            signature,
                            getInvoiceId().orElse(null),
                            getOrderId(),
                            payload,
                            etid,
                            oaid,
                            opid,
                            tid,
                            getId()
                        ).mapLeft(v -> Error.of(v.getDebugMessage())))
                    .collect(Collectors.toList())
            );
        }

        /**
         * Private, so instances only come from parseEventPayment, which ensures a non-empty item
         * list and positive quantities.
         */
        private Payment(
            int id,
            long createdAtMillis,
            JSONObject json,
            @NonNull Item item,
            @NonNull List<Item> additionalItems,
            long orderId,
            @Nullable Long invoiceId,
            @NonNull Map<String, String> customParams
        ) {
            super(id, createdAtMillis, json);
            this.item = item;
            this.additionalItems = additionalItems;
            this.orderId = orderId;
            this.invoiceId = invoiceId;
            this.customParams = customParams;
        }
    }

    /**
     * Parsed refund. Unlike Payment, its items carry no type and its invoice id is required.
     */
    public static final class Refund extends PrivonorEvent {
        public static final class Item {
            @NonNull final NonEmptyString skuNe;
            private final int quantity;

            Item(@NonNull NonEmptyString skuNe, int quantity) {
                this.skuNe = skuNe;
                this.quantity = quantity;
            }

            public int getQuantity() { return quantity; }

            @NonNull
            public String getSku() { return skuNe.getString(); }
        }

        /**
         * Same split as Payment: the first line item, then the remaining ones in order.
         */
        @NonNull private final Item item;
        @NonNull private final List<Item> additionalItems;
        private final long orderId;
        private final long invoiceId;
        @NonNull private final Map<String, String> customParams;

        @NonNull
        public List<Item> getAdditionalItems() {
            return additionalItems;
        }

        @NonNull
        public Map<String, String> getCustomParams() {
            return customParams;
        }

        public long getInvoiceId() {
            return invoiceId;
        }

        @NonNull
        public Item getItem() {
            return item;
        }

        public long getOrderId() {
            return orderId;
        }

        private Refund(
            int id,
            long createdAtMillis,
            JSONObject json,
            @NonNull Item item,
            @NonNull List<Item> additionalItems,
            long orderId,
            long invoiceId,
            @NonNull Map<String, String> customParams
        ) {
            super(id, createdAtMillis, json);
            this.item = item;
            this.additionalItems = additionalItems;
            this.orderId = orderId;
            this.invoiceId = invoiceId;
            this.customParams = customParams;
        }
    }

    private final long createdAtMillis;
    private final int id;
    @NonNull private final JSONObject json;

    PrivonorEvent(int id, long createdAtMillis, @NonNull JSONObject json) {
        this.id = id;
        this.createdAtMillis = createdAtMillis;
        this.json = json;
    }

    /**
     * Entry point for one stored notification. A missing "notification_type" throws JSONException
     * and ends as an Error. The type is lowercased with Locale.ROOT, so "PAYMENT" or "Refund"
     * reach their parsers whatever their case or the device locale. The sub-parsers catch their
     * own exceptions, so this catch serves the type lookup.
     */
    @NonNull
    static Either<Error, PrivonorEvent> parse(int id, long createdAtMillis, JSONObject json) {
        try {
            final String type = json.getString("notification_type").toLowerCase(Locale.ROOT);

            Logger.debug(String.format(
                Locale.getDefault(),
                "Parsing event (id=%d type=%s): %s",
                id,
                type,
                json
            ));

            switch (type) {
                case "payment": {
                    return parseEventPayment(id, createdAtMillis, json)
                            // Both the mangled and the regular payment are returned as an `PrivonorEvent`.
                            .mapRight(ev -> ev.fold(v -> v, v -> v));
                }
                case "order_paid": {
                    return parseEventOrderPaid(id, createdAtMillis, json)
                            .mapRight(ev -> ev);
                }
                case "refund": {
                    return parseEventRefund(id, createdAtMillis, json)
                            .mapRight(ev -> ev);
                }
                // Unknown types are not errors; they become Custom events carrying the raw JSON.
                default: {
                    return Either.right(new PrivonorEvent.Custom(id, createdAtMillis, json));
                }
            }
        } catch (JSONException ex) {
            return Either.left(Error.of(
                ex,
                "Failed to parse an event (id=%d):\n%s",
                id,
                json.toString()
            ));
        }
    }

    /**
     * Converts an "order_paid" event by adding "purchase" and "transaction" keys to the given
     * JSON, parsing it as a payment, then removing those keys again, so the caller's object is
     * modified while this runs. A mangled payment result becomes an Error here. Any exception,
     * including a missing "order" or "items", also gives an Error.
     */
    @NonNull
    static Either<Error, PrivonorEvent.OrderPaid> parseEventOrderPaid(int id, long createdAtMillis, JSONObject json) {
        try {
            final @Nullable JSONObject billingRaw = json.optJSONObject("billing");

            final Either<Error, Pair<JSONObject, Runnable>> either;

            // The event comes with or without a "billing" object. Both shapes are rewritten into the
            // "purchase"/"transaction" layout read by `parseEventPayment`; the paired Runnable
            // removes the added fields again.
            if (billingRaw != null) {
                // With "billing", its own "purchase" and "transaction" objects are reused. The
                // top-level "order" gains "lineitems" and is placed inside that purchase object,
                // giving the purchase.order.lineitems path that parseEventPayment reads.
                final JSONObject purchaseField = billingRaw.getJSONObject("purchase");
                final JSONObject transactionField = billingRaw.getJSONObject("transaction");
                final JSONArray itemsField = json.getJSONArray("items");
                final JSONObject orderField = json.getJSONObject("order");

                orderField.put("lineitems", itemsField);
                purchaseField.put("order", orderField);

                json.put("purchase", purchaseField);
                json.put("transaction", transactionField);

                either = Either.right(Pair.create(
                    json,
                    () -> {
                        try {
                            json.remove("purchase");
                            json.remove("transaction");

                            // Takes back the key added to the shared order object at the start of
                            // this branch.
                            orderField.remove("lineitems");
                        } catch (Exception ex) {
                            Logger.errorD(Error.of(ex, "Failed to remove transient JSON fields"));
                        }
                    }
                ));
            } else {
                // Without "billing", a fresh purchase/order pair is built holding just the order
                // id and the items, so the original "order" object is left untouched.
                final JSONObject orderField = json.getJSONObject("order");

                final long orderId = orderField.getLong("id");
                // -1 marks an absent invoice id. In that case the transaction object stays empty,
                // and parseEventPayment later reads the order as free.
                final long invoiceId = orderField.optLong("invoice_id", -1);
                final JSONArray itemsField = json.getJSONArray("items");

                final JSONObject orderFieldNew = new JSONObject();
                orderFieldNew.put("id", orderId);
                orderFieldNew.put("lineitems", itemsField);

                final JSONObject purchaseField = new JSONObject();
                purchaseField.put("order", orderFieldNew);

                final JSONObject transactionField = new JSONObject();
                if (invoiceId != -1) { transactionField.put("id", invoiceId); }

                json.put("purchase", purchaseField);
                json.put("transaction", transactionField);

                either = Either.right(Pair.create(
                    json,
                    () -> {
                        try {
                            json.remove("purchase");
                            json.remove("transaction");
                        } catch (Exception ex) {
                            Logger.errorD(Error.of(ex, "Failed to remove transient JSON fields"));
                        }
                    }
                ));
            }

            // parseEventPayment catches its own exceptions, so the cleanup below runs after it
            // returns, whatever the result. The returned event's JSON, shared with the inner
            // Payment, therefore no longer holds the added keys.
            return either.flatMapRight(tuple -> {
                final Either<Error, PrivonorEvent.OrderPaid> out = parseEventPayment(id, createdAtMillis, tuple.first)
                    .flatMapRight(p -> p.mapLeft(v -> Error.of(
                        "Failed to convert 'order_paid' event into 'payment' (id=%d):\n%s", id, json)))
                    .mapRight(PrivonorEvent.OrderPaid::new);

                tuple.second.run();

                return out;
            });
        } catch (Exception ex) {
            return Either.left(Error.of(
                ex,
                "Failed to parse an `order_paid` event (id=%d):\n%s",
                id,
                json
            ));
        }
    }

    /**
     * Three outcomes: an Error on the outer left, a PaymentMangled when "purchase" has no "order"
     * object, or a Payment. A missing "purchase", "transaction", "lineitems" or order "id" throws
     * and becomes the Error.
     */
    @NonNull
    static Either<Error, Either<PaymentMangled, Payment>> parseEventPayment(int id, long createdAtMillis, JSONObject json) {
        try {
            final @Nullable JSONObject orderRaw = json.getJSONObject("purchase").optJSONObject("order");

            if (orderRaw == null) {
                return Either.right(Either.left(new PaymentMangled(id, createdAtMillis, json)));
            } else {
                final JSONObject transaction = json.getJSONObject("transaction");
                final JSONArray items = orderRaw.getJSONArray("lineitems");
                final long orderId = orderRaw.getLong("id");
                // optLong falls back to -1 when the transaction has no usable "id".
                final long invoiceIdRaw = transaction.optLong("id", -1);
                // A missing transaction id means a free order.
                final Long invoiceId = invoiceIdRaw == -1 ? null : invoiceIdRaw;

                final List<Payment.Item> itemList = new ArrayList<>(items.length());

                // Each item needs a SKU that NonEmptyString accepts and an integer quantity above
                // zero. The first failing item aborts the whole event, and the message gives its
                // 1-based position, for example "2/3" for the second of three items.
                for (int i = 0; i < items.length(); i++) {
                    final JSONObject item = items.getJSONObject(i);
                    final Maybe maybeSku = NonEmptyString.of2(item.getString("sku"));

                    if (!maybeSku.isSome()) {
                        throw new Exception(String.format(Locale.getDefault(), "Item has an invalid SKU (%d/%d)", i + 1, items.length()));
                    }

                    final NonEmptyString sku = (NonEmptyString) maybeSku.get();
                    final int quantity = item.getInt("quantity");

                    if (quantity <= 0) {
                        throw new Exception(StringUtils.format("Item has an invalid quantity (%d/%d; sku=%s)", i + 1, items.length(), sku));
                    }

                    final String itemType = item.optString("type", "");

                    itemList.add(new Payment.Item(sku, quantity, itemType));
                }

                // An empty "lineitems" array is rejected so that itemList.get(0) below always has
                // an element.
                if (itemList.isEmpty()) {
                    throw new Exception("No items found");
                }

                // Only custom parameters whose value yields a NonEmptyString are kept; the lambda
                // returns null for the others, and those keys are skipped instead of being stored.
                final Map<String, String> customParams = new HashMap<>();
                final @Nullable JSONObject maybeParams = json.optJSONObject("custom_parameters");

                if (maybeParams != null) {
                    final Function<String, String> maybeGetString = (String k) -> NonEmptyString.of(maybeParams.optString(k))
                            .map(NonEmptyString::toString).orElse(null);

                    maybeParams.keys().forEachRemaining(k -> {
                        final String maybeNotNull = maybeGetString.apply(k);

                        if (maybeNotNull != null) {
                            customParams.put(k, maybeNotNull);
                        }
                    });
                }

                // skip(1) drops the first item, which becomes the Payment's main item; for three
                // items this leaves the second and third.
                final List<Payment.Item> additionalItems = itemList.stream().skip(1).collect(Collectors.toList());

                // "free" in this log line is true exactly when invoiceId is null.
                Logger.debug(String.format(
                    Locale.getDefault(),
                    "Payment event (id=%d order_id=%d invoice_id=%s free=%b items=[%s])\n%s",
                    id,
                    orderId,
                    invoiceId == null ? "n/a" : invoiceId,
                    invoiceId == null,
                    ListUtils.reduceToString(
                        itemList,
                        item -> item.getSku() + " x" + item.getQuantity() + " (" + item.getType() + ")",

                        ", "
                    ),
                    String.join(
                        "\n",
                        customParams.entrySet().stream()
                            .map(e -> "\t" + e.getKey() + "=" + e.getValue())
                            .collect(Collectors.joining("\n"))
                    )
                ));

                return Either.right(Either.right(new Payment(
                    id,
                    createdAtMillis,
                    json,
                    itemList.get(0),
                    additionalItems,
                    orderId,
                    invoiceId,
                    customParams
                )));
            }
        } catch (Exception ex) {
            return Either.left(Error.of(
                ex,
                "Failed to parse a `payment` event (id=%d):\n%s",
                id,
                json
            ));
        }
    }

    /**
     * Unlike the payment parser, there is no mangled case. A missing "purchase", "order",
     * "lineitems", order "id" or transaction "id" throws and gives an Error, so every Refund has
     * an invoice id.
     */
    @NonNull
    static Either<Error, Refund> parseEventRefund(int id, long createdAtMillis, JSONObject json) {
        try {
            final JSONObject billing = json.getJSONObject("purchase");
            final JSONObject transaction = json.getJSONObject("transaction");
            final JSONObject order = billing.getJSONObject("order");
            final JSONArray items = order.getJSONArray("lineitems");
            final long orderId = order.getLong("id");
            final long invoiceId = transaction.getLong("id");
            final List<Refund.Item> itemList = new ArrayList<>(items.length());

            // Same item rules as for payments: a non-empty SKU and a quantity above zero,
            // otherwise the whole event fails.
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                final Optional<NonEmptyString> skuOrNull = NonEmptyString.of(item.getString("sku"));

                if (!skuOrNull.isPresent()) {
                    throw new Exception(String.format(Locale.getDefault(), "Item has an invalid SKU (%d/%d)", i + 1, items.length()));
                }

                final NonEmptyString sku = skuOrNull.get();
                final int quantity = item.getInt("quantity");

                if (quantity <= 0) {
                    throw new Exception(String.format(Locale.getDefault(), "Item has an invalid quantity (%d/%d; sku=%s)", i + 1, items.length(), skuOrNull));
                }

                itemList.add(new Refund.Item(sku, quantity));
            }

            // Keeps itemList.get(0) valid for the log line and the constructor below.
            if (itemList.isEmpty()) {
                throw new Exception("No items found");
            }

            // Same filtering of custom parameters as in parseEventPayment: values that yield no
            // NonEmptyString are dropped.
            final Map<String, String> customParams = new HashMap<>();
            final @Nullable JSONObject maybeParams = json.optJSONObject("custom_parameters");

            if (maybeParams != null) {
                final Function<String, String> maybeGetString = (String k) -> NonEmptyString.of(maybeParams.optString(k))
                    .map(NonEmptyString::toString).orElse(null);

                maybeParams.keys().forEachRemaining(k -> {
                    final String maybeNotNull = maybeGetString.apply(k);

                    if (maybeNotNull != null) {
                        customParams.put(k, maybeNotNull);
                    }
                });
            }

            final List<Refund.Item> additionalItems = itemList.stream().skip(1).collect(Collectors.toList());

            Logger.debug(String.format(
                Locale.getDefault(),
                "Refund event (id=%d order_id=%d invoice_id=%d sku=%s quantity=%d)\n%s",
                id,
                orderId,
                invoiceId,
                itemList.get(0).getSku(),
                itemList.get(0).getQuantity(),
                String.join(
                    "\n",
                    customParams.entrySet().stream()
                        .map(e -> "\t" + e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("\n"))
                )
            ));

            return Either.right(new Refund(
                id,
                createdAtMillis,
                json,
                itemList.get(0),
                additionalItems,
                orderId,
                invoiceId,
                customParams
            ));
        } catch (Exception ex) {
            return Either.left(Error.of(
                ex,
                "Failed to parse a `refund` event (id=%d):\n%s",
                id,
                json
            ));
        }
    }

    public long getCreatedAtMillis() { return createdAtMillis; }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored object itself; for order_paid events this is the input after the
     * transient keys were removed.
     */
    @NonNull
    public JSONObject getJson() {
        return json;
    }
}
