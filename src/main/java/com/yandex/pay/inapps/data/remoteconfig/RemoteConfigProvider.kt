/*
 * A suspending lookup of a merchant's remote config that may return null.
 */
package com.yandex.pay.inapps.data.remoteconfig

import remoteconfig.RemoteConfigData

internal interface RemoteConfigProvider {

    suspend fun fetchConfig(merchantId: String): RemoteConfigData?
}
