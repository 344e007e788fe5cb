package com.yandex.pay.inapps

import com.yandex.pay.inapps.base.api.MerchantData

/**
 * Yandex Pay configuration specified by the Merchant.
 *
 * @property merchantData Data of the Merchant.
 * @property environment Environment for Yandex Pay configuration.
 */
public data class YPayConfig(
    val merchantData: MerchantData,
    val environment: YPayApiEnvironment = YPayApiEnvironment.PROD
)
