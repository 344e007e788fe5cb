package partrscreens

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main thread (where the sheet posts its results) until [done] or the time is up. */
internal fun waitFor(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
