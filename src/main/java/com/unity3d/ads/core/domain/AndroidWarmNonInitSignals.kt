/*
 * Warms the privacy device info data source once, in the background, and reports how long it took
 * as a diagnostic event. The first invoke sets an atomic flag and launches a coroutine on the
 * given scope. The warm-up runs on the IO dispatcher, a failure is logged, and a success or
 * failure timing metric is sent either way.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.ads.core.log.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.TimeSource

internal class AndroidWarmNonInitSignals(
    /**
     * Scope the warm-up work is launched in via [warmUpScope.launch].
     */
    private val warmUpScope: CoroutineScope,
    /** Dispatcher the warm-up runs on, via `withContext(ioDispatcher)`. */
    private val ioDispatcher: CoroutineDispatcher,
    private val privacyDeviceInfoDataSource: PrivacyDeviceInfoDataSource,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val logger: Logger,
) : WarmNonInitSignals {
    /**
     * Never reset, so after the first call every later call returns at once, even if that first
     * warm-up failed.
     */
    private val started = AtomicBoolean(false)

    override fun invoke() {
        // compareAndSet lets exactly one of several concurrent first callers through.
        if (!started.compareAndSet(false, true)) return
        warmUpScope.launch {
            // The mark is taken inside the coroutine, so the timing leaves out any wait before the
            // coroutine starts.
            val mark = TimeSource.Monotonic.markNow()
            // try/catch instead of runCatching {} so CancellationException propagates.
            val result = try {
                // Run the warm-up on the IO dispatcher.
                withContext(ioDispatcher) { privacyDeviceInfoDataSource.warmUp() }
                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            result.exceptionOrNull()?.let { logger.error("Failed to warm non-init signals: ${it.message}", it) }
            // A rethrown cancellation never reaches this point, so no metric is sent for it; the
            // value is milliseconds since the mark.
            sendDiagnosticEvent(
                if (result.isSuccess) "native_warm_non_init_signals_success_time"
                else "native_warm_non_init_signals_failure_time",
                mark.elapsedNow().elapsedMillis()
            )
        }
    }
}
