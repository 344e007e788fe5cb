/*
 * Builds a single for a payment sheet request: the parameters and this launcher go to a
 * PaymentSheetSingle, and subscription is moved to the io dispatcher.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribeOn

internal class PaymentSheetLauncher (
    val requestFactory: RequestFactory,
    val deviceIdProvider: DeviceIdProvider
) {

    /**
     * Only userId and purchaseId lack defaults, though userId may be null; theme is declared fifth
     * but passed last to PaymentSheetSingle, so keep that order when editing.
     */
    fun requestPaymentSheet(
        successUrl: Url? = null,
        failureUrl: Url? = null,
        cancelUrl: Url? = null,
        appScheme: String? = null,
        theme: SdkTheme? = null,
        userId: String?,
        purchaseId: PurchaseId
    ) = Single.from(
        PaymentSheetSingle(
            this,
            successUrl,
            failureUrl,
            cancelUrl,
            appScheme,
            userId,
            purchaseId,
            theme
        )
    )
        // The request is executed on the io dispatcher
        .subscribeOn(Dispatchers.io)
}
