/*
 * Provides preset BillingResult values for common outcomes, so callers return a shared instance
 * instead of building a result each time. The values are created once when the class initializes.
 * Because BillingResult has only final fields, the same instance can be handed out repeatedly. All
 * except USER_CANCELED go through BillingResult.create(int, String), so they carry ABSOLUTE
 * recoverability and their isRecoverable and isSuccessful answers depend only on the code.
 */
package com.privonor.android.mobile;

import androidx.annotation.NonNull;

final class BillingResultHelper {
  /**
   * Several constants share a code and differ only in message: 3 is used here and by
   * AUTHENTICATION_FAILED, and 6 is used by INTERNAL_ERROR and INVALID_PAYMENT_TOKEN. For such
   * constants only the message tells them apart.
   */
  final static @NonNull BillingResult NOT_SUPPORTED = BillingResult.create(3, "Billing service unavailable on device.");

  /**
   * Code 5 is shared by this in-progress connection result, the SKU, product-type and
   * purchase-token input results, UNKNOWN_FEATURE and INVALID_PURCHASES_UPDATE_LISTENER.
   */
  final static @NonNull BillingResult ALREADY_CONNECTING = BillingResult.create(5, "Client is already in the process of connecting to billing service.");

  final static @NonNull BillingResult EMPTY_SKU_LIST = BillingResult.create(5, "The list of SKUs can't be empty.");

  final static @NonNull BillingResult MISSING_SKU_TYPE = BillingResult.create(5, "SKU type can't be empty.");

  final static @NonNull BillingResult MISSING_PRODUCT_TYPE = BillingResult.create(5, "Product type can't be empty.");

  /**
   * Code -2 is used by every constant whose message says the client or installed version does not
   * support something, or that it is not supported.
   */
  final static @NonNull BillingResult EXTRA_PARAMS_UNSUPPORTED = BillingResult.create(-2, "Client does not support extra params.");

  final static @NonNull BillingResult INVALID_PURCHASE_TOKEN = BillingResult.create(5, "Invalid purchase token.");

  final static @NonNull BillingResult INTERNAL_ERROR = BillingResult.create(6, "An internal error occurred.");

  final static @NonNull BillingResult INVALID_SKU = BillingResult.create(5, "SKU can't be null.");

  /**
   * This is the only constant built here with code 0, and therefore the only create-built one for
   * which isSuccessful returns true. Its debug message is empty.
   */
  final static @NonNull BillingResult OK = BillingResult.create(0, "");

  /**
   * Code -1 is in BillingResult's recoverable list, so this is the one create-built constant here
   * that isRecoverable reports as retryable.
   */
  final static @NonNull BillingResult SERVICE_DISCONNECTED = BillingResult.create(-1, "Service connection is disconnected.");

  final static @NonNull BillingResult SERVICE_TIMED_OUT = BillingResult.create(2,"Timeout communicating with service.");

  final static @NonNull BillingResult SUBSCRIPTIONS_UNSUPPORTED = BillingResult.create(-2, "Client does not support subscriptions.");

  final static @NonNull BillingResult SUBSCRIPTIONS_UPDATE_UNSUPPORTED = BillingResult.create(-2, "Client does not support subscriptions update.");

  final static @NonNull BillingResult GET_PURCHASE_HISTORY_UNSUPPORTED = BillingResult.create(-2, "Client does not support get purchase history.");

  final static @NonNull BillingResult PRICE_CHANGE_CONFIRMATION_UNSUPPORTED = BillingResult.create(-2, "Client does not support price change confirmation.");

  final static @NonNull BillingResult MULTI_ITEM_PURCHASES_UNSUPPORTED = BillingResult.create(-2, "Client does not support multi-item purchases.");

  final static @NonNull BillingResult OFFER_ID_TOKEN_UNSUPPORTED = BillingResult.create(-2, "Client does not support offer_id_token.");

  final static @NonNull BillingResult INAPP_MESSAGES_UNSUPPORTED = BillingResult.create(-2, "Client does not support in-app messages.");

  final static @NonNull BillingResult USER_CHOICE_BILLING_UNSUPPORTED = BillingResult.create(-2, "Client does not support user choice billing.");

  final static @NonNull BillingResult UNKNOWN_FEATURE = BillingResult.create(5, "Unknown feature");

  final static @NonNull BillingResult BILLING_CONFIG_UNSUPPORTED = BillingResult.create(-2, "Play Store version installed does not support get billing config.");

  final static @NonNull BillingResult QUERY_PRODUCT_SERIALIZED_DOCID_UNSUPPORTED = BillingResult.create(-2, "Query product details with serialized docid is not supported.");

  /**
   * This constant and VIRTUAL_CURRENCY_NOT_PURCHASABLE both use code 4 and differ only in their
   * message.
   */
  final static @NonNull BillingResult ITEM_UNAVAILABLE_FOR_PURCHASE = BillingResult.create(4, "Item is unavailable for purchase.");

  final static @NonNull BillingResult VIRTUAL_CURRENCY_NOT_PURCHASABLE = BillingResult.create(4, "Virtual currency cannot be purchased directly; sell a virtual currency package (a bundle) instead.");

  final static @NonNull BillingResult QUERY_PRODUCT_WITH_DEVELOPER_SPECIFIED_ACCOUNT_UNSUPPORTED = BillingResult.create(-2, "Query product details with developer specified account is not supported.");

  final static @NonNull BillingResult ALTERNATE_BILLING_UNSUPPORTED = BillingResult.create(-2, "Play Store version installed does not support alternative billing only.");

  final static @NonNull BillingResult INVALID_PURCHASES_UPDATE_LISTENER = BillingResult.create(5, "To use this API you must specify a PurchasesUpdateListener when initializing a BillingClient.");

  final static @NonNull BillingResult AUTHENTICATION_FAILED = BillingResult.create(3, "Authentication failed.");

  final static @NonNull BillingResult INVALID_PAYMENT_TOKEN = BillingResult.create(6, "Payment token is either empty or invalid.");

  /**
   * This result is produced by converting an Error with the argument 1, so Error.toBillingResult,
   * not create, sets its code, message and recoverability.
   */
  final static BillingResult USER_CANCELED = Error.of("Cancelled").toBillingResult(1);
}
