/*
 * A reporting hook that takes a time value and whether the outcome succeeded.
 */
package com.yandex.pay.inapps.data.remoteconfig.metrica

internal interface RemoteConfigReporter {
    fun report(time: Long, isSuccess: Boolean)
}
