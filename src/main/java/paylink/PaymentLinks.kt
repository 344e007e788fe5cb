package paylink

import app.paylink.PaymentLinkBuilder
import com.yandex.pay.inapps.YPayApiEnvironment

/**
 * The payment page's link for the environment, with the parameters the block appends.
 */
internal fun buildMobSdkPaymentUrl(
    environment: YPayApiEnvironment,
    parameters: PaymentLinkBuilder.() -> Unit,
): PaymentLinkBuilder.PaymentLinkInfo = PaymentLinkBuilder.forEnvironment(environment).apply(parameters).build()

/**
 * The merchant's payment-result link; its host tells a redirect back from the page.
 */
internal fun buildForMerchant(
    environment: YPayApiEnvironment,
    clientId: String,
): PaymentLinkBuilder.PaymentLinkInfo = PaymentLinkBuilder.forMerchant(environment, clientId).build()
