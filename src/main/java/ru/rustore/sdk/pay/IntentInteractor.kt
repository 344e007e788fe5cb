package ru.rustore.sdk.pay

import android.content.Intent
import ru.rustore.sdk.pay.internal.BackUrlProvider
import ru.rustore.sdk.pay.internal.PaymentReturnSource
import ru.rustore.sdk.pay.model.Url

/**
 * The return link: a payment page (card, bank app, captcha) sends the user back to the app with
 * `scheme://rustore/sdkPay/back`; the app hands each new Intent here.
 */
public class IntentInteractor internal constructor(
    private val backUrlProvider: BackUrlProvider,
    private val paymentReturnSource: PaymentReturnSource,
) {
    /** True when [intent] is the SDK's return link; the waiting payment then goes on. */
    public fun proceedIntent(intent: Intent?): Boolean {
        val data = intent?.data ?: return false
        val backUrl = backUrlProvider.provideBackUrl()
        if (data.toString().substringBefore('?') != backUrl.value) return false
        paymentReturnSource.returned.value = Url(data.toString())
        return true
    }
}
