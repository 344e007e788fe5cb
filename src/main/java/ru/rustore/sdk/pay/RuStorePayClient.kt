package ru.rustore.sdk.pay

import android.content.Context
import ru.rustore.sdk.pay.internal.PayServiceContainer
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * The payments client: purchases, products, the return link and the user, each through its
 * interactor. Made once by [init]; [instance] gives it afterwards.
 */
public class RuStorePayClient internal constructor(
    public val purchaseInteractor: PurchaseInteractor,
    public val productInteractor: ProductInteractor,
    public val intentInteractor: IntentInteractor,
    public val userInteractor: UserInteractor,
) {
    public companion object {
        /**
         * @throws RuStorePaymentException.RuStorePayClientNotCreated before [init].
         */
        @JvmStatic
        public val instance: RuStorePayClient
            get() = (PayServiceContainer.instance
                ?: throw RuStorePaymentException.RuStorePayClientNotCreated(
                    "To get an instance of the RuStorePayClient, you must first initialize it"
                )).payClient

        /**
         * Makes the client for the app [consoleApplicationId]. The app's manifest must name its
         * URL scheme in the meta-data "scheme" (the payment pages come back to
         * `scheme://rustore/sdkPay/back`). [configuration] may name the payment "host".
         *
         * @throws RuStorePaymentException.ApplicationSchemeWasNotProvided without that meta-data.
         */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        public fun init(
            context: Context,
            consoleApplicationId: ConsoleApplicationId,
            configuration: Map<String, Any> = emptyMap(),
        ): RuStorePayClient {
            val container = PayServiceContainer(context.applicationContext ?: context, consoleApplicationId, configuration)
            container.backUrlProvider.provideBackUrl()
            PayServiceContainer.instance = container
            return container.payClient
        }
    }
}
