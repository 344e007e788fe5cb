/*
 * Calls four per-user project endpoints: consume an item, page through inventory items, list
 * time-limited items, and read virtual currency balances. It turns their JSON replies into
 * immutable value objects. Each Api method builds a project URL tagged with the platform, lets the
 * analytics object decorate the request with the auth token, and passes it to a sender along with
 * a parser. Any exception while building a request comes back as an already completed future
 * holding an Error. The three list parsers walk an `items` array, keep the entries that parse and
 * log the rest. Optional item fields are stored as null and exposed as Maybe.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Serves only as a namespace for the nested types; the private constructor prevents instances.
 */
final class InventoryApi {
  private InventoryApi() {
  }

  /**
   * Every request method runs in the same order: build the URL, build the request, decorate it,
   * then build and send. decorateRequest receives the builder, so calling it after build() would
   * leave the sent request without what it adds.
   */
  static final class Api extends PrivonorProjectApi {
    /**
     * Sent as the `platform` query parameter on each of the four endpoints.
     */
    private final static String PLATFORM = "android_standalone";

    Api(PrivonorApiAnalytics analytics) {
      super(analytics);
    }

    /**
     * Posts a JSON body naming the item to consume and hands the request to
     * Server.sendForNoContent. Any exception while building the body or request becomes an already
     * completed Left whose message quotes the sku.
     */
    CompletableFuture<Either<Error, Unit>> consumeItemAsync(
        final ProjectId projectId,
        final AuthToken authToken,
        final String sku,
        final Long quantity,
        final String instanceId,
        final ExecutorService executorService
    ) {
      try {
        // A null quantity or instanceId is written as JSONObject.NULL, because org.json's put with
        // a plain null removes the key. For example, sku "gem", quantity 2 and no instance give
        // {"sku":"gem","quantity":2,"instance_id":null}. sku itself gets no such substitution, so
        // a null sku leaves that key out.
        final JSONObject postBody = new JSONObject()
            .put("sku", sku)
            .put("quantity", quantity == null ? JSONObject.NULL : quantity)
            .put("instance_id", instanceId == null ? JSONObject.NULL : instanceId);

        final HttpUrl.Builder urlBuilder = newProjectUrlBuilder(projectId, "user/inventory/item/consume")
            .addQueryParameter("platform", PLATFORM);
        final Request.Builder requestBuilder = new Request.Builder()
            .url(urlBuilder.build())
            .post(RequestBody.create(postBody.toString(), JSON_MEDIA_TYPE));
        analytics.decorateRequest(requestBuilder, authToken);

        // The operation name and failure text go to the sender together with the caller's
        // executor, which is passed through unchanged.
        return Server.sendForNoContent(
            requestBuilder.build(),
            "InventoryConsumeItem",
            "Failed to consume an item",
            executorService
        );
      } catch (Exception e) {
        return FutureUtils.completedAsLeft(Error.of(e, "Failed to consume an item (sku=%s)", sku));
      }
    }

    /**
     * Fetches one page of items. limit and offset are written as decimal strings with no range
     * check; for example, limit 20 and offset 40 produce
     * ?limit=20&offset=40&platform=android_standalone. The reply object is wrapped in Json and
     * handed to Inventory.parse.
     */
    CompletableFuture<Either<Error, Inventory>> queryInventoryAsync(
        final ProjectId projectId,
        final AuthToken authToken,
        final int limit,
        final int offset,
        final ExecutorService executorService
    ) {
      try {
        final HttpUrl.Builder urlBuilder = newProjectUrlBuilder(projectId, "user/inventory/items")
            .addQueryParameter("limit", String.valueOf(limit))
            .addQueryParameter("offset", String.valueOf(offset))
            .addQueryParameter("platform", PLATFORM);
        final Request.Builder requestBuilder = new Request.Builder()
            .url(urlBuilder.build());
        analytics.decorateRequest(requestBuilder, authToken);

        return sendForProjectJson(
            requestBuilder.build(),
            "InventoryGetItems",
            object -> Inventory.parse(Json.of(object)),
            "Failed to fetch inventory items",
            executorService
        );
      } catch (Exception e) {
        return FutureUtils.completedAsLeft(Error.of(e, "Failed to fetch inventory items"));
      }
    }

    /**
     * Same flow as the inventory query but without paging; only the platform parameter is added to
     * the URL, and the reply goes to TimeLimitedItems.parse.
     */
    CompletableFuture<Either<Error, TimeLimitedItems>> queryTimeLimitedItemsAsync(
        final ProjectId projectId,
        final AuthToken authToken,
        final ExecutorService executorService
    ) {
      try {
        final HttpUrl.Builder urlBuilder = newProjectUrlBuilder(projectId, "user/time_limited_items")
            .addQueryParameter("platform", PLATFORM);
        final Request.Builder requestBuilder = new Request.Builder()
            .url(urlBuilder.build());
        analytics.decorateRequest(requestBuilder, authToken);

        return sendForProjectJson(
            requestBuilder.build(),
            "InventoryGetTimeLimitedItems",
            object -> TimeLimitedItems.parse(Json.of(object)),
            "Failed to fetch time-limited items",
            executorService
        );
      } catch (Exception e) {
        return FutureUtils.completedAsLeft(Error.of(e, "Failed to fetch time-limited items"));
      }
    }

    /**
     * Same flow again; the reply goes to VirtualBalance.parse, which, unlike the other list
     * parsers, also drops entries that lack `amount`.
     */
    CompletableFuture<Either<Error, VirtualBalance>> queryVirtualBalanceAsync(
        final ProjectId projectId,
        final AuthToken authToken,
        final ExecutorService executorService
    ) {
      try {
        final HttpUrl.Builder urlBuilder = newProjectUrlBuilder(projectId, "user/virtual_currency_balance")
            .addQueryParameter("platform", PLATFORM);
        final Request.Builder requestBuilder = new Request.Builder()
            .url(urlBuilder.build());
        analytics.decorateRequest(requestBuilder, authToken);

        return sendForProjectJson(
            requestBuilder.build(),
            "InventoryGetVirtualBalance",
            object -> VirtualBalance.parse(Json.of(object)),
            "Failed to fetch virtual currency balance",
            executorService
        );
      } catch (Exception e) {
        return FutureUtils.completedAsLeft(Error.of(e, "Failed to fetch virtual currency balance"));
      }
    }
  }

  /**
   * Holds the parsed items of one inventory page in reply order, as the unmodifiable view built by
   * parse.
   */
  static final class Inventory {
    private final List<InventoryItem> items;

    private Inventory(List<InventoryItem> items) {
      this.items = items;
    }

    /**
     * Returns Right on every path shown. Entries are parsed in array order and kept on success,
     * and failures are reported by 1-based position. For example, three entries with the second
     * lacking `sku` log (2/3) and yield an Inventory of two items.
     */
    static Either<Error, Inventory> parse(final Json json) {
      final List<Json> itemJsons = json.getObjectArray("items");
      final List<InventoryItem> items = new ArrayList<>(itemJsons.size());
      for (int i = 0; i < itemJsons.size(); ++i) {
        final Json itemJson = itemJsons.get(i);
        // i changes on each pass and is not effectively final, so this copy is what the logging
        // lambda captures.
        final int itemNo = i + 1;

        // Items that fail to parse are logged and skipped
        InventoryItem.parse(itemJson)
            .voidFold(
                error ->
                    Logger.warnD(
                        "[Inventory] Failed to parse an item (%d/%d), skipping: %s",
                        itemNo,
                        itemJsons.size(),
                        error.message
                    ),
                items::add
            );
      }

      // The wrapped list is local to this method, so getItems can only hand out a read-only view.
      return Either.right(new Inventory(Collections.unmodifiableList(items)));
    }

    List<InventoryItem> getItems() {
      return items;
    }
  }

  /**
   * sku is the one field that must be present. Every other scalar field may be null, and its
   * getter wraps it in Maybe. groups and attributes are never null, because parse always builds
   * them.
   */
  static final class InventoryItem {
    private final String sku;
    private final String instanceId;
    private final ItemType type;
    private final String name;
    private final Long quantity;
    private final String description;
    private final String imageUrl;
    private final List<Group> groups;
    private final List<ItemAttribute> attributes;
    private final Long remainingUses;
    private final VirtualItemType virtualItemType;

    private InventoryItem(
        String sku,
        String instanceId,
        ItemType type,
        String name,
        Long quantity,
        String description,
        String imageUrl,
        List<Group> groups,
        List<ItemAttribute> attributes,
        Long remainingUses,
        VirtualItemType virtualItemType
    ) {
      this.sku = sku;
      this.instanceId = instanceId;
      this.type = type;
      this.name = name;
      this.quantity = quantity;
      this.description = description;
      this.imageUrl = imageUrl;
      this.groups = groups;
      this.attributes = attributes;
      this.remainingUses = remainingUses;
      this.virtualItemType = virtualItemType;
    }

    /**
     * The only error path is a missing `sku`, which yields the supplied Error. With a sku present,
     * group and attribute entries are converted one by one, since Group.of and ItemAttribute.of
     * have no failure result, and the remaining fields are read as optional values.
     */
    static Either<Error, InventoryItem> parse(final Json json) {
      return json.getString("sku", () -> Error.of("Inventory item is missing `sku`"))
          .mapRight(sku -> {
            final List<Json> groupJsons = json.getObjectArray("groups");
            final List<Group> groups = new ArrayList<>(groupJsons.size());
            for (final Json groupJson : groupJsons) {
              groups.add(Group.of(groupJson));
            }
            final List<Json> attributeJsons = json.getObjectArray("attributes");
            final List<ItemAttribute> attributes = new ArrayList<>(attributeJsons.size());
            for (final Json attributeJson : attributeJsons) {
              attributes.add(ItemAttribute.of(attributeJson));
            }

            // A missing `type` or `virtual_item_type` passes null to its enum parser, which
            // returns none quietly; an unrecognised value is logged there. In both cases the field
            // is stored as null.
            return new InventoryItem(
                sku,
                json.getString("instance_id").orElse(null),
                ItemType.parse(json.getString("type").orElse(null)).orElse(null),
                json.getString("name").orElse(null),
                json.getLong("quantity").orElse(null),
                json.getString("description").orElse(null),
                json.getString("image_url").orElse(null),
                Collections.unmodifiableList(groups),
                Collections.unmodifiableList(attributes),
                json.getLong("remaining_uses").orElse(null),
                VirtualItemType.parse(json.getString("virtual_item_type").orElse(null)).orElse(null)
            );
          });
    }

    List<ItemAttribute> getAttributes() {
      return attributes;
    }

    /**
     * Like the other Maybe getters, this one turns a stored null into an empty Maybe instead of
     * returning null.
     */
    Maybe<String> getDescription() {
      return Maybe.ofNullable(description);
    }

    List<Group> getGroups() {
      return groups;
    }

    Maybe<String> getImageUrl() {
      return Maybe.ofNullable(imageUrl);
    }

    Maybe<String> getInstanceId() {
      return Maybe.ofNullable(instanceId);
    }

    Maybe<String> getName() {
      return Maybe.ofNullable(name);
    }

    Maybe<Long> getQuantity() {
      return Maybe.ofNullable(quantity);
    }

    Maybe<Long> getRemainingUses() {
      return Maybe.ofNullable(remainingUses);
    }

    /**
     * Returned bare because parse never builds an item without a sku.
     */
    String getSku() {
      return sku;
    }

    Maybe<ItemType> getType() {
      return Maybe.ofNullable(type);
    }

    Maybe<VirtualItemType> getVirtualItemType() {
      return Maybe.ofNullable(virtualItemType);
    }

    /**
     * Both fields are optional. of has no failure path, so a group object without either key still
     * yields a Group whose getters are both empty.
     */
    static final class Group {
      private final String externalId;
      private final String name;

      private Group(String externalId, String name) {
        this.externalId = externalId;
        this.name = name;
      }

      static Group of(final Json json) {
        return new Group(
            json.getString("external_id").orElse(null),
            json.getString("name").orElse(null)
        );
      }

      Maybe<String> getExternalId() {
        return Maybe.ofNullable(externalId);
      }

      Maybe<String> getName() {
        return Maybe.ofNullable(name);
      }
    }

    /**
     * Carries the nested `values` array, converted entry by entry in reply order into an
     * unmodifiable list; the other two fields are optional.
     */
    static final class ItemAttribute {
      private final String externalId;
      private final String name;
      private final List<AttributeValue> values;

      private ItemAttribute(
          String externalId,
          String name,
          List<AttributeValue> values
      ) {
        this.externalId = externalId;
        this.name = name;
        this.values = values;
      }

      static ItemAttribute of(final Json json) {
        final List<Json> valueJsons = json.getObjectArray("values");
        final List<AttributeValue> values = new ArrayList<>(valueJsons.size());
        for (final Json valueJson : valueJsons) {
          values.add(AttributeValue.of(valueJson));
        }
        return new ItemAttribute(
            json.getString("external_id").orElse(null),
            json.getString("name").orElse(null),
            Collections.unmodifiableList(values)
        );
      }

      Maybe<String> getExternalId() {
        return Maybe.ofNullable(externalId);
      }

      Maybe<String> getName() {
        return Maybe.ofNullable(name);
      }

      List<AttributeValue> getValues() {
        return values;
      }
    }

    /**
     * A pair of optional strings; of accepts any object and never reports an error.
     */
    static final class AttributeValue {
      private final String externalId;
      private final String value;

      private AttributeValue(
          String externalId,
          String value
      ) {
        this.externalId = externalId;
        this.value = value;
      }

      static AttributeValue of(final Json json) {
        return new AttributeValue(
            json.getString("external_id").orElse(null),
            json.getString("value").orElse(null)
        );
      }

      Maybe<String> getExternalId() {
        return Maybe.ofNullable(externalId);
      }

      Maybe<String> getValue() {
        return Maybe.ofNullable(value);
      }
    }
  }

  /**
   * Mirrors Inventory for the time-limited list: reply order is kept and the list handed out is
   * read-only.
   */
  static final class TimeLimitedItems {
    private final List<TimeLimitedItem> items;

    private TimeLimitedItems(List<TimeLimitedItem> items) {
      this.items = items;
    }

    /**
     * Returns Right on every path shown; entries without a sku are left out after being logged
     * with their 1-based position.
     */
    static Either<Error, TimeLimitedItems> parse(final Json json) {
      final List<Json> itemJsons = json.getObjectArray("items");
      final List<TimeLimitedItem> items = new ArrayList<>(itemJsons.size());
      for (int i = 0; i < itemJsons.size(); ++i) {
        final Json itemJson = itemJsons.get(i);
        // A final copy of the position, so the logging lambda can capture it.
        final int itemNo = i + 1;

        // Items that fail to parse are logged and skipped
        TimeLimitedItem.parse(itemJson)
            .voidFold(
                error ->
                    Logger.warnD(
                        "[Inventory] Failed to parse a time-limited item (%d/%d), skipping: %s",
                        itemNo,
                        itemJsons.size(),
                        error.message
                    ),
                items::add
            );
      }

      return Either.right(new TimeLimitedItems(Collections.unmodifiableList(items)));
    }

    List<TimeLimitedItem> getItems() {
      return items;
    }
  }

  /**
   * expiredAt keeps the raw number from `expired_at` with no conversion. status may be null both
   * when the reply omits it and when its string is unknown.
   */
  static final class TimeLimitedItem {
    private final String sku;
    private final ItemType type;
    private final String name;
    private final String description;
    private final String imageUrl;
    private final Long expiredAt;
    private final TimeLimitedItemStatus status;

    private TimeLimitedItem(
        String sku,
        ItemType type,
        String name,
        String description,
        String imageUrl,
        Long expiredAt,
        TimeLimitedItemStatus status
    ) {
      this.sku = sku;
      this.type = type;
      this.name = name;
      this.description = description;
      this.imageUrl = imageUrl;
      this.expiredAt = expiredAt;
      this.status = status;
    }

    /**
     * Only `sku` is required. type and status pass through their enum parsers, so an unknown
     * string leaves that field null after a warning.
     */
    static Either<Error, TimeLimitedItem> parse(final Json json) {
      return json.getString("sku", () -> Error.of("Time-limited item is missing `sku`"))
          .mapRight(sku -> new TimeLimitedItem(
              sku,
              ItemType.parse(json.getString("type").orElse(null)).orElse(null),
              json.getString("name").orElse(null),
              json.getString("description").orElse(null),
              json.getString("image_url").orElse(null),
              json.getLong("expired_at").orElse(null),
              TimeLimitedItemStatus.parse(json.getString("status").orElse(null)).orElse(null)
          ));
    }

    Maybe<String> getDescription() {
      return Maybe.ofNullable(description);
    }

    Maybe<Long> getExpiredAt() {
      return Maybe.ofNullable(expiredAt);
    }

    Maybe<String> getImageUrl() {
      return Maybe.ofNullable(imageUrl);
    }

    Maybe<String> getName() {
      return Maybe.ofNullable(name);
    }

    String getSku() {
      return sku;
    }

    Maybe<TimeLimitedItemStatus> getStatus() {
      return Maybe.ofNullable(status);
    }

    Maybe<ItemType> getType() {
      return Maybe.ofNullable(type);
    }
  }

  /**
   * Holds the currency balance entries in reply order, as a read-only list.
   */
  static final class VirtualBalance {
    private final List<VirtualBalanceItem> items;

    private VirtualBalance(List<VirtualBalanceItem> items) {
      this.items = items;
    }

    static Either<Error, VirtualBalance> parse(final Json json) {
      final List<Json> itemJsons = json.getObjectArray("items");
      final List<VirtualBalanceItem> items = new ArrayList<>(itemJsons.size());
      for (int i = 0; i < itemJsons.size(); ++i) {
        final Json itemJson = itemJsons.get(i);
        final int itemNo = i + 1;

        // Entries missing `sku` or `amount` are logged with their 1-based position and left out,
        // so the result is still Right.
        VirtualBalanceItem.parse(itemJson)
            .voidFold(
                error ->
                    Logger.warnD(
                        "[Inventory] Failed to parse a virtual balance item (%d/%d), skipping: %s",
                        itemNo,
                        itemJsons.size(),
                        error.message
                    ),
                items::add
            );
      }

      return Either.right(new VirtualBalance(Collections.unmodifiableList(items)));
    }

    List<VirtualBalanceItem> getItems() {
      return items;
    }
  }

  /**
   * amount is a primitive long because parse rejects entries without it; the other optional fields
   * follow the null-plus-Maybe pattern.
   */
  static final class VirtualBalanceItem {
    private final String sku;
    private final ItemType type;
    private final String name;
    private final long amount;
    private final String description;
    private final String imageUrl;

    private VirtualBalanceItem(
        String sku,
        ItemType type,
        String name,
        long amount,
        String description,
        String imageUrl
    ) {
      this.sku = sku;
      this.type = type;
      this.name = name;
      this.amount = amount;
      this.description = description;
      this.imageUrl = imageUrl;
    }

    /**
     * Checks sku first and amount second, chaining them with flatMapRight, so an entry missing
     * both reports only the sku error. An entry with sku "coins" but no amount reports the amount
     * error naming sku=coins.
     */
    static Either<Error, VirtualBalanceItem> parse(final Json json) {
      return json.getString("sku", () -> Error.of("Virtual balance item is missing `sku`"))
          .flatMapRight(sku ->
              json.getLong("amount", () -> Error.of("Virtual balance item is missing `amount` (sku=%s)", sku))
                  .mapRight(amount -> new VirtualBalanceItem(
                      sku,
                      ItemType.parse(json.getString("type").orElse(null)).orElse(null),
                      json.getString("name").orElse(null),
                      amount,
                      json.getString("description").orElse(null),
                      json.getString("image_url").orElse(null)
                  )));
    }

    long getAmount() {
      return amount;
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

    String getSku() {
      return sku;
    }

    Maybe<ItemType> getType() {
      return Maybe.ofNullable(type);
    }
  }

  /**
   * Wire values match case-insensitively, and each constant maps to exactly one PrivonorItemType.
   */
  enum ItemType {
    VIRTUAL_GOOD(
        "virtual_good",
        PrivonorItemType.VIRTUAL_GOOD
    ),
    VIRTUAL_CURRENCY(
        "virtual_currency",
        PrivonorItemType.VIRTUAL_CURRENCY
    ),
    ;

    private final String value;
    private final PrivonorItemType privonorItemType;

    ItemType(String value, PrivonorItemType privonorItemType) {
      this.value = value;
      this.privonorItemType = privonorItemType;
    }

    /**
     * Null or empty input returns none without logging. A non-empty string matching no constant is
     * logged and also returns none. For example, "Virtual_Good" gives VIRTUAL_GOOD, while "bundle"
     * gives none plus a warning.
     */
    static Maybe<ItemType> parse(final String value) {
      if (value != null && !value.isEmpty()) {
        for (final ItemType type : ItemType.values()) {
          if (type.value.equalsIgnoreCase(value)) {
            return Maybe.of(type);
          }
        }

        Logger.warn("[Inventory] Couldn't map `type` to a known item type, leaving it unset (type=%s)", value);
      }

      return Maybe.none();
    }

    /**
     * Returns the counterpart constant fixed at declaration, never null for the two constants
     * shown.
     */
    PrivonorItemType getPrivonorItemType() {
      return privonorItemType;
    }
  }

  /**
   * Constant names need not match wire strings: TIME_LIMITED_ITEM is read from
   * "non_renewing_subscription".
   */
  enum VirtualItemType {
    CONSUMABLE("consumable"),
    NON_CONSUMABLE("non_consumable"),
    TIME_LIMITED_ITEM("non_renewing_subscription"),
    ;

    private final String value;

    VirtualItemType(String value) {
      this.value = value;
    }

    /**
     * Same matching rules as ItemType.parse: case-insensitive, quiet for null or empty input,
     * logged for unknown values.
     */
    static Maybe<VirtualItemType> parse(final String value) {
      if (value != null && !value.isEmpty()) {
        for (final VirtualItemType type : VirtualItemType.values()) {
          if (type.value.equalsIgnoreCase(value)) {
            return Maybe.of(type);
          }
        }

        Logger.warn(
            "[Inventory] Couldn't map `virtual_item_type` to a known virtual item type, leaving it unset (virtual_item_type=%s)",
            value
        );
      }

      return Maybe.none();
    }
  }

  /**
   * NONE is a real wire value, "none", and differs from an absent status, which parse returns as
   * Maybe.none() and the item stores as null.
   */
  enum TimeLimitedItemStatus {
    NONE("none"),
    ACTIVE("active"),
    EXPIRED("expired"),
    ;

    private final String value;

    TimeLimitedItemStatus(String value) {
      this.value = value;
    }

    /**
     * Matches case-insensitively, so "ACTIVE" and "active" both give ACTIVE; null or empty input
     * returns none without a warning.
     */
    static Maybe<TimeLimitedItemStatus> parse(final String value) {
      if (value != null && !value.isEmpty()) {
        for (final TimeLimitedItemStatus status : TimeLimitedItemStatus.values()) {
          if (status.value.equalsIgnoreCase(value)) {
            return Maybe.of(status);
          }
        }

        Logger.warn(
            "[Inventory] Couldn't map `status` to a known time-limited item status, leaving it unset (status=%s)",
            value
        );
      }

      return Maybe.none();
    }
  }
}
