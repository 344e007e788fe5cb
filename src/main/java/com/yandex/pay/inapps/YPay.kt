package com.yandex.pay.inapps

import android.content.Context
import payment.cache.CachedPaymentStore
import app.belvevel.SdkComponentHolder

/**
 * Yandex Pay Facade object used for creating a new [PaymentSession].
 */
public object YPay {
    /**
     * Locale applied to Yandex Pay widget.
     */
    var locale: Locale = Locale.SYSTEM
        set(value) {
            field = value
        }

    /**
     * Theme applied to Yandex Pay widget.
     */
    var theme: YPayThemeColorScheme = YPayThemeColorScheme.SYSTEM
        set(value) {
            field = value
        }

    /**
     * Every session created or removed without an explicit key uses this one key, so all such
     * calls refer to the same session.
     */
    private val DEFAULT_PAYMENT_SESSION_KEY = PaymentSessionKey("YandexPaySessionKey")
    /**
     *  Version of the YPay library
     **/
    public const val libraryVersion: String = "1.3.0"

    /**
     * Returns the successful payment results that have not yet been handled in the provided session.
     *
     * Also clears the fetched payment results from the cache.
     *
     * This function does not perform the actual payment.
     * It only returns the already completed transaction results available
     * at the moment of the request.
     *
     * @param context The context of the application
     * @param session Payment session for which we get unhandledPaymentResults
     *
     * @return A list of [YPayResult.Success] objects representing completed payments for the given session.
     */
    public suspend fun getUnhandledPaymentSuccesses(context: Context, session: PaymentSession): List<YPayResult.Success> {
        val component = SdkComponentHolder.getComponent(context)
            .sdkApi
            .getSessionComponent(session)
        return component
            .let { sessionComponent ->
                val environment = sessionComponent.payEnvironment
                // The cache store is chosen by the session's pay environment, not by its session
                // key.
                CachedPaymentStore(context = context, environment = environment)
            }
            .let { store ->
                val paymentDataList = store.getPaymentDataList()
                // Takes the repository from the outer session component, because this lambda only
                // receives the store.
                val repository = component.paymentRepository
                val successesList = repository.execute(paymentDataList)
                // The cache is cleared only after execute returns. If execute throws, the cached
                // data is kept and a later call reads it again.
                store.clear()
                successesList
            }
    }

    /**
     * Creates a new [PaymentSession].
     *
     * To fetch the payment result, call [getUnhandledPaymentSuccesses].
     *
     * @param context Context for creating a session.
     * @param config Payment configuration which is used for the current session.
     * @param sessionKey Associated with the session key.
     *
     * @return [PaymentSession] for launching flow and managing its state.
     *
     * @see [PaymentSession]
     * @see [YPayConfig]
     * @see [PaymentSessionKey]
     */
    public fun getYandexPaymentSession(
        context: Context,
        config: YPayConfig,
        sessionKey: PaymentSessionKey = DEFAULT_PAYMENT_SESSION_KEY
    ): PaymentSession {
        // Sessions come from the shared SDK component, so the same key passed again reaches the
        // same session manager.
        return SdkComponentHolder.getComponent(context)
            .sdkApi
            .openSession(sessionKey, config)
    }

    /**
     * Removes session by specific [PaymentSessionKey].
     *
     * @param context The context of the application
     * @param sessionKey for specific [PaymentSession]
     */
    public fun removePaymentSession(context: Context, sessionKey: PaymentSessionKey = DEFAULT_PAYMENT_SESSION_KEY) {
        SdkComponentHolder.getComponent(context)
            .sdkApi
            .closeSession(sessionKey)
    }

    /**
     * Removes session by the [PaymentSession].
     *
     * @param context The context of the application
     * @param session The session to remove
     */
    public fun removePaymentSession(context: Context, session: PaymentSession) {
        SdkComponentHolder.getComponent(context)
            .sdkApi
            .removeSession(session)
    }

    /**
     * Always reports true; no device or configuration check is made here.
     */
    @JvmName("isSupported")
    public fun isSupported(): Boolean = true
}
