/*
 * Finds the payment session that requests use. A session already in the holder is returned at
 * once. Otherwise the store app's bound service is asked, with a 30 s limit, and its JSON is
 * deserialized. If that fails in any way, the last stored anonymous session is reused, or a new
 * one is loaded from the configured payment host by a signed request. Each loaded session then
 * goes through SaveSessionAction, and an anonymous one is stored for later reuse.
 * ManifestDataSource separately reads the app's manifest meta-data as strings.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.mapError
import ru.rustore.sdk.reactive.single.onErrorResumeNext
import ru.rustore.sdk.reactive.single.subscribeOn
import ru.rustore.sdk.reactive.single.timeout
import ru.rustore.sdk.user.profile.UserProfileProvider
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/** The store app's user profile, read for this app's package. */
internal class UserProfileSource(
    val context: Context,
    val userProfileProvider: UserProfileProvider,
)

/** Asks the payment host for an anonymous session (signed answer `{"body":{session}}`). */
internal class AnonymousSessionLoader(
    private val requestFactory: RequestFactory,
    private val hostProvider: AnonymousSessionHostProvider,
    private val executor: SignedRequestExecutor,
    private val deserializer: AuthorizedSessionDeserializer,
) {
    /**
     * Host and request are built inside Single.from on the io dispatcher, so a missing "host"
     * entry or a failing signature read becomes this Single's error instead of a throw from load.
     */
    fun load(): Single<Session.Anonymous> =
        Single.from { hostProvider.provideHost() to requestFactory.createAnonymousSessionRequest() }
            .subscribeOn(Dispatchers.io)
            .flatMap { (host, request) -> executor.execute(host, request, emptyMap()) }
            .map { result ->
                val body = JSONObject(result.responseBody).getJSONObject("body").put("type", "ANONYMOUS")
                // The verified body is given "type":"ANONYMOUS" before deserializing, which
                // overwrites any type it had, so the deserializer returns Session.Anonymous and
                // this cast holds.
                deserializer.deserialize(body) as Session.Anonymous
            }
}

/** Maps a failed bound-service call to the SDK's exception. */
internal object SessionErrorMapper : (Throwable) -> Throwable {
    /**
     * SDK exceptions pass through unchanged. A timeout and any other error are wrapped as the
     * common exception with the original as cause, using the error's message or a fixed text when
     * it has none.
     */
    override fun invoke(error: Throwable): Throwable = when (error) {
        is RuStorePaymentException -> error
        is TimeoutException -> RuStorePaymentException.RuStorePaymentCommonException("The payment session service did not answer", error)
        else -> RuStorePaymentException.RuStorePaymentCommonException(error.message ?: "No payment session", error)
    }
}

/**
 * Gives the payment session: the one in use, else the store app's service's session for its
 * signed-in user, else (no store app or no answer within 30 s) an anonymous session from the
 * payment host, reusing the last anonymous one.
 */
internal class SessionManager(
    val paymentState: SessionHolder,
    val authorizedSessionHolder: AuthorizedSessionHolder,
    val userProfileSource: UserProfileSource,
    val paymentRequestBuilder: AnonymousSessionLoader,
    val authorizedSessionStore: AuthorizedSessionStore,
    val purchaseHistory: PurchaseHistory,
    val purchaseBrandingDataSource: PurchaseBrandingDataSource,
) {
    fun getSession(): Single<Session> {
        // A held session skips both the service and the network.
        paymentState.session.get()?.let { return Single.just(it) }
        return loadFromService()
            .onErrorResumeNext { error ->
                Logger().caughtException(error)
                // Any service failure (no service, failed bind, error reply, timeout) is logged
                // first. A stored anonymous session then wins over a new network load.
                authorizedSessionStore.authorizedSession.get()?.let { Single.just(it) }
                    ?: paymentRequestBuilder.load().map { it as Session }
            }
            .map(SaveSessionAction(this))
            .doOnSuccess { session ->
                if (session is Session.Anonymous) authorizedSessionStore.authorizedSession.set(session)
            }
    }

    /**
     * The same holder as paymentState, under another name.
     */
    val sessionHolder: SessionHolder get() = paymentState

    /**
     * The timeout comes before mapError, so its error also goes through SessionErrorMapper.
     * subscribeOn moves the bind onto the io dispatcher. Refresh is always true here.
     */
    private fun loadFromService(): Single<Session> =
        Single.create(CreateSessionAction(authorizedSessionHolder.context, true))
            .timeout(SESSION_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .mapError(SessionErrorMapper)
            .map(SessionMapper(authorizedSessionHolder.authorizedSessionDeserializer))
            .subscribeOn(Dispatchers.io)

    private companion object {
        const val SESSION_TIMEOUT_MILLIS = 30000L
    }
}

/** The app's manifest meta-data as strings; null when the app has none. */
internal class ManifestDataSource(private val context: Context) {
    /**
     * Read from the package manager on each access; nothing is cached.
     */
    val manifestMetadata: Map<String, String>?
        get() {
            @Suppress("DEPRECATION")
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: return null
            // Each value becomes its toString(), so an Int 5 becomes "5" and a null value becomes
            // "null".
            return metaData.keySet().associateWith { metaData.get(it).toString() }
        }
}
