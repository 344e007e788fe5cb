package ru.rustore.sdk.pay.model

/**
 * One-step purchases are paid at once; two-step purchases hold the money until confirmed.
 */
public enum class PurchaseType { ONE_STEP, TWO_STEP, UNDEFINED }

/**
 * The product types the server names: CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION.
 */
public enum class ProductType { CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION }

public enum class UserAuthorizationStatus { AUTHORIZED, UNAUTHORIZED }

public enum class SdkTheme { LIGHT, DARK }

/**
 * Status of a purchase, one family per kind of purchase.
 */
public sealed interface PurchaseStatus

public enum class ApplicationPurchaseStatus : PurchaseStatus {
    INVOICE_CREATED, CANCELLED, PROCESSING, REJECTED, EXPIRED, CONFIRMED, REFUNDED, REVERSED
}

public enum class ProductPurchaseStatus : PurchaseStatus {
    INVOICE_CREATED, CANCELLED, PROCESSING, REJECTED, EXPIRED, PAID, CONFIRMED, REFUNDED, REVERSED
}

public enum class SubscriptionPurchaseStatus : PurchaseStatus {
    INVOICE_CREATED, CANCELLED, PROCESSING, REJECTED, EXPIRED, ACTIVE, PAUSED, TERMINATED, CLOSED
}
