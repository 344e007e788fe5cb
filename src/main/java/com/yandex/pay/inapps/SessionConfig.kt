package com.yandex.pay.inapps

import com.yandex.pay.inapps.base.api.MerchantId

/**
 * User session configuration for Pay SDK.
 *
 * Contains session id, merchant id and environment.
 *
 * @property sessionId User's session key.
 * @property merchantId Merchant data.
 * @property environment Yandex Pay environment data.
 */
public data class SessionConfig(
    val sessionId: String,
    val merchantId: MerchantId,
    val environment: YPayApiEnvironment
)
