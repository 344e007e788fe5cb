/*
 * Handles a card payment failure. Network errors schedule a delayed retry, while other errors, or
 * network errors once the limit is reached, show an error message. The presenter's retryCount is
 * shared state that grows on every call, and each retry subscription is kept in
 * presenter.disposables.
 */
package ru.rustore.sdk.pay.internal

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.delay
import ru.rustore.sdk.reactive.single.subscribe

internal class PaymentErrorRetryHandler(
    private val presenter: PaymentPresenter,
    private val purchaseId: PurchaseId,
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        // The count rises before the check. If it starts at 0, failures one to four schedule a
        // retry and the fifth shows the error.
        presenter.retryCount += 1
        val isNetworkError = throwable is UnknownHostException ||
                throwable is ConnectException ||
                throwable is SocketTimeoutException

        when {
            // Network failures are retried after a delay, up to five attempts
            isNetworkError && presenter.retryCount < 5 -> {
                presenter.disposables.add(
                    Single.from(PaymentRetrySource)
                        .delay(5000L)
                        .subscribe(
                            onSuccess = RetryPaymentAction(
                                presenter = presenter,
                                purchaseId = purchaseId,
                            )
                        )
                )
            }
            else -> {
                presenter.showError(
                    errorMessage = throwable.localizedMessage ?: "Error occurred during payment by card"
                )
            }
        }
    }
}
