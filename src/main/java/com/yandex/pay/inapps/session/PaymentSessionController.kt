package com.yandex.pay.inapps.session

import com.yandex.pay.inapps.PaymentSession
import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.di.session.SessionComponent

/**
 * The SDK's session registry: one session per key, opened from the merchant's config or from the
 * config an activity was started with.
 */
internal interface PaymentSessionController {

    fun openSession(sessionKey: PaymentSessionKey, config: YPayConfig): PaymentSession

    fun componentFor(sessionKey: PaymentSessionKey, config: BaseConfig): SessionComponent

    fun getSessionComponent(session: PaymentSession): SessionComponent

    fun removeSession(session: PaymentSession)

    fun closeSession(sessionKey: PaymentSessionKey)
}
