package ru.rustore.sdk.pay.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import org.json.JSONObject
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.reactive.single.SingleEmitter
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/** The session text the store app's service answered with. */
internal class CreateSessionState(val sessionJson: String)

/**
 * Asks the store app's session service for a payment session: binds to the service that handles
 * [ACTION], sends the app's package name through a Messenger and waits for the reply's "session"
 * (JSON) or "error". The connection is unbound once the outcome is in or the caller gives up.
 */
internal class CreateSessionAction(
    private val context: Context,
    private val refresh: Boolean,
) : (SingleEmitter<CreateSessionState>) -> Unit {

    override fun invoke(emitter: SingleEmitter<CreateSessionState>) {
        val intent = Intent(ACTION)
        val service = context.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo
        if (service == null) {
            emitter.error(RuStorePaymentException.RuStorePaymentCommonException("No payment session service"))
            return
        }
        intent.component = ComponentName(service.packageName, service.name)
        val replyThread = HandlerThread("sdk-pay-session").apply { start() }
        val connectionRef = Ref.ObjectRef<ServiceConnection>()
        val unbind = ServiceUnbindAction(context, connectionRef)
        emitter.setOnDispose {
            unbind()
            replyThread.quitSafely()
        }
        val replyHandler = Handler(replyThread.looper) { message ->
            val session = message.data.getString(KEY_SESSION)
            if (session != null) {
                emitter.success(CreateSessionState(session))
            } else {
                emitter.error(
                    RuStorePaymentException.RuStorePaymentCommonException(
                        message.data.getString(KEY_ERROR) ?: "The session service gave no session"
                    )
                )
            }
            true
        }
        connectionRef.element = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                if (binder == null) {
                    emitter.error(RuStorePaymentException.RuStorePaymentCommonException("The session service gave no binder"))
                    return
                }
                val request = Message.obtain().apply {
                    what = MSG_CREATE_SESSION
                    data = Bundle().apply {
                        putString(KEY_PACKAGE_NAME, context.packageName)
                        putBoolean(KEY_REFRESH, refresh)
                    }
                    replyTo = Messenger(replyHandler)
                }
                try {
                    Messenger(binder).send(request)
                } catch (error: Exception) {
                    emitter.error(error)
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                emitter.error(RuStorePaymentException.RuStorePaymentCommonException("The session service disconnected"))
            }
        }
        if (!context.bindService(intent, connectionRef.element, Context.BIND_AUTO_CREATE)) {
            emitter.error(RuStorePaymentException.RuStorePaymentCommonException("Cannot bind the payment session service"))
        }
    }

    companion object {
        const val ACTION = "ru.rustore.sdk.pay.action.CREATE_PAYMENT_SESSION"
        const val MSG_CREATE_SESSION = 1
        const val KEY_PACKAGE_NAME = "packageName"
        const val KEY_REFRESH = "refresh"
        const val KEY_SESSION = "session"
        const val KEY_ERROR = "error"
    }
}

/** Reads a session: `{"type":"ANONYMOUS|AUTHORIZED|REGISTERED","paymentToken",..}`. */
class AuthorizedSessionDeserializer {
    internal fun deserialize(json: JSONObject): Session {
        val token = json.getString("paymentToken")
        val baseUrl = json.getString("paymentBaseUrl")
        val sandbox = json.optBoolean("sandboxEnabled", false)
        val whiteLabel = json.optBoolean("whiteLabelEnabled", false)
        val config = json.optJSONObject("config")?.let { ConfigParser(Logger()).parseConfig(JSONObject().put("config", it)) }
            ?: emptyMap()
        return when (val type = json.getString("type").uppercase()) {
            "ANONYMOUS" -> Session.Anonymous(token, baseUrl, sandbox, whiteLabel, config)
            "AUTHORIZED" -> Session.Authorized(token, baseUrl, sandbox, whiteLabel, config)
            "REGISTERED" -> Session.Registered(token, baseUrl, sandbox, whiteLabel, config)
            else -> throw IllegalStateException("Unknown session type: $type")
        }
    }
}

/**
 * Stands for the bound-service session source in [AuthorizedSessionHolder], which does not keep
 * it: the request itself ([CreateSessionAction]) needs only the holder's context and deserializer.
 */
class AuthorizedSessionProvider

internal class SessionMapper(
    private val deserializer: AuthorizedSessionDeserializer,
) : (CreateSessionState) -> Session {
    override fun invoke(state: CreateSessionState): Session = deserializer.deserialize(JSONObject(state.sessionJson))
}

/**
 * The host that gives anonymous sessions and the public keys. It has no default: the client's
 * configuration names it under "host".
 */
internal class AnonymousSessionHostProvider(private val configuration: Map<String, Any>) {
    fun provideHost(): String =
        configuration[HOST_KEY]?.toString()?.takeIf(String::isNotBlank)
            ?: throw RuStorePaymentException.RuStorePaymentCommonException("No payment host in the client configuration")

    companion object {
        const val HOST_KEY = "host"
    }
}

/** SHA-256 of each certificate the app is signed with, upper-case hex. */
internal class AppSignatureFactory(private val context: Context) {
    @Suppress("DEPRECATION")
    fun create(): List<String> {
        val packageManager = context.packageManager
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        } else {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        }
        return signatures.orEmpty().map { signature ->
            MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())
                .joinToString("") { "%02X".format(it) }
        }
    }
}

/** The anonymous session request: who asks (console app id, package, signing certificates). */
internal class RequestFactory(
    private val context: Context,
    private val applicationId: ConsoleApplicationId,
    private val appSignatureFactory: AppSignatureFactory,
) {
    fun createAnonymousSessionRequest(): Request = Request.Post(
        "api/v1/sessions/anonymous",
        emptyMap(),
        JSONObject()
            .put("applicationId", applicationId.value)
            .put("packageName", context.packageName)
            .put("signatures", org.json.JSONArray(appSignatureFactory.create()))
            .toString(),
    )
}

/** The session in use. */
internal class SessionHolder {
    val session = AtomicReference<Session?>(null)
}

/** The last anonymous session, reused while the store's service cannot be reached. */
internal class AuthorizedSessionStore {
    val authorizedSession = AtomicReference<Session.Anonymous?>(null)
}

/** Whether the pay sheet hides the store's branding (white label). */
internal data class PurchaseBranding(val whiteLabel: Boolean)

internal class PurchaseBrandingDataSource {
    @Volatile
    var purchaseBranding: PurchaseBranding? = null

    @JvmName("putPurchaseBranding")
    fun setPurchaseBranding(branding: PurchaseBranding) {
        purchaseBranding = branding
    }
}

/** The purchases this client started, newest last; the return link resumes the newest. */
internal class PurchaseHistory {
    private val purchaseIds = java.util.concurrent.CopyOnWriteArrayList<ru.rustore.sdk.pay.model.PurchaseId>()

    fun add(purchaseId: ru.rustore.sdk.pay.model.PurchaseId) {
        purchaseIds.add(purchaseId)
    }

    fun last(): ru.rustore.sdk.pay.model.PurchaseId? = purchaseIds.lastOrNull()
}
