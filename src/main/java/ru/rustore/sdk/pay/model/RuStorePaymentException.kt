/*
 * Defines the closed set of payment errors, all built on RuStoreException, so callers can catch
 * one base type. Some subclasses fix their own message and others take one. The purchase-related
 * ones carry whichever purchase identifiers were known, each of which may be null.
 */
package ru.rustore.sdk.pay.model

import ru.rustore.sdk.core.exception.RuStoreException

/**
 * Being sealed, this class allows a when over its subclasses to be exhaustive without an else
 * branch; subclasses must stay in this module and package.
 */
public sealed class RuStorePaymentException(
    message: String? = null,
    cause: Throwable? = null,
) : RuStoreException(message, cause) {

    public class RuStorePayClientNotCreated(message: String) : RuStorePaymentException(message)

    public class RuStorePayInvalidActivePurchase(message: String) : RuStorePaymentException(message)

    public class RuStorePaymentCommonException(
        message: String,
        cause: Throwable? = null,
    ) : RuStorePaymentException(message, cause)

    /**
     * A failed request; [code] is the server's error code, or "NO_CONNECTION" when no answer came.
     * [securityCheckUrl]: the page of the security check the server asks the user to pass first.
     */
    public class RuStorePaymentNetworkException(
        public val code: String,
        message: String?,
        cause: Throwable? = null,
        internal val securityCheckUrl: Url? = null,
    ) : RuStorePaymentException(message, cause)

    public class ApplicationSchemeWasNotProvided :
        RuStorePaymentException("The application scheme was not provided in the manifest meta-data")

    public class EmptyPaymentTokenException : RuStorePaymentException("The payment token is empty")

    public class RuStorePaySignatureException : RuStorePaymentException("Invalid response signature")

    /**
     * Passes no cause; only the three ids, any of them null, tell which purchase was cancelled.
     */
    public class ProductPurchaseCancelled(
        public val purchaseId: PurchaseId?,
        public val invoiceId: InvoiceId?,
        public val orderId: OrderId?,
    ) : RuStorePaymentException("Product purchase was cancelled")

    /**
     * Wraps the failure as cause; every purchase field may be null, so readers must check each
     * one.
     */
    public class ProductPurchaseException(
        public val orderId: OrderId?,
        public val purchaseId: PurchaseId?,
        public val productId: ProductId?,
        public val invoiceId: InvoiceId?,
        public val quantity: Quantity?,
        public val purchaseType: PurchaseType?,
        public val isSandbox: Boolean?,
        public val productType: ProductType?,
        cause: Throwable?,
    ) : RuStorePaymentException("Product purchase failed", cause)
}
