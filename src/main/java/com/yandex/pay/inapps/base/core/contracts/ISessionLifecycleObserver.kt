/*
 * Receives session start and change notifications; a change reports whether the session is
 * internal.
 */
package com.yandex.pay.inapps.base.core.contracts

internal interface ISessionLifecycleObserver {
    fun onSessionStart()
    fun onSessionChanged(isInternalSession: Boolean)
}
