package com.unity3d.ads.adplayer

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.FocusState
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Re-opens the fullscreen display after it was destroyed externally, provided the host
 * app comes back to the foreground and the re-opened display confirms it is ready
 * within the timeout.
 */
internal class DisplayRecoverer(
    private val opportunityId: String,
    /** The ad object currently displayed — supplies the expected host activity reference. */
    private val adObject: AdObject?,
    private val sessionRepository: SessionRepository,
    private val focusRepository: FocusRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val context: Context,
    private val orientationRepository: OrientationRepository,
    private val showOptions: AndroidShowOptions,
) {
    /** Guards against concurrent recovery runs for the same opportunityId. */
    private val incidentInProgress = AtomicBoolean(false)

    /**
     * Background start time ([SystemClock.elapsedRealtime] millis). Set on
     * [DisplayMessage.VisibilityChanged]=hidden; 0 = currently visible.
     */
    private val displayHiddenAtMs = AtomicLong(0L)

    /**
     * Starts tracking the display's visibility.
     */
    fun start(scope: CoroutineScope) {
        AndroidFullscreenWebViewAdPlayer.displayMessages
            .filterIsInstance<DisplayMessage.VisibilityChanged>()
            .filter { state -> state.opportunityId == opportunityId }
            .onEach { state ->
                if (state.isVisible) {
                    // Resetting to 0 makes the background-age check in attemptDisplayRecovery pass
                    // for a display that was visible again.
                    displayHiddenAtMs.set(0L)
                } else {
                    // compareAndSet keeps the first hidden timestamp, so repeated hidden messages
                    // do not move it forward. The background age is measured from the earliest
                    // hide since the display was last visible.
                    displayHiddenAtMs.compareAndSet(0L, SystemClock.elapsedRealtime())
                }
            }
            .launchIn(scope)
    }

    /**
     * Stops the task-removal detection service.
     */
    fun stop() {
        AdTaskRemovalDetectionService.stop(context)
    }

    /**
     * Handles a display that was destroyed from outside the SDK.
     *
     * @return true if the display was re-opened and confirmed [DisplayMessage.DisplayReady]
     *   within the timeout, or if another incident is already being handled; false if the
     *   recovery was declined, failed or timed out.
     */
    suspend fun handleExternalDestroy(
        sdkAlreadyDestroyed: Boolean,
    ): Boolean {
        // Only the caller that flips false to true runs recovery. Concurrent or later callers get
        // true without doing anything until the running incident finishes and clears the flag.
        if (!incidentInProgress.compareAndSet(false, true)) {
            // Another incident is already being handled.
            return true
        }
        return try {
            sendDiagnosticEvent(
                "native_show_display_external_destroy",
                adObject = adObject,
            )
            // This is called before the sdkAlreadyDestroyed check, so it runs on every incident
            // that gets past the guard.
            val taskWasRemoved = AdTaskRemovalDetectionService.consumeTaskRemoved()
            // Recovery completes only after both signals below are true:
            // 1. a host activity has been observed in the foreground, and
            // 2. this opportunityId's newly created display reports it is ready.
            // No other display event counts as success.
            !sdkAlreadyDestroyed && attemptDisplayRecovery(
                taskRemoved = taskWasRemoved,
            )
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the caller's cancellation propagates instead of being
            // reported as a declined recovery.
            throw cancelled
        } catch (_: Throwable) {
            // Other errors return false directly, without a recovery_failure event.
            false
        } finally {
            // Every finished incident, recovered or not, allows later incidents to be handled.
            incidentInProgress.set(false)
        }
    }

    /**
     * Attempts to re-open the fullscreen display. Returns true if the re-opened display
     * confirmed [DisplayMessage.DisplayReady] within [RECOVERY_TIMEOUT_MS]; a start that
     * fails is retried once with the default intent flags when the configured flags differ.
     */
    private suspend fun attemptDisplayRecovery(taskRemoved: Boolean): Boolean {
        sendDiagnosticEvent("native_show_display_recovery_attempt", adObject = adObject)
        // WebView-less ads are not recoverable.
        if (adObject?.webViewLessLoadingRequiredData !== null) {
            return fail("webview_less_unsupported")
        }
        if (taskRemoved) {
            return fail("task_removed")
        }
        // Background age (0 = visible).
        val hiddenAtMs = displayHiddenAtMs.get()
        // Uses elapsedRealtime on both sides, so wall-clock changes do not affect the age. For
        // example, hidden at 100000 and now 131000 gives 31000, which is over the 30000 default
        // and fails.
        if (hiddenAtMs != 0L &&
            SystemClock.elapsedRealtime() - hiddenAtMs > maxBackgroundAgeMs()
        ) {
            return fail("background_age_exceeded")
        }

        // Wait for a host activity (not the display itself) to take focus before
        // re-opening the display over it.
        val foregroundActivity = withTimeoutOrNull(RECOVERY_TIMEOUT_MS) {
            focusRepository.focusState.mapNotNull { state ->
                (state as? FocusState.Focused)?.activity?.get()?.takeIf {
                    // The display's own activity can hold focus too. Skipping it means only a host
                    // activity satisfies the wait.
                    it !is FullScreenWebViewDisplay
                }
            }.first()
        } ?: return fail("foreground_timeout")
        // The foreground activity must be the ad's own host activity, when it is known.
        val hostActivity = adObject?.activity?.get()
        // This is an identity comparison. When the ad's activity reference is null or cleared, any
        // foreground host activity is accepted.
        if (hostActivity != null && hostActivity !== foregroundActivity) {
            return fail("host_mismatch")
        }
        // Subscribe to display messages before launching so the readiness message
        // cannot be missed.
        val prepared = withTimeoutOrNull(RECOVERY_TIMEOUT_MS) {
            // A single timeout covers both the launch and the readiness wait. With the foreground
            // wait, an attempt can take up to about 10000 ms.
            coroutineScope {
                val listenerAdded = CompletableDeferred<Unit>()
                val deferredDisplay = async {
                    displayReady(listenerAdded = listenerAdded)
                }
                // onStart runs when collection begins, so the launch happens only after the
                // listener is subscribed.
                listenerAdded.await()
                val launched = launchDisplay(foregroundActivity)
                if (launched.isFailure) {
                    // Without cancelling, coroutineScope would wait for a DisplayReady that will
                    // not come. The null result is then reported as confirm_timeout.
                    deferredDisplay.cancel()
                    return@coroutineScope null
                }
                deferredDisplay.await()
            }
        } != null

        return if (prepared) {
            sendDiagnosticEvent("native_show_display_recovery_success", adObject = adObject)
            true
        } else {
            fail("confirm_timeout")
        }
    }

    private suspend fun displayReady(
        listenerAdded: CompletableDeferred<Unit>,
    ): DisplayMessage = AndroidFullscreenWebViewAdPlayer.displayMessages
        .onStart { listenerAdded.complete(Unit) }
        .first { message -> message is DisplayMessage.DisplayReady && message.opportunityId == opportunityId }

    /**
     * Reports a failed recovery attempt with its reason and returns false.
     */
    private fun fail(reason: String): Boolean {
        sendDiagnosticEvent(
            "native_show_display_recovery_failure",
            metadata = mapOf("reason" to reason),
            adObject = adObject,
        )
        return false
    }

    private fun getIntent(providedContext: Context, intentFlags: Int): Intent {
        val safeIntent = Intent(providedContext, FullScreenWebViewDisplay::class.java)
        safeIntent.putExtra("opportunityId", opportunityId)
        showOptions.unityAdsShowOptions?.let { options ->
            safeIntent.putExtra("showOptions", JSONObject(options).toString())
        }
        safeIntent.addFlags(intentFlags)

        // This is the orientation value current at launch time, read from the repository's state.
        val orientation = orientationRepository.resumedActivityOrientation.value
        safeIntent.putExtra("orientation", orientation)
        // Marks the launch as a recovery re-attach.
        safeIntent.putExtra(EXTRA_RECOVERY_REATTACH, true)

        return safeIntent
    }
    private fun launchDisplay(startContext: Context): Result<Unit> {
        // A configured value of 0 means "not set" and falls back to 268500992.
        val overwriteIntentsFlagActivity = sessionRepository.getNativeConfiguration()
            .overwriteIntentFlagActivity
            .takeIf { it != 0 } ?: 268500992

        val primaryFlags = overwriteIntentsFlagActivity

        var result = runCatching {
            startActivityWithBrandSafety(startContext, getIntent(startContext, primaryFlags))
        }

        // The retry runs only when the first attempt used non-default flags, so the default flags
        // are never tried twice.
        if (result.isFailure && primaryFlags != 268500992) {
            result = runCatching {
                startActivityWithBrandSafety(startContext, getIntent(startContext, 268500992))
            }
        }

        return result
    }

    /**
     * A feature-flag value of 0 selects DEFAULT_MAX_BACKGROUND_AGE_MS (30000 ms).
     */
    private fun maxBackgroundAgeMs(): Long =
        sessionRepository.getFeatureFlags()
            .recoverFullscreenDisplayMaxBackgroundAgeMs
            .takeIf { it != 0 }?.toLong()
            ?: DEFAULT_MAX_BACKGROUND_AGE_MS

    companion object {
        /**
         * Intent extra set when the display is re-opened by recovery.
         */
        const val EXTRA_RECOVERY_REATTACH = "isRecoveryReattach"

        /**
         * Default background-age limit used when the feature flag is 0.
         */
        const val DEFAULT_MAX_BACKGROUND_AGE_MS = 30_000L

        /**
         * Timeout for each wait step of a recovery attempt.
         */
        private const val RECOVERY_TIMEOUT_MS = 5_000L

        /** Starts the activity. */
        @JvmStatic
        fun startActivityWithBrandSafety(context: Context, intent: Intent?) {
            // A null intent is never started.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
