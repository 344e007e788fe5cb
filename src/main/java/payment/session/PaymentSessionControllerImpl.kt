/*
 * Keeps one payment session per session key in a concurrent map and hands out either the session
 * or its component. openSession converts the public config, and componentFor takes a base config.
 * Both go through getOrCreateSession, which builds a component from the factory, notifies its
 * lifecycle observer and wraps it in a BoltPaymentSession. closeSession removes the entry and
 * notifies the removed session's observer. removeSession first finds the key by scanning for the
 * matching session.
 */
package payment.session

import com.yandex.pay.inapps.BoltPaymentSession
import com.yandex.pay.inapps.PaymentSession
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.di.session.SessionComponent
import com.yandex.pay.inapps.session.PaymentSessionController
import com.yandex.pay.inapps.toBoltSession
import gc.ConfigConverter
import java.util.concurrent.ConcurrentHashMap

internal class PaymentSessionControllerImpl(
    private val sessionComponentFactory: SessionComponent.Factory,
    private val configConverter: ConfigConverter,
) : PaymentSessionController {
    private val sessionMap = ConcurrentHashMap<PaymentSessionKey, PaymentSession>()

    private fun getOrCreateSession(
        key: PaymentSessionKey,
        config: BaseConfig,
    ): PaymentSession {
        var session = sessionMap[key]
        if (session == null) {
            val component = sessionComponentFactory.create(key, config)
            component.lifecycleObserver.onSessionChanged(true)
            val new = BoltPaymentSession(component)
            // Если другой поток успел добавить сессию, используем её
            val old = sessionMap.putIfAbsent(key, new)
            // putIfAbsent returns the session already stored if another thread got there first, so
            // every caller for a key gets the one stored session.
            session = old ?: new
        }
        return session
    }

    override fun removeSession(session: PaymentSession) {
        // Linear scan comparing values; a session not in the map is ignored.
        val key = sessionMap.entries.find { it.value == session }?.key
        if (key != null) closeSession(key)
    }

    override fun closeSession(sessionKey: PaymentSessionKey) {
        val session = sessionMap.remove(sessionKey)?.toBoltSession() ?: return
        session.sessionComponent.lifecycleObserver.onSessionStart()
    }

    override fun getSessionComponent(session: PaymentSession): SessionComponent {
        return session.toBoltSession().sessionComponent
    }

    override fun componentFor(
        sessionKey: PaymentSessionKey,
        config: BaseConfig,
    ): SessionComponent =
        getOrCreateSession(sessionKey, config)
            .toBoltSession()
            .sessionComponent

    override fun openSession(
        sessionKey: PaymentSessionKey,
        config: YPayConfig,
    ): PaymentSession =
        getOrCreateSession(sessionKey, configConverter.convert(config))
}
