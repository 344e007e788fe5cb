package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

/**
 * A screen that pays for a purchase and retries after network failures ([PaymentErrorRetryHandler]):
 * it counts the failed attempts, keeps the pending retries, shows the error that ends them and
 * pays again when asked.
 */
internal interface PaymentPresenter : DisposableOwner {
    var retryCount: Int

    fun showError(errorMessage: String)

    fun retryPayment(purchaseId: PurchaseId)
}

/** What a retry waits on before paying again. */
internal object PaymentRetrySource : () -> Unit {
    override fun invoke() = Unit
}

/** Pays for [purchaseId] again once a retry's wait is over. */
internal class RetryPaymentAction(
    private val presenter: PaymentPresenter,
    private val purchaseId: PurchaseId,
) : (Unit) -> Unit {
    override fun invoke(p1: Unit) = presenter.retryPayment(purchaseId)
}
