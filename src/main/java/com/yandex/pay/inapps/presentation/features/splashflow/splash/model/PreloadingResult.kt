/*
 * Models splash preloading outcomes: proceed, retry, already paid with payment details, or
 * failure. Failure extends Throwable, so the same value can be thrown or returned.
 */
package com.yandex.pay.inapps.presentation.features.splashflow.splash.model

import com.yandex.pay.inapps.domain.usecases.paymentdetails.SuccessPaymentDetailsResponse

internal sealed interface PreloadingResult {

    object Proceed : PreloadingResult

    object Retry : PreloadingResult

    data class AlreadyPaid(
        val successPaymentDetails: SuccessPaymentDetailsResponse
    ) : PreloadingResult

    class Failure(
        override val message: String
    ) : Throwable(), PreloadingResult
}
