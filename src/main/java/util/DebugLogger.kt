/*
 * Log calls pass through a private inline check so they run only in debug builds; error writes
 * through Log.e.
 */
package util

import android.util.Log

internal object DebugLogger {
    private inline fun debug(block: () -> Unit) {
        if (isDebug()) block()
    }

    fun debug(tag: String, msg: String) {
        debug { }
    }

    fun error(tag: String, msg: String) {
        debug { Log.e(tag, msg) }
    }
}
