package com.yandex.pay.inapps

/**
 * Receives the outcome of a flow started by [YPayLauncher].
 */
public fun interface YPayLauncherCallback {
    public fun onResult(result: YPayResult)
}
