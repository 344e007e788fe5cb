package ru.rustore.sdk.core.util

import android.content.Context
import android.content.ServiceConnection

/**
 * Unbinds the connection; a connection that is not bound (or was never set) is ignored.
 */
public fun Context.unbindServiceSafely(connection: ServiceConnection?) {
    if (connection == null) return
    try {
        unbindService(connection)
    } catch (_: IllegalArgumentException) {
        // Not bound any more.
    }
}
