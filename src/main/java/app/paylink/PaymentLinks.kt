/*
 * Entry points that create a builder, let the caller's lambda append parameters to it as its
 * receiver, then return the built link info.
 */
package app.paylink

import com.yandex.pay.inapps.YPayApiEnvironment

fun build(
  environment: YPayApiEnvironment,
  buildFun: PaymentLinkBuilder.() -> Unit,
): PaymentLinkBuilder.PaymentLinkInfo {
    val builder = PaymentLinkBuilder.forEnvironment(environment)
    buildFun.invoke(builder)
    return builder.build()
}

fun buildForMerchant(
  environment: YPayApiEnvironment,
  clientId: String,
): PaymentLinkBuilder.PaymentLinkInfo = PaymentLinkBuilder.forMerchant(environment, clientId).build()
