package metrics

import analytics.PaymentSignal
import android.content.res.Configuration
import app.factory.viewmodel.MetricaReporter2
import com.yandex.pay.inapps.base.core.contracts.IPerfomanceLogger
import env.MonotonicClock
import javax.inject.Inject

/**
 * Measures how long the payment screen stays in portrait and in landscape: [onStart] starts the
 * measurement, [onConfigurationChanged] switches the orientation being timed, [onStop] reports
 * both times.
 */
internal class OrientationTimesLogger @Inject constructor(
    private val metrica: MetricaReporter2,
) : IPerfomanceLogger {
    private var landscape = false
    private var since = MonotonicClock.now()
    private var portraitTime = 0L
    private var landscapeTime = 0L

    override fun onStart() {
        portraitTime = 0L
        landscapeTime = 0L
        since = MonotonicClock.now()
    }

    override fun onConfigurationChanged(config: Configuration) {
        addElapsed()
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onStop() {
        addElapsed()
        metrica.reportEvent(PaymentSignal.OrientationTimes(portraitTime, landscapeTime))
    }

    private fun addElapsed() {
        val elapsed = since.elapsedNow().inWholeMilliseconds
        if (landscape) landscapeTime += elapsed else portraitTime += elapsed
        since = MonotonicClock.now()
    }
}
