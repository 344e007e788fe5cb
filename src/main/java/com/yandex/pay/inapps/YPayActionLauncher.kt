package com.yandex.pay.inapps

/**
 * Starts the payment flow for [YPayContractParams] and passes its [YPayResult] on.
 */
internal interface YPayActionLauncher {
    fun launch(parameters: YPayContractParams)

    fun onResult(yPayResult: YPayResult)
}
