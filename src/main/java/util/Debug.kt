/*
 * Runs the given block only in debug builds, as decided by isDebug.
 */
package util

internal fun debug(debug: () -> Unit) {
    if (isDebug()) {
        debug()
    }
}
