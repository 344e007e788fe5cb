package app.paymentresult

import app.results.PaymentError
import com.yandex.pay.inapps.domain.usecases.transaction.models.TransactionState
import com.yandex.pay.inapps.presentation.features.paymentflow.result.fail.PaymentResultFailData

/**
 * The fail screen's data for a failed transaction: its reason when the server gave one.
 */
internal fun TransactionState.Error.toPaymentResultFailData(): PaymentResultFailData =
    PaymentResultFailData(isError = true, errorReasonCode = exception as? PaymentError.TransactionFailure)
