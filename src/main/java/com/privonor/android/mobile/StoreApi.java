/*
 * Wraps the Store endpoints of a project API and models the data they send and receive. Api builds
 * each OkHttp request from a project id and a path. It lets the analytics object decorate the
 * request with the auth token, then hands it to a sender together with a parser that turns the
 * body into an Either of Error or result inside a CompletableFuture. Exceptions raised while
 * building a request come back as an already-completed Left. Replies become immutable parsed types
 * whose optional fields are stored as null and exposed through Maybe. Outgoing order settings come
 * from PaymentOptions, a tree of immutable values that with* methods change by copying fields into
 * a mutable ProxyState, editing them and building a new instance, starting from shared defaults.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/** Store API client and the data types it exchanges. */
final class StoreApi {

    /**
     * Private and empty, so the outer class is never instantiated and serves only as a holder for
     * the nested client, data types and the SKU cap constant.
     */
    private StoreApi() {
    }

    /** Client for the Store item and order endpoints. */
    static final class Api extends PrivonorProjectApi {

        /**
         * Hands the analytics object to the base class. The request methods below reach it through
         * the inherited analytics field and call decorateRequest on every builder before it is
         * built.
         */
        Api(PrivonorApiAnalytics analytics) {
            super(analytics);
        }

        /** Parses the user's geo locale from response headers, or `null` when not present. */
        private static Locale parseGeoLocale(Response response) {
            // Both the X-User-Locale-Code and X-User-Country-Code headers must be present and
            // non-empty. For example, en and US give Locale en_US. A missing or empty country
            // header gives null rather than a language-only Locale, so callers see either a full
            // pair or nothing.
            String localeCode = response.header("X-User-Locale-Code");
            String countryCode = response.header("X-User-Country-Code");
            if (localeCode != null && !localeCode.isEmpty()
                    && countryCode != null && !countryCode.isEmpty()) {
                // The two-argument Locale constructor lowercases the language and uppercases the
                // country itself, so header values EN and us still produce en_US, with no variant
                // set.
                return new Locale(localeCode, countryCode);
            }
            return null;
        }

        /**
         * Creates an order for one SKU. It builds the create-order JSON body from paymentOptions,
         * POSTs it to payment/item/<sku> under the project URL, and parses the reply into a
         * CreateOrderResult holding the order id and token. Exceptions while building the body,
         * URL or request are caught and returned as an already-completed Left whose message names
         * the SKU, so setup problems reach the caller through the future rather than as a throw.
         */
        CompletableFuture<Either<Error, CreateOrderResult>> createOrderBySkuAsync(
                ProjectId projectId,
                AuthToken token,
                String sku,
                PaymentOptions paymentOptions,
                long quantity,
                String externalTransactionToken,
                ExecutorService executor) {
            try {
                // A null paymentOptions falls back to the shared default instance. That default
                // sends sandbox true, no currency, locale or country, and the default settings
                // tree.
                if (paymentOptions == null) {
                    paymentOptions = PaymentOptions.getDefault();
                }
                // Quantity and the optional external transaction token are merged only into this
                // body. The PaymentOptions instance is immutable and stays unchanged, so the same
                // options can be reused for the next order.
                JSONObject body = paymentOptions.toRequestJson(quantity, externalTransactionToken);

                // addPathSegment percent-encodes the SKU as one segment, so a SKU containing a
                // slash stays a single segment instead of adding extra path levels.
                HttpUrl.Builder ub = newProjectUrlBuilder(projectId, "payment/item").addPathSegment(sku);
                Request.Builder rb = new Request.Builder()
                    .url(ub.build())
                    .post(RequestBody.create(body.toString(), JSON_MEDIA_TYPE));
                // The analytics object gets the builder and the auth token after the URL and body
                // are set but before build(). Anything it adds to the builder is therefore part of
                // the request that is sent.
                analytics.decorateRequest(rb, token);

                // The lambda receives the response body text and delegates to
                // CreateOrderResult.parse. That parse returns a Left when order_id or token is
                // missing. The label and the failure message are passed through to the inherited
                // sender.
                return sendForProjectJson(rb.build(), "StoreCreateOrderBySku",
                    text -> CreateOrderResult.parse(Json.of(text)),
                    "Failed to create an order", executor);
            } catch (Exception e) {
                // The SKU is formatted into the message so that a failure during setup can be
                // matched to the item the caller tried to buy.
                return FutureUtils.completedAsLeft(Error.of(e, "Failed to create an order (sku=%s)", sku));
            }
        }

        /**
         * Fetches one order with a GET and reduces the reply to its status field. The result is
         * Right(Maybe.none()) when status is absent, empty or none of the four known values.
         * Callers must therefore handle "no known status" separately from a request or setup
         * failure, which arrives as a Left.
         */
        CompletableFuture<Either<Error, Maybe<OrderStatus>>> queryOrderStatusAsync(
                ProjectId projectId,
                AuthToken token,
                long orderId,
                ExecutorService executor) {
            try {
                // The id is concatenated into the path text, so orderId 42 gives the path
                // order/42. A negative id is passed through unchanged, minus sign included.
                HttpUrl.Builder ub = newProjectUrlBuilder(projectId, "order/" + orderId);
                // No method or body is set on this builder, so OkHttp sends a GET.
                Request.Builder rb = new Request.Builder().url(ub.build());
                analytics.decorateRequest(rb, token);

                return sendForProjectJson(rb.build(), "StoreGetOrderStatus", text -> {
                    Json root = Json.of(text);
                    // An absent status becomes null. OrderStatus.parse maps null to none without
                    // logging anything.
                    String status = root.getString("status").orElse(null);
                    // This parser never produces a Left itself. An unrecognized status is logged
                    // inside OrderStatus.parse and still yields a Right holding none.
                    return Either.<Error, Maybe<OrderStatus>>right(OrderStatus.parse(status));
                }, "Failed to query an order", executor);
            } catch (Exception e) {
                return FutureUtils.completedAsLeft(Error.of(e, "Failed to query an order"));
            }
        }

        /**
         * Fetches one page of the project's items catalogue with a GET, adding each optional query
         * parameter only when it is non-null. The sender here gives the parser the whole Response,
         * not just the text, because when withGeo is true the user's locale is read from response
         * headers and attached to the page. A SKU list larger than MAX_SKUS_PER_REQUEST is
         * rejected before any request is built, so callers must split long lists themselves.
         */
        CompletableFuture<Either<Error, VirtualItems>> querySellableItemsAsync(
                ProjectId projectId,
                AuthToken token,
                int limit,
                int offset,
                List<String> skus,
                String locale,
                List<String> additionalFields,
                String country,
                Boolean withGeo,
                ExecutorService executor) {
            // The cap is checked before the try block and before any URL work. With 51 SKUs the
            // method returns a completed Left reporting requested=51 max=50 and sends nothing.
            // Exactly 50 passes. An empty list also passes and adds no sku parameters.
            if (skus != null && skus.size() > MAX_SKUS_PER_REQUEST) {
                return FutureUtils.completedAsLeft(Error.of(
                    "Too many SKUs in a single sellable items query; chunk to the per-page cap "
                        + "(requested=%d max=%d)",
                    skus.size(), MAX_SKUS_PER_REQUEST));
            }
            try {
                // limit and offset are always sent as decimal strings. Neither is range-checked
                // here, so limit 0 or a negative offset reaches the server as given.
                HttpUrl.Builder ub = newProjectUrlBuilder(projectId, "items")
                    .addQueryParameter("limit", String.valueOf(limit))
                    .addQueryParameter("offset", String.valueOf(offset));
                if (skus != null) {
                    // Each SKU becomes its own repeated sku[] parameter in list order. For
                    // example, [a, b] gives sku[]=a&sku[]=b, with each value percent-encoded by
                    // the builder.
                    for (String sku : skus) {
                        ub.addQueryParameter("sku[]", sku);
                    }
                }
                if (locale != null) {
                    ub.addQueryParameter("locale", locale);
                }
                if (additionalFields != null) {
                    // additional_fields is repeated once per entry and, unlike sku[], has no
                    // brackets in its name. Each entry becomes its own parameter in list order.
                    for (String f : additionalFields) {
                        ub.addQueryParameter("additional_fields", f);
                    }
                }
                if (country != null) {
                    ub.addQueryParameter("country", country);
                }
                // A null withGeo leaves with_geo out of the query entirely, while false sends
                // with_geo=false explicitly. The three states can therefore reach the server
                // differently.
                if (withGeo != null) {
                    ub.addQueryParameter("with_geo", withGeo ? "true" : "false");
                }

                Request.Builder rb = new Request.Builder().url(ub.build());
                analytics.decorateRequest(rb, token);

                // The check guards the unboxing, so a null withGeo counts as false and cannot
                // throw. The result is held in an effectively final local so the lambda below can
                // capture it.
                boolean includeGeo = withGeo != null && withGeo;
                return Server.<VirtualItems>sendForJson(rb.build(), "StoreGetSellableItems", (response, text) -> {
                    // The headers are read only when with_geo was requested. With it false or
                    // null, any geo headers the server still sends are ignored and the page
                    // carries no locale.
                    Locale geo = includeGeo ? parseGeoLocale(response) : null;
                    if (response.isSuccessful()) {
                        // VirtualItems.parse skips item entries that fail to parse instead of
                        // failing, so a successful HTTP response turns into a Right page here.
                        return VirtualItems.parse(Json.of(text), geo);
                    }
                    // A response outside the 2xx range becomes a Left built by
                    // Server.parseErrorResponse from the body text, this fallback message and the
                    // HTTP status code.
                    return Either.<Error, VirtualItems>left(
                        Server.parseErrorResponse(text, "Failed to fetch sellable items", response.code()));
                }, executor);
            } catch (Exception e) {
                // Exceptions while building the URL or request, such as from newProjectUrlBuilder,
                // become a completed Left instead of escaping to the caller.
                return FutureUtils.completedAsLeft(Error.of(e, "Failed to fetch sellable items"));
            }
        }

        /**
         * Follows querySellableItemsAsync step for step: same SKU cap, optional parameters, geo
         * handling and error mapping. It targets the items/virtual_items path and uses its own
         * label and messages. Both methods return the same VirtualItems page type, so callers read
         * the results identically.
         */
        CompletableFuture<Either<Error, VirtualItems>> queryVirtualItemsAsync(
                ProjectId projectId,
                AuthToken token,
                int limit,
                int offset,
                List<String> skus,
                String locale,
                List<String> additionalFields,
                String country,
                Boolean withGeo,
                ExecutorService executor) {
            // Same cap as the sellable query. More than 50 SKUs returns a completed Left before
            // any URL is built, and the message names this query.
            if (skus != null && skus.size() > MAX_SKUS_PER_REQUEST) {
                return FutureUtils.completedAsLeft(Error.of(
                    "Too many SKUs in a single virtual items query; chunk to the per-page cap "
                        + "(requested=%d max=%d)",
                    skus.size(), MAX_SKUS_PER_REQUEST));
            }
            try {
                // limit and offset are always included. The remaining parameters below are
                // appended only when non-null, so the query string grows with the filters given.
                HttpUrl.Builder ub = newProjectUrlBuilder(projectId, "items/virtual_items")
                    .addQueryParameter("limit", String.valueOf(limit))
                    .addQueryParameter("offset", String.valueOf(offset));
                if (skus != null) {
                    for (String sku : skus) {
                        // One sku[] parameter per SKU, in list order.
                        ub.addQueryParameter("sku[]", sku);
                    }
                }
                if (locale != null) {
                    ub.addQueryParameter("locale", locale);
                }
                if (additionalFields != null) {
                    for (String f : additionalFields) {
                        ub.addQueryParameter("additional_fields", f);
                    }
                }
                if (country != null) {
                    ub.addQueryParameter("country", country);
                }
                if (withGeo != null) {
                    ub.addQueryParameter("with_geo", withGeo ? "true" : "false");
                }

                Request.Builder rb = new Request.Builder().url(ub.build());
                analytics.decorateRequest(rb, token);

                // A null withGeo counts as false here too, so geo headers are consulted only on an
                // explicit true.
                boolean includeGeo = withGeo != null && withGeo;
                // The parser mirrors the sellable query: headers only when geo was requested,
                // VirtualItems.parse on success, and a parsed error carrying the status code
                // otherwise.
                return Server.<VirtualItems>sendForJson(rb.build(), "StoreGetVirtualItems", (response, text) -> {
                    Locale geo = includeGeo ? parseGeoLocale(response) : null;
                    if (response.isSuccessful()) {
                        return VirtualItems.parse(Json.of(text), geo);
                    }
                    return Either.<Error, VirtualItems>left(
                        Server.parseErrorResponse(text, "Failed to fetch virtual items", response.code()));
                }, executor);
            } catch (Exception e) {
                return FutureUtils.completedAsLeft(Error.of(e, "Failed to fetch virtual items"));
            }
        }
    }

    /** A page of sellable items together with pagination metadata and country-geo locale. */
    static final class VirtualItems {

        /**
         * Taken from has_more. It is false when the field is absent, so a reply without the flag
         * reads as the last page.
         */
        private final boolean hasMore;
        /**
         * Unmodifiable list of only the entries that parsed. Skipped entries are absent, so its
         * size can be smaller than the server's items array and is not a reliable step for the
         * next offset.
         */
        private final List<VirtualItem> items;
        /** Non-null when {@code withGeo=true} was requested and the server returned the
         * geo headers; null otherwise. */
        private final Locale geoLocale;

        private VirtualItems(boolean hasMore, List<VirtualItem> items, Locale geoLocale) {
            this.hasMore = hasMore;
            this.items = items;
            this.geoLocale = geoLocale;
        }

        /**
         * Reads has_more and the items array, then parses each entry with VirtualItem.parse. An
         * entry that yields a Left is logged with its 1-based position and the total, then
         * dropped, so one bad item does not fail the page. For example, if entry 2 of 3 lacks sku,
         * the log reads (2/3) and the page holds two items. The result is always a Right, and the
         * geo locale is stored exactly as given.
         */
        static Either<Error, VirtualItems> parse(Json j, Locale geoLocale) {
            boolean hasMore = j.getBoolean("has_more").orElse(false);
            List<Json> itemJsons = j.getObjectArray("items");
            // Presized to the input length, which is the most entries the list can reach since
            // failed ones are dropped.
            List<VirtualItem> p = new ArrayList<>(itemJsons.size());
            for (int i = 0; i < itemJsons.size(); i++) {
                // idx is an effectively final 1-based copy of the loop index. The logging lambda
                // cannot capture the changing i, and the message counts from 1.
                int idx = i + 1;
                VirtualItem.parse(itemJsons.get(i))
                    .voidFold(
                        parseError -> Logger.warnD(
                            "[Store] Failed to parse an item (%d/%d), skipping: %s",
                            idx, itemJsons.size(), parseError.message),
                        p::add);
            }
            // Wrapped unmodifiable so the list returned by getItems cannot be changed by callers.
            return Either.<Error, VirtualItems>right(
                new VirtualItems(hasMore, Collections.unmodifiableList(p), geoLocale));
        }

        /** The user's detected country-geo locale, present only when {@code withGeo=true} was
         * requested and the server returned the geo headers. */
        Maybe<Locale> getGeoLocale() {
            return Maybe.ofNullable(geoLocale);
        }

        /**
         * Returns the unmodifiable list built in parse. It is shared, not copied, on each call.
         */
        List<VirtualItem> getItems() {
            return items;
        }

        boolean hasMore() {
            return hasMore;
        }
    }

    /**
     * One sellable catalog item. {@code attributes} is kept as canonical JSON text.
     */
    static final class VirtualItem {

        /**
         * The one required field. VirtualItem.parse rejects the whole item when sku is missing, so
         * this is never null in a constructed item.
         */
        private final String sku;
        private final String type;
        private final String virtualItemType;
        private final String name;
        private final String description;
        private final String imageUrl;
        /**
         * The attributes field is kept as canonical JSON text instead of a typed structure, so any
         * shape the server sends survives unchanged.
         */
        private final String attributesJson;
        /**
         * False when is_free is absent. An explicit false and a missing flag therefore look the
         * same.
         */
        private final boolean isFree;
        /**
         * Null when the reply had no price object; getPrice then returns none.
         */
        private final Price price;
        /**
         * Non-null once parse returns. It is built from the virtual_prices array and wrapped
         * unmodifiable, like promotions and content.
         */
        private final List<VirtualPrice> virtualPrices;
        private final List<Promotion> promotions;
        private final InventoryOption inventoryOption;
        private final ItemLimits limits;
        private final String bundleType;
        /**
         * Separate from price; null when total_content_price is absent.
         */
        private final Price totalContentPrice;
        /**
         * Top-level bundle contents. Each Content can hold its own content list, so this forms a
         * tree following the JSON nesting.
         */
        private final List<Content> content;

        private VirtualItem(
                String sku,
                String type,
                String virtualItemType,
                String name,
                String description,
                String imageUrl,
                String attributesJson,
                boolean isFree,
                Price price,
                List<VirtualPrice> virtualPrices,
                List<Promotion> promotions,
                InventoryOption inventoryOption,
                ItemLimits limits,
                String bundleType,
                Price totalContentPrice,
                List<Content> content) {
            this.sku = sku;
            this.type = type;
            this.virtualItemType = virtualItemType;
            this.name = name;
            this.description = description;
            this.imageUrl = imageUrl;
            this.attributesJson = attributesJson;
            this.isFree = isFree;
            this.price = price;
            this.virtualPrices = virtualPrices;
            this.promotions = promotions;
            this.inventoryOption = inventoryOption;
            this.limits = limits;
            this.bundleType = bundleType;
            this.totalContentPrice = totalContentPrice;
            this.content = content;
        }

        /**
         * Only a missing sku produces a Left. Every other field is optional and falls back to
         * null, false or an empty list. Nested objects are built by their own of() factories,
         * which return values rather than Either. The mapRight lambda runs only when sku is
         * present, so no other field is read for an item that will be skipped.
         */
        static Either<Error, VirtualItem> parse(Json j) {
            return j.getString("sku", () -> Error.of("Virtual item is missing `sku`"))
                .mapRight(sku -> new VirtualItem(
                    sku,
                    j.getString("type").orElse(null),
                    j.getString("virtual_item_type").orElse(null),
                    j.getString("name").orElse(null),
                    j.getString("description").orElse(null),
                    j.getString("image_url").orElse(null),
                    j.getCanonicalText("attributes").orElse(null),
                    j.getBoolean("is_free").orElse(false),
                    j.getObject("price").map(Price::of).orElse(null),
                    Collections.unmodifiableList(
                        j.getObjectArray("virtual_prices").stream()
                            .map(VirtualPrice::of).collect(Collectors.toList())),
                    Collections.unmodifiableList(
                        j.getObjectArray("promotions").stream()
                            .map(Promotion::of).collect(Collectors.toList())),
                    j.getObject("inventory_options").map(InventoryOption::of).orElse(null),
                    j.getObject("limits").map(ItemLimits::of).orElse(null),
                    j.getString("bundle_type").orElse(null),
                    j.getObject("total_content_price").map(Price::of).orElse(null),
                    Collections.unmodifiableList(
                        j.getObjectArray("content").stream()
                            .map(Content::of).collect(Collectors.toList()))));
        }

        /** The raw {@code attributes} field as canonical JSON, for callers that want the untyped blob. */
        Maybe<String> getAttributesJson() {
            // Returns the canonical JSON text built in parse, or none when attributes was absent.
            return Maybe.ofNullable(attributesJson);
        }

        Maybe<String> getBundleType() {
            return Maybe.ofNullable(bundleType);
        }

        /**
         * The unmodifiable list built in parse, shared across calls.
         */
        List<Content> getContent() {
            return content;
        }

        Maybe<String> getDescription() {
            return Maybe.ofNullable(description);
        }

        Maybe<String> getImageUrl() {
            return Maybe.ofNullable(imageUrl);
        }

        Maybe<InventoryOption> getInventoryOption() {
            return Maybe.ofNullable(inventoryOption);
        }

        Maybe<ItemLimits> getLimits() {
            return Maybe.ofNullable(limits);
        }

        Maybe<String> getName() {
            return Maybe.ofNullable(name);
        }

        /** Cash price, if the server sent one. */
        Maybe<Price> getPrice() {
            return Maybe.ofNullable(price);
        }

        List<Promotion> getPromotions() {
            return promotions;
        }

        /**
         * Unlike the other text getters, this returns a plain String because parse refuses items
         * without a sku.
         */
        String getSku() {
            return sku;
        }

        Maybe<Price> getTotalContentPrice() {
            return Maybe.ofNullable(totalContentPrice);
        }

        Maybe<String> getType() {
            return Maybe.ofNullable(type);
        }

        Maybe<String> getVirtualItemType() {
            return Maybe.ofNullable(virtualItemType);
        }

        /**
         * The unmodifiable list built in parse. Each entry may have absent fields of its own.
         */
        List<VirtualPrice> getVirtualPrices() {
            return virtualPrices;
        }

        /**
         * Reports false both when the server sent false and when is_free was missing.
         */
        boolean isFree() {
            return isFree;
        }

        /** Cash-currency price of an item; amounts parse as BigDecimal. */
        static final class Price {

            /**
             * BigDecimal keeps decimal amounts free of binary floating-point rounding when callers
             * compare or add them. Each amount is null when its field is absent.
             */
            private final BigDecimal amount;
            private final BigDecimal amountWithoutDiscount;
            private final String currency;

            private Price(BigDecimal amount, BigDecimal amountWithoutDiscount, String currency) {
                this.amount = amount;
                this.amountWithoutDiscount = amountWithoutDiscount;
                this.currency = currency;
            }

            /**
             * Never returns a Left or null. Each absent field becomes null, so a price object with
             * no fields still yields a Price whose getters all return none.
             */
            static Price of(Json j) {
                return new Price(
                    j.getBigDecimal("amount").orElse(null),
                    j.getBigDecimal("amount_without_discount").orElse(null),
                    j.getString("currency").orElse(null));
            }

            Maybe<BigDecimal> getAmount() {
                return Maybe.ofNullable(amount);
            }

            Maybe<BigDecimal> getAmountWithoutDiscount() {
                return Maybe.ofNullable(amountWithoutDiscount);
            }

            Maybe<String> getCurrency() {
                return Maybe.ofNullable(currency);
            }
        }

        /** Per-user purchase limits reported by the server. */
        static final class ItemLimits {

            /**
             * Null when per_user is absent; getPerUser then returns none.
             */
            private final PerUser perUser;

            private ItemLimits(PerUser perUser) {
                this.perUser = perUser;
            }

            static ItemLimits of(Json j) {
                // Delegates to PerUser.of only when per_user is an object. ItemLimits itself is
                // built even for an empty limits object.
                return new ItemLimits(j.getObject("per_user").map(PerUser::of).orElse(null));
            }

            Maybe<PerUser> getPerUser() {
                return Maybe.ofNullable(perUser);
            }

            static final class PerUser {

                /**
                 * Zero when available is absent, which cannot be told apart from a real zero.
                 */
                private final int available;
                /**
                 * Zero when total is absent, likewise indistinguishable from a real zero.
                 */
                private final int total;
                private final RecurrentSchedule recurrentSchedule;

                private PerUser(int available, int total, RecurrentSchedule schedule) {
                    this.available = available;
                    this.total = total;
                    this.recurrentSchedule = schedule;
                }

                /**
                 * Counts fall back to 0 and the schedule to null. Building never fails, whatever
                 * subset of fields is present.
                 */
                static PerUser of(Json j) {
                    return new PerUser(
                        j.getInt("available").orElse(0),
                        j.getInt("total").orElse(0),
                        j.getObject("recurrent_schedule").map(RecurrentSchedule::of).orElse(null));
                }

                int getAvailable() {
                    return available;
                }

                Maybe<RecurrentSchedule> getRecurrentSchedule() {
                    return Maybe.ofNullable(recurrentSchedule);
                }

                int getTotal() {
                    return total;
                }

                /** The repeating cycle on which the per-user counter resets. */
                static final class RecurrentSchedule {

                    /**
                     * Kept as the server's text; null when interval_type is absent.
                     */
                    private final String intervalType;
                    /**
                     * Read with getInt and 0 when reset_next_date is absent. A missing value and a
                     * real 0 look the same to callers.
                     */
                    private final int resetNextDate;

                    private RecurrentSchedule(String intervalType, int resetNextDate) {
                        this.intervalType = intervalType;
                        this.resetNextDate = resetNextDate;
                    }

                    /**
                     * Both fields are optional. A schedule object with no fields yields a null
                     * interval and a 0 reset date.
                     */
                    static RecurrentSchedule of(Json j) {
                        return new RecurrentSchedule(
                            j.getString("interval_type").orElse(null),
                            j.getInt("reset_next_date").orElse(0));
                    }

                    Maybe<String> getIntervalType() {
                        return Maybe.ofNullable(intervalType);
                    }

                    int getResetNextDate() {
                        return resetNextDate;
                    }
                }
            }
        }

        /** Virtual-currency price of an item. */
        static final class VirtualPrice {

            private final String sku;
            private final String type;
            /**
             * Boxed so that an absent is_default stays null and isDefault returns none.
             * VirtualItem.isFree, by contrast, falls back to false.
             */
            private final Boolean isDefault;
            private final CalculatedPrice calculatedPrice;

            private VirtualPrice(String sku, String type, Boolean isDefault, CalculatedPrice calculatedPrice) {
                this.sku = sku;
                this.type = type;
                this.isDefault = isDefault;
                this.calculatedPrice = calculatedPrice;
            }

            /**
             * Every field is optional here, including sku. Unlike VirtualItem, a price entry
             * without sku is still kept in the list.
             */
            static VirtualPrice of(Json j) {
                return new VirtualPrice(
                    j.getString("sku").orElse(null),
                    j.getString("type").orElse(null),
                    j.getBoolean("is_default").orElse(null),
                    j.getObject("calculated_price").map(CalculatedPrice::of).orElse(null));
            }

            /**
             * Returns none when calculated_price was absent or not an object.
             */
            Maybe<CalculatedPrice> getCalculatedPrice() {
                return Maybe.ofNullable(calculatedPrice);
            }

            Maybe<String> getSku() {
                return Maybe.ofNullable(sku);
            }

            Maybe<String> getType() {
                return Maybe.ofNullable(type);
            }

            Maybe<Boolean> isDefault() {
                return Maybe.ofNullable(isDefault);
            }

            /** Calculated amounts of a virtual price, as BigDecimal. */
            static final class CalculatedPrice {

                /**
                 * Null when amount is absent; read as BigDecimal for the same decimal precision as
                 * Price.
                 */
                private final BigDecimal amount;
                private final BigDecimal amountWithoutDiscount;

                private CalculatedPrice(BigDecimal amount, BigDecimal amountWithoutDiscount) {
                    this.amount = amount;
                    this.amountWithoutDiscount = amountWithoutDiscount;
                }

                /**
                 * Builds from whichever of amount and amount_without_discount are present, leaving
                 * the others null.
                 */
                static CalculatedPrice of(Json j) {
                    return new CalculatedPrice(
                        j.getBigDecimal("amount").orElse(null),
                        j.getBigDecimal("amount_without_discount").orElse(null));
                }

                Maybe<BigDecimal> getAmount() {
                    return Maybe.ofNullable(amount);
                }

                Maybe<BigDecimal> getAmountWithoutDiscount() {
                    return Maybe.ofNullable(amountWithoutDiscount);
                }
            }
        }

        /** A promotion attached to an item. */
        static final class Promotion {

            /**
             * Start and end dates stay as the server's strings. No date parsing or time zone
             * handling happens here.
             */
            private final String dateStart;
            private final String dateEnd;
            private final Discount discount;
            /**
             * bonus and limits are kept as canonical JSON text rather than typed objects, so their
             * inner structure is left to callers.
             */
            private final String bonusJson;
            private final String limitsJson;

            private Promotion(
                    String dateStart,
                    String dateEnd,
                    Discount discount,
                    String bonusJson,
                    String limitsJson) {
                this.dateStart = dateStart;
                this.dateEnd = dateEnd;
                this.discount = discount;
                this.bonusJson = bonusJson;
                this.limitsJson = limitsJson;
            }

            /**
             * Every field is optional. A promotion with no discount, bonus or limits still appears
             * in the item's list.
             */
            static Promotion of(Json j) {
                return new Promotion(
                    j.getString("date_start").orElse(null),
                    j.getString("date_end").orElse(null),
                    j.getObject("discount").map(Discount::of).orElse(null),
                    j.getCanonicalText("bonus").orElse(null),
                    j.getCanonicalText("limits").orElse(null));
            }

            /** The promotion's {@code bonus} field as canonical JSON text, if present. */
            Maybe<String> getBonusJson() {
                return Maybe.ofNullable(bonusJson);
            }

            Maybe<String> getDateEnd() {
                return Maybe.ofNullable(dateEnd);
            }

            Maybe<String> getDateStart() {
                return Maybe.ofNullable(dateStart);
            }

            Maybe<Discount> getDiscount() {
                return Maybe.ofNullable(discount);
            }

            /** The promotion's {@code limits} field as canonical JSON text, if present. */
            Maybe<String> getLimitsJson() {
                return Maybe.ofNullable(limitsJson);
            }

            /** The promotion discount; values are kept as strings. */
            static final class Discount {

                /**
                 * percent and value are read with getString, so they stay text and are not checked
                 * as numbers.
                 */
                private final String percent;
                private final String value;

                private Discount(String percent, String value) {
                    this.percent = percent;
                    this.value = value;
                }

                /**
                 * Both fields fall back to null. Callers must convert the strings themselves if
                 * they need arithmetic.
                 */
                static Discount of(Json j) {
                    return new Discount(
                        j.getString("percent").orElse(null),
                        j.getString("value").orElse(null));
                }

                Maybe<String> getPercent() {
                    return Maybe.ofNullable(percent);
                }

                Maybe<String> getValue() {
                    return Maybe.ofNullable(value);
                }
            }
        }

        static final class Content {

            /**
             * An empty string, not null, when sku is absent. getSku returns a plain String without
             * a null case.
             */
            private final String sku;
            private final String type;
            private final String name;
            private final String description;
            private final String imageUrl;
            /**
             * Defaults to 1 when quantity is absent, so a content entry without the field counts
             * as a single unit.
             */
            private final int quantity;
            private final Price price;
            /**
             * Child contents at the next nesting level. It is unmodifiable and non-null once of()
             * returns.
             */
            private final List<Content> content;

            private Content(
                    String sku,
                    String type,
                    String name,
                    String description,
                    String imageUrl,
                    int quantity,
                    Price price,
                    List<Content> content) {
                this.sku = sku;
                this.type = type;
                this.name = name;
                this.description = description;
                this.imageUrl = imageUrl;
                this.quantity = quantity;
                this.price = price;
                this.content = content;
            }

            /**
             * Calls itself for the nested content array. The recursion depth matches the JSON
             * nesting, and each level builds its own unmodifiable list.
             */
            static Content of(Json j) {
                return new Content(
                    j.getString("sku").orElse(""),
                    j.getString("type").orElse(null),
                    j.getString("name").orElse(null),
                    j.getString("description").orElse(null),
                    j.getString("image_url").orElse(null),
                    j.getInt("quantity").orElse(1),
                    j.getObject("price").map(Price::of).orElse(null),
                    Collections.unmodifiableList(
                        j.getObjectArray("content").stream()
                            .map(Content::of).collect(Collectors.toList())));
            }

            /**
             * The unmodifiable child list built by of(); it is shared, not copied.
             */
            List<Content> getContent() {
                return content;
            }

            Maybe<String> getDescription() {
                return Maybe.ofNullable(description);
            }

            Maybe<String> getImageUrl() {
                return Maybe.ofNullable(imageUrl);
            }

            Maybe<String> getName() {
                return Maybe.ofNullable(name);
            }

            Maybe<Price> getPrice() {
                return Maybe.ofNullable(price);
            }

            int getQuantity() {
                return quantity;
            }

            /**
             * Non-null because of() substitutes an empty string for a missing sku.
             */
            String getSku() {
                return sku;
            }

            Maybe<String> getType() {
                return Maybe.ofNullable(type);
            }
        }

        /** How an item may be consumed after purchase; {@code expiration_period} is canonical JSON. */
        static final class InventoryOption {

            private final Consumable consumable;
            /**
             * expiration_period is kept as canonical JSON text; null when absent.
             */
            private final String expirationPeriodJson;

            private InventoryOption(Consumable consumable, String expirationPeriodJson) {
                this.consumable = consumable;
                this.expirationPeriodJson = expirationPeriodJson;
            }

            /**
             * Both fields are optional. An empty inventory_options object yields a value whose
             * getters both return none.
             */
            static InventoryOption of(Json j) {
                return new InventoryOption(
                    j.getObject("consumable").map(Consumable::of).orElse(null),
                    j.getCanonicalText("expiration_period").orElse(null));
            }

            Maybe<Consumable> getConsumable() {
                return Maybe.ofNullable(consumable);
            }

            /** The {@code expiration_period} field as canonical JSON text, if present. */
            Maybe<String> getExpirationPeriodJson() {
                return Maybe.ofNullable(expirationPeriodJson);
            }

            static final class Consumable {

                /**
                 * Boxed Long so that an absent usages_count stays null and getUsagesCount returns
                 * none, instead of reading as 0.
                 */
                private final Long usagesCount;

                private Consumable(Long usagesCount) {
                    this.usagesCount = usagesCount;
                }

                static Consumable of(Json j) {
                    return new Consumable(j.getLong("usages_count").orElse(null));
                }

                Maybe<Long> getUsagesCount() {
                    return Maybe.ofNullable(usagesCount);
                }
            }
        }
    }

    /** Parsed response of the create-order endpoint. */
    static final class CreateOrderResult {

        /**
         * Required in the reply; parse fails with a Left when order_id is missing.
         */
        private final long orderId;
        /**
         * Required in the reply, like orderId.
         */
        private final String token;

        private CreateOrderResult(long orderId, String token) {
            this.orderId = orderId;
            this.token = token;
        }

        /**
         * order_id is checked first. When it is missing, flatMapRight skips the token check and
         * that Left is returned, so a reply missing both fields reports only order_id. A result
         * exists only when both are present.
         */
        static Either<Error, CreateOrderResult> parse(Json j) {
            return j.getLong("order_id", () -> Error.of("Create-order response is missing `order_id`"))
                .flatMapRight(orderId -> j.getString("token", () -> Error.of("Create-order response is missing `token`"))
                    .mapRight(token -> new CreateOrderResult(orderId, token)));
        }

        long getOrderId() {
            return orderId;
        }

        String getToken() {
            return token;
        }
    }

    /**
     * User-configurable create-order body. Immutable, fluent {@code with*} setters;
     * {@code null} values are omitted from the request. Callers start from
     * {@link #getDefault()} and override fields via the {@code with*} chain.
     */
    static final class PaymentOptions {

        /** Platform name sent with the request. */
        private static final String PLATFORM = "android";

        /** Theme id used by the default UI settings. */
        private static final String DEFAULT_THEME = "63295aab2e47fab76f7708e3";

        /**
         * currency, locale and country are omitted from the body when null, through putIfNonNull
         * in toRequestJson.
         */
        private final String currency;
        private final String locale;
        private final String country;
        /**
         * Always written to the body. The default instance sets it to true, so a caller has to
         * call withSandbox(false) to send false.
         */
        private final boolean sandbox;
        /**
         * Starts as an immutable empty map and is replaced only by LinkedHashMap copies. It is
         * never null, and insertion order carries through to custom_parameters.
         */
        private final Map<String, String> customParameters;
        /**
         * Already validated by TrackingId.parse. It is left out of the user object when null.
         */
        private final TrackingId trackingId;
        private final InstallSource installSource;
        /**
         * toRequestJson and the with* helpers dereference it without a null check, so it must not
         * be set to null through withProjectSettings.
         */
        private final ProjectSettings projectSettings;

        /** Returns a copy with the builder applied to a fresh mutable snapshot. */
        private PaymentOptions copyWith(Consumer<ProxyState> change) {
            // Copy-on-write step. The snapshot starts from this instance's fields, the lambda
            // changes some of them, and a new PaymentOptions is built. This instance, and the
            // shared default when it is the starting point, stay unchanged.
            ProxyState state = new ProxyState(this);
            change.accept(state);
            return state.toPaymentOptions();
        }

        /** The shared default configuration. */
        static PaymentOptions getDefault() {
            // Shared instance created by the holder class the first time it is requested. Because
            // every with* method returns a new object, edits starting from it never affect other
            // callers.
            return DefaultInstanceHolder.INSTANCE;
        }

        Maybe<String> getCountry() {
            return Maybe.ofNullable(country);
        }

        /** Currency code, if set. */
        Maybe<String> getCurrency() {
            return Maybe.ofNullable(currency);
        }

        /** Free-form key-value pairs forwarded to the server. */
        Map<String, String> getCustomParameters() {
            // A read-only view over the stored map. The stored map is never edited in place,
            // because the with* methods always install a new copy.
            return Collections.unmodifiableMap(customParameters);
        }

        /** The distribution channel, if set. */
        Maybe<InstallSource> getInstallSource() {
            return Maybe.ofNullable(installSource);
        }

        /** UI language, if set. */
        Maybe<String> getLocale() {
            return Maybe.ofNullable(locale);
        }

        /**
         * The settings tree that toRequestJson serializes under settings.
         */
        ProjectSettings getProjectSettings() {
            return projectSettings;
        }

        /** Tracking id, if set. */
        Maybe<TrackingId> getTrackingId() {
            return Maybe.ofNullable(trackingId);
        }

        /** Sandbox mode. */
        boolean isSandbox() {
            return sandbox;
        }

        /** Sets the browser type in the SDK token settings. */
        PaymentOptions withBrowserType(BrowserType browserType) {
            // Three nested copies. The SDK settings get the browser type, a new ProjectSettings
            // gets those SDK settings, and a new PaymentOptions gets that ProjectSettings. For
            // example, WEB_VIEW ends up as settings.sdk.browser_type webview.
            return withProjectSettings(
                projectSettings -> projectSettings.withSdkTokenSettings(
                    projectSettings.getSdk().withBrowserType(browserType)));
        }

        PaymentOptions withCountry(String country) {
            // A null argument clears a previously set country, which drops it from the body again.
            return copyWith(proxy -> proxy.country = country);
        }

        PaymentOptions withCurrency(String currency) {
            return copyWith(proxy -> proxy.currency = currency);
        }

        /** Returns a copy with **one** custom key-value pair inserted into the underlying map. */
        PaymentOptions withCustomParameter(String key, String value) {
            return copyWith(proxy -> {
                // Copies before inserting, so neither this instance's map nor the immutable
                // default empty map is modified. A repeated key replaces its value but keeps its
                // original position in the order.
                Map<String, String> copy = new LinkedHashMap<>(proxy.customParameters);
                copy.put(key, value);
                proxy.customParameters = copy;
            });
        }

        /** Replaces the entire custom-parameters map (defensively copied). */
        PaymentOptions withCustomParameters(Map<String, String> customParameters) {
            // The copy means later changes to the caller's map do not reach this instance. It also
            // makes the stored map a LinkedHashMap that keeps the caller's iteration order.
            return copyWith(proxy -> proxy.customParameters = new LinkedHashMap<>(customParameters));
        }

        /** Sets the distribution channel explicitly; {@code null} leaves it out of the request. */
        PaymentOptions withInstallSource(InstallSource installSource) {
            // A null argument clears any earlier source, and install_source is then left out of
            // user.mobile_app.
            return copyWith(proxy -> proxy.installSource = installSource);
        }

        PaymentOptions withLocale(String locale) {
            return copyWith(proxy -> proxy.locale = locale);
        }

        PaymentOptions withProjectSettings(ProjectSettings projectSettings) {
            // Replaces the whole settings tree. The Function overload further down edits the
            // current tree instead.
            return copyWith(proxy -> proxy.projectSettings = projectSettings);
        }

        PaymentOptions withSandbox(boolean sandbox) {
            // The only way in this class to send sandbox false, since the default is true.
            return copyWith(proxy -> proxy.sandbox = sandbox);
        }

        /** Selects a checkout theme by its id. */
        PaymentOptions withTheme(String theme) {
            // Goes through withUi and ProjectSettings.withUi, so only ui.theme changes. All other
            // settings objects are shared with this instance.
            return withUi(ui -> ui.withTheme(theme));
        }

        PaymentOptions withTrackingId(TrackingId trackingId) {
            // Takes an already validated TrackingId; passing null clears it.
            return copyWith(proxy -> proxy.trackingId = trackingId);
        }

        /** Applies {@code change} to the UI settings inside the project settings. */
        PaymentOptions withUi(Function<Ui, Ui> change) {
            // Edits two levels down. ProjectSettings applies change to its current Ui, and the
            // result is stored in a new ProjectSettings and then a new PaymentOptions.
            return withProjectSettings(projectSettings -> projectSettings.withUi(change));
        }

        private PaymentOptions(
                String currency,
                String locale,
                String country,
                boolean sandbox,
                Map<String, String> customParameters,
                TrackingId trackingId,
                InstallSource installSource,
                ProjectSettings projectSettings) {
            this.currency = currency;
            this.locale = locale;
            this.country = country;
            this.sandbox = sandbox;
            this.customParameters = customParameters;
            this.trackingId = trackingId;
            this.installSource = installSource;
            this.projectSettings = projectSettings;
        }

        /** Applies {@code change} to the current project settings. */
        PaymentOptions withProjectSettings(Function<ProjectSettings, ProjectSettings> change) {
            // Applies change to the current settings and stores the result through the plain
            // withProjectSettings overload. change must return a non-null value for toRequestJson
            // to work later.
            return withProjectSettings(change.apply(projectSettings));
        }

        /** Serializes to the create-order body, merging a non-null token into the SDK token settings. */
        JSONObject toRequestJson(long quantity, String externalTransactionToken) {
            // A local copy, so a token passed for one request is merged only into this body and
            // does not stay in the options.
            ProjectSettings settings = projectSettings;
            if (externalTransactionToken != null) {
                // The token replaces any token already stored in the SDK settings for this body. A
                // null token leaves the stored settings exactly as they are.
                settings = projectSettings.withSdkTokenSettings(
                    projectSettings.getSdk().withExternalTransactionToken(externalTransactionToken));
            }

            // platform is always sent in user.mobile_app. install_source is added beside it only
            // when set.
            Json mobileApp = Json.empty().put("platform", PLATFORM);
            if (installSource != null) {
                mobileApp.put("install_source", installSource.getValue());
            }
            Json user = Json.empty().put("mobile_app", mobileApp);
            // tracking_id is nested as an object with a single value field holding the
            // 32-character id, and is absent when no id is set.
            if (trackingId != null) {
                user.put("tracking_id", Json.empty().put("value", trackingId.getValue()));
            }

            // Key order: currency, locale and country only when non-null, then sandbox and
            // quantity always, then the settings and user objects. For example, the default
            // options with quantity 2 give sandbox true, quantity 2, the default settings tree and
            // user.mobile_app.platform set to PLATFORM.
            Json body = Json.empty()
                .putIfNonNull("currency", currency)
                .putIfNonNull("locale", locale)
                .putIfNonNull("country", country)
                .put("sandbox", sandbox)
                .put("quantity", quantity)
                .put("settings", settings.toJson())
                .put("user", user);

            // custom_parameters is left out entirely when the map is empty, rather than sent as an
            // empty object. Entries keep the map's insertion order.
            if (!customParameters.isEmpty()) {
                Json custom = Json.empty();
                for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                    custom.put(entry.getKey(), entry.getValue());
                }
                body.put("custom_parameters", custom);
            }
            // Hands back the underlying JSONObject, which the create-order call turns into the
            // request body text.
            return body.unwrap();
        }

        /** Shared default configuration (mutable snapshots start from these values). */
        private static final class DefaultInstanceHolder {

            /**
             * Defaults: no currency, locale, country, tracking id or install source; sandbox true;
             * an immutable empty custom map; and the default project settings. The holder class
             * delays building this until getDefault first touches it.
             */
            static final PaymentOptions INSTANCE = new PaymentOptions(
                null,
                null,
                null,
                true,
                Collections.emptyMap(),
                null,
                null,
                ProjectSettings.getDefault());
        }

        /** Mutable snapshot edited by {@link #copyWith} and its callers. */
        private static final class ProxyState {

            /**
             * Plain mutable copies of one instance's fields. They are changed only inside a
             * copyWith lambda and then frozen into a new PaymentOptions.
             */
            String currency;
            String locale;
            String country;
            boolean sandbox;
            Map<String, String> customParameters;
            TrackingId trackingId;
            InstallSource installSource;
            ProjectSettings projectSettings;

            /**
             * Copies references, not contents. The custom map and settings object are shared with
             * the source, which works because no code edits them in place.
             */
            ProxyState(PaymentOptions options) {
                currency = options.currency;
                locale = options.locale;
                country = options.country;
                sandbox = options.sandbox;
                customParameters = options.customParameters;
                trackingId = options.trackingId;
                installSource = options.installSource;
                projectSettings = options.projectSettings;
            }

            /**
             * Builds the new immutable instance from whatever the lambda left in these fields.
             */
            PaymentOptions toPaymentOptions() {
                return new PaymentOptions(
                    currency,
                    locale,
                    country,
                    sandbox,
                    customParameters,
                    trackingId,
                    installSource,
                    projectSettings);
            }
        }

        /** External-UI settings: id/solution/return-url, UI, redirect policy, SDK token. */
        static final class ProjectSettings {

            /**
             * ui and sdk are always serialized. The other fields are optional and left out when
             * null.
             */
            private final Ui ui;
            /**
             * Boxed so unset means absent. It is serialized as payment_method after widening to
             * long.
             */
            private final Integer paymentMethodId;
            private final String returnUrl;
            private final RedirectPolicy redirectPolicy;
            private final String externalId;
            private final Solution solution;
            private final SdkTokenSettings sdk;
            /**
             * Boxed so unset leaves the field out, which is different from sending false.
             */
            private final Boolean emailConsent;

            /** Returns a copy with the builder applied to a fresh mutable snapshot. */
            private ProjectSettings copyWith(Consumer<ProxyState> change) {
                // The same copy-on-write step as PaymentOptions.copyWith, one level down the tree.
                ProxyState state = new ProxyState(this);
                change.accept(state);
                return state.toProjectSettings();
            }

            /** The shared default configuration. */
            static ProjectSettings getDefault() {
                // Shared instance from the holder, used as the starting settings of the default
                // PaymentOptions.
                return DefaultInstanceHolder.INSTANCE;
            }

            Maybe<String> getExternalId() {
                return Maybe.ofNullable(externalId);
            }

            Maybe<Integer> getPaymentMethodId() {
                return Maybe.ofNullable(paymentMethodId);
            }

            Maybe<RedirectPolicy> getRedirectPolicy() {
                return Maybe.ofNullable(redirectPolicy);
            }

            Maybe<String> getReturnUrl() {
                return Maybe.ofNullable(returnUrl);
            }

            SdkTokenSettings getSdk() {
                return sdk;
            }

            Maybe<Solution> getSolution() {
                return Maybe.ofNullable(solution);
            }

            Ui getUi() {
                return ui;
            }

            Maybe<Boolean> isEmailConsentEnabled() {
                return Maybe.ofNullable(emailConsent);
            }

            /** Serializes to the {@code settings} object. */
            Json toJson() {
                // ui and sdk are dereferenced without checks, so both must be non-null. The
                // defaults supply both.
                Json json = Json.empty()
                    .put("ui", ui.toJson())
                    .put("sdk", sdk.toJson());
                if (paymentMethodId != null) {
                    // Sent as a long even though it is stored as an Integer, so the JSON value is
                    // numeric.
                    json.put("payment_method", paymentMethodId.longValue());
                }
                json.putIfNonNull("return_url", returnUrl);
                if (redirectPolicy != null) {
                    // The policy is serialized only when one was set, which the default never
                    // does.
                    json.put("redirect_policy", redirectPolicy.toJson());
                }
                json.putIfNonNull("external_id", externalId);
                if (solution != null) {
                    json.put("solution", solution.getValue());
                }
                if (emailConsent != null) {
                    // Written only when set, as collect_partner_event_email_consent true or false.
                    json.put("collect_partner_event_email_consent", emailConsent.booleanValue());
                }
                return json;
            }

            ProjectSettings withEmailConsent(boolean enabled) {
                // The boolean parameter autoboxes, so once set, the field cannot be reset to null
                // through this method.
                return copyWith(proxy -> proxy.emailConsent = enabled);
            }

            /** Associates the payment with an external id. */
            ProjectSettings withExternalId(String externalId) {
                return copyWith(proxy -> proxy.externalId = externalId);
            }

            /** Pins a specific payment-method id. */
            ProjectSettings withPaymentMethodId(Integer paymentMethodId) {
                return copyWith(proxy -> proxy.paymentMethodId = paymentMethodId);
            }

            ProjectSettings withRedirectPolicy(RedirectPolicy redirectPolicy) {
                return copyWith(proxy -> proxy.redirectPolicy = redirectPolicy);
            }

            /** Post-payment redirect URL. */
            ProjectSettings withReturnUrl(String returnUrl) {
                return copyWith(proxy -> proxy.returnUrl = returnUrl);
            }

            ProjectSettings withSdkTokenSettings(SdkTokenSettings sdk) {
                // Replaces the whole SDK settings. PaymentOptions.withBrowserType and
                // toRequestJson use it to swap in an edited copy.
                return copyWith(proxy -> proxy.sdk = sdk);
            }

            /** Pins the checkout scenario. */
            ProjectSettings withSolution(Solution solution) {
                return copyWith(proxy -> proxy.solution = solution);
            }

            ProjectSettings withUi(Ui ui) {
                return copyWith(proxy -> proxy.ui = ui);
            }

            private ProjectSettings(
                    Ui ui,
                    Integer paymentMethodId,
                    String returnUrl,
                    RedirectPolicy redirectPolicy,
                    String externalId,
                    Solution solution,
                    SdkTokenSettings sdk,
                    Boolean emailConsent) {
                this.ui = ui;
                this.paymentMethodId = paymentMethodId;
                this.returnUrl = returnUrl;
                this.redirectPolicy = redirectPolicy;
                this.externalId = externalId;
                this.solution = solution;
                this.sdk = sdk;
                this.emailConsent = emailConsent;
            }

            /** Applies {@code change} to the current UI settings. */
            ProjectSettings withUi(Function<Ui, Ui> change) {
                // Evaluates change against the current Ui and stores the result through the Ui
                // overload of withUi.
                return withUi(change.apply(ui));
            }

            /** Shared default configuration (mutable snapshots start from these values). */
            private static final class DefaultInstanceHolder {

                /**
                 * Default Ui and SDK settings with everything else unset, so the default settings
                 * object carries only ui and sdk.
                 */
                static final ProjectSettings INSTANCE = new ProjectSettings(
                    Ui.getDefault(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    SdkTokenSettings.getDefault(),
                    null);
            }

            /** Mutable snapshot edited by {@link #copyWith} and its callers. */
            private static final class ProxyState {

                /**
                 * Mutable copies edited by a copyWith lambda, then passed to the private
                 * constructor in toProjectSettings.
                 */
                Ui ui;
                Integer paymentMethodId;
                String returnUrl;
                RedirectPolicy redirectPolicy;
                String externalId;
                Solution solution;
                SdkTokenSettings sdk;
                Boolean emailConsent;

                /**
                 * Copies each reference as is, so nested Ui and SDK objects are shared until a
                 * with* call replaces them.
                 */
                ProxyState(ProjectSettings projectSettings) {
                    ui = projectSettings.ui;
                    paymentMethodId = projectSettings.paymentMethodId;
                    returnUrl = projectSettings.returnUrl;
                    redirectPolicy = projectSettings.redirectPolicy;
                    externalId = projectSettings.externalId;
                    solution = projectSettings.solution;
                    sdk = projectSettings.sdk;
                    emailConsent = projectSettings.emailConsent;
                }

                ProjectSettings toProjectSettings() {
                    return new ProjectSettings(
                        ui,
                        paymentMethodId,
                        returnUrl,
                        redirectPolicy,
                        externalId,
                        solution,
                        sdk,
                        emailConsent);
                }
            }
        }

        /** Redirect timing and content configuration for {@link ProjectSettings}. */
        static final class RedirectPolicy {

            private final String redirectConditions;
            /**
             * Primitive int, so delay is always serialized and is 0 by default.
             */
            private final int delay;
            private final String statusForManualRedirection;
            private final String redirectButtonCaption;

            /** Returns a copy with the builder applied to a fresh mutable snapshot. */
            private RedirectPolicy copyWith(Consumer<ProxyState> change) {
                ProxyState state = new ProxyState(this);
                change.accept(state);
                return state.toRedirectPolicy();
            }

            /** The shared default configuration. */
            static RedirectPolicy getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            /** Delay before redirecting. */
            int getDelay() {
                return delay;
            }

            Maybe<String> getRedirectButtonCaption() {
                return Maybe.ofNullable(redirectButtonCaption);
            }

            Maybe<String> getRedirectConditions() {
                return Maybe.ofNullable(redirectConditions);
            }

            Maybe<String> getStatusForManualRedirection() {
                return Maybe.ofNullable(statusForManualRedirection);
            }

            /** Serializes to the {@code redirect_policy} object of the `settings` object. */
            Json toJson() {
                // delay is always written. The three text fields are written only when non-null.
                return Json.empty()
                    .put("delay", delay)
                    .putIfNonNull("redirect_conditions", redirectConditions)
                    .putIfNonNull("status_for_manual_redirection", statusForManualRedirection)
                    .putIfNonNull("redirect_button_caption", redirectButtonCaption);
            }

            /** Delay before redirecting. */
            RedirectPolicy withDelay(int delay) {
                // Any int is accepted and serialized as given; no range check is made here.
                return copyWith(proxy -> proxy.delay = delay);
            }

            RedirectPolicy withRedirectButtonCaption(String redirectButtonCaption) {
                return copyWith(proxy -> proxy.redirectButtonCaption = redirectButtonCaption);
            }

            RedirectPolicy withRedirectConditions(String redirectConditions) {
                return copyWith(proxy -> proxy.redirectConditions = redirectConditions);
            }

            RedirectPolicy withStatusForManualRedirection(String statusForManualRedirection) {
                return copyWith(proxy -> proxy.statusForManualRedirection = statusForManualRedirection);
            }

            private RedirectPolicy(
                    String redirectConditions,
                    int delay,
                    String statusForManualRedirection,
                    String redirectButtonCaption) {
                this.redirectConditions = redirectConditions;
                this.delay = delay;
                this.statusForManualRedirection = statusForManualRedirection;
                this.redirectButtonCaption = redirectButtonCaption;
            }

            /** Shared default configuration (mutable snapshots start from these values). */
            private static final class DefaultInstanceHolder {

                /**
                 * All text fields are unset and delay is 0, so this default serializes as an
                 * object holding only delay. It is not attached to ProjectSettings unless
                 * withRedirectPolicy is called.
                 */
                static final RedirectPolicy INSTANCE = new RedirectPolicy(null, 0, null, null);
            }

            /** Mutable snapshot edited by {@link #copyWith} and its callers. */
            private static final class ProxyState {

                /**
                 * Mutable copies edited inside a copyWith lambda before toRedirectPolicy freezes
                 * them.
                 */
                String redirectConditions;
                int delay;
                String statusForManualRedirection;
                String redirectButtonCaption;

                ProxyState(RedirectPolicy redirectPolicy) {
                    redirectConditions = redirectPolicy.redirectConditions;
                    delay = redirectPolicy.delay;
                    statusForManualRedirection = redirectPolicy.statusForManualRedirection;
                    redirectButtonCaption = redirectPolicy.redirectButtonCaption;
                }

                RedirectPolicy toRedirectPolicy() {
                    return new RedirectPolicy(
                        redirectConditions,
                        delay,
                        statusForManualRedirection,
                        redirectButtonCaption);
                }
            }
        }

        /** UI configuration: theme id, size, headers. */
        static final class Ui {

            private final String size;
            private final String theme;
            /**
             * Boxed so unset omits gp_quick_payment_button. The default instance sets it to true.
             */
            private final Boolean googlePayQuickPaymentButtonEnabled;
            /**
             * Both headers are null by default and then left out. When set, they nest as
             * desktop.header and mobile.header under ui.
             */
            private final DesktopHeader desktopHeader;
            private final MobileHeader mobileHeader;

            /** Returns a copy with the builder applied to a fresh mutable snapshot. */
            private Ui copyWith(Consumer<ProxyState> change) {
                // The same copy-on-write step, producing a new Ui and leaving this one unchanged.
                ProxyState state = new ProxyState(this);
                change.accept(state);
                return state.toUi();
            }

            /** The shared default configuration. */
            static Ui getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            Maybe<DesktopHeader> getDesktopHeader() {
                return Maybe.ofNullable(desktopHeader);
            }

            Maybe<MobileHeader> getMobileHeader() {
                return Maybe.ofNullable(mobileHeader);
            }

            /** Layout size, if set. */
            Maybe<String> getSize() {
                return Maybe.ofNullable(size);
            }

            /** Theme id, if set. */
            Maybe<String> getTheme() {
                return Maybe.ofNullable(theme);
            }

            Maybe<Boolean> isGooglePayQuickPaymentButtonEnabled() {
                return Maybe.ofNullable(googlePayQuickPaymentButtonEnabled);
            }

            /** Serializes to the {@code ui} object. */
            Json toJson() {
                // size and theme are written only when non-null. With the defaults, only theme is
                // present.
                Json json = Json.empty()
                    .putIfNonNull("size", size)
                    .putIfNonNull("theme", theme);
                if (googlePayQuickPaymentButtonEnabled != null) {
                    json.put("gp_quick_payment_button", googlePayQuickPaymentButtonEnabled.booleanValue());
                }
                if (desktopHeader != null) {
                    // Wrapped so the header lands at ui.desktop.header rather than directly under
                    // ui. The mobile header follows the same pattern.
                    json.put("desktop", Json.empty().put("header", desktopHeader.toJson()));
                }
                if (mobileHeader != null) {
                    json.put("mobile", Json.empty().put("header", mobileHeader.toJson()));
                }
                return json;
            }

            Ui withDesktopHeader(DesktopHeader desktopHeader) {
                return copyWith(proxy -> proxy.desktopHeader = desktopHeader);
            }

            Ui withGooglePayQuickPaymentButtonEnabled(Boolean enabled) {
                // Takes a Boolean, so passing null clears the flag and omits it from the JSON.
                return copyWith(proxy -> proxy.googlePayQuickPaymentButtonEnabled = enabled);
            }

            Ui withMobileHeader(MobileHeader mobileHeader) {
                return copyWith(proxy -> proxy.mobileHeader = mobileHeader);
            }

            Ui withSize(String size) {
                return copyWith(proxy -> proxy.size = size);
            }

            Ui withTheme(String theme) {
                return copyWith(proxy -> proxy.theme = theme);
            }

            private Ui(
                    String size,
                    String theme,
                    Boolean googlePayQuickPaymentButtonEnabled,
                    DesktopHeader desktopHeader,
                    MobileHeader mobileHeader) {
                this.size = size;
                this.theme = theme;
                this.googlePayQuickPaymentButtonEnabled = googlePayQuickPaymentButtonEnabled;
                this.desktopHeader = desktopHeader;
                this.mobileHeader = mobileHeader;
            }

            /** Shared default configuration (mutable snapshots start from these values). */
            private static final class DefaultInstanceHolder {

                /**
                 * Default: no size, the DEFAULT_THEME id, the quick payment button flag true and
                 * no headers.
                 */
                static final Ui INSTANCE = new Ui(null, DEFAULT_THEME, true, null, null);
            }

            /** Mutable snapshot edited by {@link #copyWith} and its callers. */
            private static final class ProxyState {

                /**
                 * Mutable copies of one Ui, edited inside a copyWith lambda and frozen by toUi.
                 */
                String size;
                String theme;
                Boolean googlePayQuickPaymentButtonEnabled;
                DesktopHeader desktopHeader;
                MobileHeader mobileHeader;

                ProxyState(Ui ui) {
                    size = ui.size;
                    theme = ui.theme;
                    googlePayQuickPaymentButtonEnabled = ui.googlePayQuickPaymentButtonEnabled;
                    desktopHeader = ui.desktopHeader;
                    mobileHeader = ui.mobileHeader;
                }

                Ui toUi() {
                    return new Ui(size, theme, googlePayQuickPaymentButtonEnabled, desktopHeader, mobileHeader);
                }
            }
        }

        /** Desktop header settings. */
        static final class DesktopHeader {

            /**
             * Icon name used by the default desktop header.
             */
            private static final String DEFAULT_CLOSE_BUTTON_ICON = "cross";
            private static final String DEFAULT_TYPE = "normal";

            /**
             * The flags are primitives, so every one is serialized and has no unset state.
             */
            private final boolean visible;
            private final boolean visibleLogo;
            private final boolean visibleName;
            private final boolean visiblePurchase;
            private final String type;
            private final boolean closeButton;
            private final String closeButtonIcon;

            /** Returns a copy with the builder applied to a fresh mutable snapshot. */
            private DesktopHeader copyWith(Consumer<ProxyState> change) {
                // The same copy-on-write step, producing a new DesktopHeader.
                ProxyState state = new ProxyState(this);
                change.accept(state);
                return state.toDesktopHeader();
            }

            /** The shared default configuration. */
            static DesktopHeader getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            /** Close-button icon name. */
            String getCloseButtonIcon() {
                return closeButtonIcon;
            }

            /** Header layout type. */
            String getType() {
                return type;
            }

            boolean isCloseButtonShown() {
                return closeButton;
            }

            boolean isLogoVisible() {
                return visibleLogo;
            }

            boolean isNameVisible() {
                return visibleName;
            }

            boolean isPurchaseVisible() {
                return visiblePurchase;
            }

            boolean isVisible() {
                return visible;
            }

            /** Serializes to the {@code header} object under {@code settings.ui.desktop.header}. */
            Json toJson() {
                // Writes all seven fields with put rather than putIfNonNull, including type and
                // close_button_icon.
                return Json.empty()
                    .put("is_visible", visible)
                    .put("visible_logo", visibleLogo)
                    .put("visible_name", visibleName)
                    .put("visible_purchase", visiblePurchase)
                    .put("type", type)
                    .put("close_button", closeButton)
                    .put("close_button_icon", closeButtonIcon);
            }

            /** Close-button icon name. */
            DesktopHeader withCloseButtonIcon(String closeButtonIcon) {
                return copyWith(proxy -> proxy.closeButtonIcon = closeButtonIcon);
            }

            /** Close button in the desktop header. */
            DesktopHeader withCloseButtonShown(boolean closeButton) {
                return copyWith(proxy -> proxy.closeButton = closeButton);
            }

            DesktopHeader withLogoVisible(boolean visibleLogo) {
                return copyWith(proxy -> proxy.visibleLogo = visibleLogo);
            }

            DesktopHeader withNameVisible(boolean visibleName) {
                return copyWith(proxy -> proxy.visibleName = visibleName);
            }

            DesktopHeader withPurchaseVisible(boolean visiblePurchase) {
                return copyWith(proxy -> proxy.visiblePurchase = visiblePurchase);
            }

            /** Header layout type. */
            DesktopHeader withType(String type) {
                return copyWith(proxy -> proxy.type = type);
            }

            DesktopHeader withVisible(boolean visible) {
                return copyWith(proxy -> proxy.visible = visible);
            }

            private DesktopHeader(
                    boolean visible,
                    boolean visibleLogo,
                    boolean visibleName,
                    boolean visiblePurchase,
                    String type,
                    boolean closeButton,
                    String closeButtonIcon) {
                this.visible = visible;
                this.visibleLogo = visibleLogo;
                this.visibleName = visibleName;
                this.visiblePurchase = visiblePurchase;
                this.type = type;
                this.closeButton = closeButton;
                this.closeButtonIcon = closeButtonIcon;
            }

            /** Shared default configuration (mutable snapshots start from these values). */
            private static final class DefaultInstanceHolder {

                /**
                 * Default: every part visible, type normal, and the close button shown with the
                 * cross icon. It reaches the request only if passed to Ui.withDesktopHeader.
                 */
                static final DesktopHeader INSTANCE = new DesktopHeader(
                    true,
                    true,
                    true,
                    true,
                    DEFAULT_TYPE,
                    true,
                    DEFAULT_CLOSE_BUTTON_ICON);
            }

            /** Mutable snapshot edited by {@link #copyWith} and its callers. */
            private static final class ProxyState {

                /**
                 * Mutable copies of one DesktopHeader, edited in a copyWith lambda and frozen by
                 * toDesktopHeader.
                 */
                boolean visible;
                boolean visibleLogo;
                boolean visibleName;
                boolean visiblePurchase;
                String type;
                boolean closeButton;
                String closeButtonIcon;

                ProxyState(DesktopHeader header) {
                    visible = header.visible;
                    visibleLogo = header.visibleLogo;
                    visibleName = header.visibleName;
                    visiblePurchase = header.visiblePurchase;
                    type = header.type;
                    closeButton = header.closeButton;
                    closeButtonIcon = header.closeButtonIcon;
                }

                DesktopHeader toDesktopHeader() {
                    return new DesktopHeader(
                        visible,
                        visibleLogo,
                        visibleName,
                        visiblePurchase,
                        type,
                        closeButton,
                        closeButtonIcon);
                }
            }
        }

        /** Mobile header settings. */
        static final class MobileHeader {

            /**
             * Icon name used by the default mobile header.
             */
            private static final String DEFAULT_CLOSE_BUTTON_ICON = "cross";

            private final boolean closeButton;
            private final String closeButtonIcon;

            /** Returns a copy with the builder applied to a fresh mutable snapshot. */
            private MobileHeader copyWith(Consumer<ProxyState> change) {
                ProxyState state = new ProxyState(this);
                change.accept(state);
                return state.toMobileHeader();
            }

            /** The shared default configuration. */
            static MobileHeader getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            /** Close-button icon name. */
            String getCloseButtonIcon() {
                return closeButtonIcon;
            }

            boolean isCloseButtonShown() {
                return closeButton;
            }

            /** Serializes to the {@code header} object under {@code settings.ui.mobile.header}. */
            Json toJson() {
                // Writes both fields with put, so close_button_icon is sent even while the close
                // button is hidden.
                return Json.empty()
                    .put("close_button", closeButton)
                    .put("close_button_icon", closeButtonIcon);
            }

            /** Close-button icon name. */
            MobileHeader withCloseButtonIcon(String closeButtonIcon) {
                return copyWith(proxy -> proxy.closeButtonIcon = closeButtonIcon);
            }

            /** Close button in the mobile header. */
            MobileHeader withCloseButtonShown(boolean closeButton) {
                return copyWith(proxy -> proxy.closeButton = closeButton);
            }

            private MobileHeader(boolean closeButton, String closeButtonIcon) {
                this.closeButton = closeButton;
                this.closeButtonIcon = closeButtonIcon;
            }

            /** Shared default configuration (mutable snapshots start from these values). */
            private static final class DefaultInstanceHolder {

                /**
                 * Default hides the close button but still names the cross icon. It reaches the
                 * request only if passed to Ui.withMobileHeader.
                 */
                static final MobileHeader INSTANCE = new MobileHeader(false, DEFAULT_CLOSE_BUTTON_ICON);
            }

            /** Mutable snapshot edited by {@link #copyWith} and its callers. */
            private static final class ProxyState {

                boolean closeButton;
                String closeButtonIcon;

                /**
                 * Copies both fields so a copyWith lambda can change either one.
                 */
                ProxyState(MobileHeader header) {
                    closeButton = header.closeButton;
                    closeButtonIcon = header.closeButtonIcon;
                }

                MobileHeader toMobileHeader() {
                    return new MobileHeader(closeButton, closeButtonIcon);
                }
            }
        }

        /** SDK-token settings forwarded under {@code settings.sdk}. */
        static final class SdkTokenSettings {

            /**
             * Usually set per request by PaymentOptions.toRequestJson rather than stored in the
             * options.
             */
            private final String externalTransactionToken;
            private final BrowserType browserType;

            /** Returns a copy with the builder applied to a fresh mutable snapshot. */
            private SdkTokenSettings copyWith(Consumer<ProxyState> change) {
                ProxyState state = new ProxyState(this);
                change.accept(state);
                return state.toSdkTokenSettings();
            }

            /** The shared default configuration. */
            static SdkTokenSettings getDefault() {
                return DefaultInstanceHolder.INSTANCE;
            }

            /** The browser type, if set. */
            Maybe<BrowserType> getBrowserType() {
                return Maybe.ofNullable(browserType);
            }

            Maybe<String> getExternalTransactionToken() {
                return Maybe.ofNullable(externalTransactionToken);
            }

            /** Serializes to the {@code sdk} object under {@code settings}. */
            Json toJson() {
                // platform is always written from PLATFORM. The external transaction token is
                // written only when set, and browser_type only when a browser type is chosen.
                Json json = Json.empty()
                    .put("platform", PLATFORM)
                    .putIfNonNull("external_transaction_token", externalTransactionToken);
                if (browserType != null) {
                    // The enum's wire string is sent, not its constant name, so WEB_VIEW goes out
                    // as webview.
                    json.put("browser_type", browserType.getValue());
                }
                return json;
            }

            SdkTokenSettings withBrowserType(BrowserType browserType) {
                return copyWith(proxy -> proxy.browserType = browserType);
            }

            SdkTokenSettings withExternalTransactionToken(String externalTransactionToken) {
                return copyWith(proxy -> proxy.externalTransactionToken = externalTransactionToken);
            }

            private SdkTokenSettings(String externalTransactionToken, BrowserType browserType) {
                this.externalTransactionToken = externalTransactionToken;
                this.browserType = browserType;
            }

            /** Shared default configuration (mutable snapshots start from these values). */
            private static final class DefaultInstanceHolder {

                /**
                 * No token and no browser type, so the default sdk object contains only platform.
                 */
                static final SdkTokenSettings INSTANCE = new SdkTokenSettings(null, null);
            }

            /** Mutable snapshot edited by {@link #copyWith} and its callers. */
            private static final class ProxyState {

                String externalTransactionToken;
                /**
                 * Mutable copies edited in a copyWith lambda and frozen by toSdkTokenSettings.
                 */
                BrowserType browserType;

                ProxyState(SdkTokenSettings sdkTokenSettings) {
                    externalTransactionToken = sdkTokenSettings.externalTransactionToken;
                    browserType = sdkTokenSettings.browserType;
                }

                SdkTokenSettings toSdkTokenSettings() {
                    return new SdkTokenSettings(externalTransactionToken, browserType);
                }
            }
        }
    }

    /** Alphanumeric tracking id sent with the user data of the create-order request. */
    static final class TrackingId {

        /** Exactly 32 alphanumeric characters; parse input validates this shape. */
        private static final Pattern VALID_PATTERN = Pattern.compile("^[a-zA-Z0-9]{32}$");

        /**
         * Holds a value that has passed VALID_PATTERN, because only parse creates instances.
         */
        private final String value;

        /**
         * Returns a Right only for exactly 32 ASCII letters or digits. A 31-character value, a
         * value containing a hyphen, or null each give a Left, and the message includes the input.
         */
        static Either<Error, TrackingId> parse(String value) {
            // null is checked first because Pattern.matcher does not accept a null input.
            if (value != null && VALID_PATTERN.matcher(value).matches()) {
                return Either.right(new TrackingId(value));
            }
            return Either.<Error, TrackingId>left(
                Error.of("Tracking ID must be exactly 32 alphanumeric characters (id=%s)", value));
        }

        /** The 32-character alphanumeric value. */
        String getValue() {
            return value;
        }

        /**
         * Private, so parse is the only way to get an instance and every TrackingId holds a
         * validated value.
         */
        private TrackingId(String value) {
            this.value = value;
        }
    }

    /** Distribution channel forwarded to the payment UI. */
    abstract static class InstallSource {

        /**
         * Installer package names that detect compares exactly and case-sensitively. The next two
         * constants are used the same way.
         */
        private static final String INSTALLER_GOOGLE_PLAY = "com.android.vending";
        private static final String INSTALLER_APTOIDE = "cm.aptoide.pt";
        private static final String INSTALLER_EPIC_GAMES = "com.epicgames.portal";

        /** The installer string forwarded to the payment UI. */
        abstract String getValue();

        /**
         * Auto-detects from the package installer.
         *
         * @return the resolved {@link InstallSource} or {@link Maybe#none()} when no installer
         *         package name is known.
         */
        static Maybe<InstallSource> detect(Context context) {
            // A lookup failure or an unknown installer gives null here, and detect then returns
            // none.
            String installer = resolveInstallerPackageName(context);
            if (installer == null) {
                return Maybe.none();
            }
            // Recognized installers map to shared Known constants, so repeated calls return the
            // same instances.
            if (installer.equals(INSTALLER_GOOGLE_PLAY)) {
                return Maybe.of(Known.GOOGLE_PLAY);
            }
            if (installer.equals(INSTALLER_APTOIDE)) {
                return Maybe.of(Known.APTOIDE);
            }
            if (installer.equals(INSTALLER_EPIC_GAMES)) {
                return Maybe.of(Known.EPIC_GAMES_STORE);
            }
            // Any other name is forwarded verbatim as a Custom source rather than dropped.
            return Maybe.of(new Custom(installer));
        }

        /** Reads the installer package name through the PackageManager; {@code null} on failure. */
        private static String resolveInstallerPackageName(Context context) {
            try {
                // getInstallerPackageName throws IllegalArgumentException for an unknown package.
                // That exception, and any other, is logged and turned into null, so detect returns
                // none instead of throwing.
                return context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {
                Logger.warnD(e, "[Store] Couldn't resolve the installer package name");
                return null;
            }
        }

        /**
         * Private, so only classes nested inside StoreApi can subclass it; here those are Known
         * and Custom.
         */
        private InstallSource() {
        }

        /** A recognized distribution store. */
        private static final class Known extends InstallSource {

            /**
             * Shared constants; their values are what getValue sends as install_source.
             */
            static final Known GOOGLE_PLAY = new Known("google_play");

            static final Known APTOIDE = new Known("aptoide");

            static final Known EPIC_GAMES_STORE = new Known("epic_games_store");

            /**
             * Wire string returned by getValue.
             */
            private final String value;

            private Known(String value) {
                super();
                this.value = value;
            }

            @Override
            String getValue() {
                return value;
            }
        }

        /** A package name outside the recognized-store list, forwarded verbatim. */
        private static final class Custom extends InstallSource {

            /**
             * The installer package name exactly as the platform reported it.
             */
            private final String installerPackageName;

            @Override
            String getValue() {
                return installerPackageName;
            }

            private Custom(String installerPackageName) {
                super();
                this.installerPackageName = installerPackageName;
            }
        }
    }

    /** BrowserType selection forwarded verbatim to the create-order request. */
    enum BrowserType {

        /** Opens the payment UI in the user's default external browser. */
        EXTERNAL("system_browser"),

        /** Hosts the payment UI inside an embedded WebView. */
        WEB_VIEW("webview"),

        /** Opens the payment UI in a Chrome Custom Tab. */
        CUSTOM_TABS("custom_tabs"),

        /** Opens the payment UI as a Trusted Web Activity. */
        TRUSTED_WEB_ACTIVITY("trusted_web_activity");

        /**
         * Wire string sent as settings.sdk.browser_type.
         */
        private final String value;

        BrowserType(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /** Pre-configured checkout scenario. */
    enum Solution {

        /** Buy-button checkout. */
        BUY_BUTTON("buy_button");

        /**
         * Wire string sent as settings.solution.
         */
        private final String value;

        Solution(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /** Order status mapped from the wire-form. */
    enum OrderStatus {
        NEW("new"),

        PAID("paid"),

        DONE("done"),

        CANCELED("canceled");

        /**
         * Wire string matched against the order status field.
         */
        private final String value;

        OrderStatus(String value) {
            this.value = value;
        }

        /** Maps the wire-form `status` field; absent/unmapped values resolve to {@link Maybe#none()}. */
        static Maybe<OrderStatus> parse(String value) {
            // Matching ignores case, so paid, Paid and PAID all map to PAID. A null or empty value
            // returns none without logging. A non-empty unknown value such as refunded logs a
            // warning first and then returns none.
            if (value != null && !value.isEmpty()) {
                for (OrderStatus status : values()) {
                    if (status.value.equalsIgnoreCase(value)) {
                        return Maybe.of(status);
                    }
                }
                Logger.warn("[Store] Couldn't map `status` to a known order status, treating the order as not owned (status=%s)", value);
            }
            return Maybe.none();
        }

        /** The wire value of this order status. */
        String getValue() {
            return value;
        }
    }

    /** Max SKUs accepted in a single items query; larger lists are rejected with an error. */
    private static final int MAX_SKUS_PER_REQUEST = 50;
}
