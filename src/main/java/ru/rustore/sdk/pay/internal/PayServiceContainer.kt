/*
 * Extends PayBaseContainer with the pay SDK's services: the public RuStorePayClient, a trust
 * manager over the certificates list, a JSON converter, the session manager, a request factory and
 * the user profile source. The constructor sets paySheetOpener at once. Every other member here is
 * created lazily on first access and then reused, so the order in which they are built follows the
 * order in which they are read. A built container can be kept in the shared companion field.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import ru.rustore.sdk.pay.IntentInteractor
import ru.rustore.sdk.pay.ProductInteractor
import ru.rustore.sdk.pay.PurchaseInteractor
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.UserInteractor
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.user.profile.UserProfileProvider
import javax.net.ssl.X509TrustManager

internal class PayServiceContainer(
    context: Context,
    applicationId: ConsoleApplicationId,
    configuration: Map<String, Any>
) : PayBaseContainer(context, applicationId, configuration) {

    companion object {
        /**
         * Volatile so that a container stored by one thread is seen by others. The field stays
         * null until some caller assigns it.
         */
        @Volatile
        var instance: PayServiceContainer? = null
    }

    init {
        paySheetOpener = PaySheetActivity.opener(context)
    }

    val payClient: RuStorePayClient by lazy {
        RuStorePayClient(
            purchaseInteractor = purchaseInteractor,
            productInteractor = productInteractor,
            intentInteractor = intentInteractor,
            userInteractor = userInteractor
        )
    }

    val trustManager: X509TrustManager by lazy {
        CertificateTrustManagers.createTrustManager(certificates)
    }

    val jsonConverter: JsonConverter by lazy {
        JsonConverter()
    }

    /**
     * Named purchaseApi but typed SessionManager. paymentProcessor reads it, so the first access
     * to paymentProcessor also builds this and, through it, userProfileSource.
     */
    val purchaseApi: SessionManager by lazy {
        SessionManager(
            paymentState = paymentState,
            authorizedSessionHolder = authorizedSessionHolder,
            userProfileSource = userProfileSource,
            paymentRequestBuilder = paymentRequestBuilder,
            authorizedSessionStore = authorizedSessionStore,
            purchaseHistory = purchaseHistory,
            purchaseBrandingDataSource = purchaseBrandingDataSource
        )
    }

    val requestFactory: RequestFactory2 by lazy {
        RequestFactory2()
    }

    val paymentProcessor: SessionDependencies by lazy {
        SessionDependencies(
            mapper = paymentConfig,
            sessionManager = purchaseApi,
        )
    }

    /**
     * Declared after purchaseApi but lazy, so purchaseApi can read it safely. It builds its own
     * UserProfileProvider from the constructor's context.
     */
    val userProfileSource: UserProfileSource by lazy {
        UserProfileSource(
            context = context,
            userProfileProvider = UserProfileProvider(context)
        )
    }
}
