/*
 * Lists the payment screen routes an implementation must build. They run from start, QR payment
 * and the new-card challenge through methods, confirmation and card details to the result,
 * history, settings and limits screens.
 */
package com.yandex.pay.inapps.presentation.navigation.api

import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import com.yandex.pay.inapps.presentation.features.paymentflow.newcard.models.NewCardChallengeArgs
import com.yandex.pay.inapps.presentation.features.paymentflow.result.fail.PaymentResultFailData
import com.yandex.pay.inapps.presentation.features.paymentflow.result.success.PaymentResultSuccessData
import navigation.route.ScreenRoute

internal interface PaymentFeature : FeaturesGraph {

    fun qrPayment(qrUrl: String): ScreenRoute

    fun paymentStart(): ScreenRoute

    fun newCardChallenge(args: NewCardChallengeArgs): ScreenRoute

    fun paymentMethods(): ScreenRoute

    fun paymentConfirmation(): ScreenRoute

    fun cardDetails(): ScreenRoute

    /**
     * The result routes carry their outcome data. Apart from qrPayment's URL and the challenge
     * args, the other routes take no arguments.
     */
    fun paymentResultSuccess(arg: PaymentResultSuccessData): ScreenRoute

    fun paymentResultFail(arg: PaymentResultFailData): ScreenRoute

    fun paymentHistory(): ScreenRoute

    fun paymentSettings(): ScreenRoute

    fun paymentLimits(): ScreenRoute
}
