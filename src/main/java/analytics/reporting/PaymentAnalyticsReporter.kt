/*
 * Sends analytics events and errors to the metrica reporter and adds merchant, host-app, session
 * and form parameters to each one. Events that are Signals are also sent to the RUM reporter on
 * the IO coroutine scope, with a separate parameter set that includes an is_internal flag.
 * Merchant and host-app parameters are built once, at construction. The session id and form id are
 * read on every call, so each report carries the form id current at that moment.
 */
package analytics.reporting

import android.content.Context
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.core.analytics.api.MetricaReporter
import com.yandex.pay.inapps.core.analytics.api.RumReporter
import com.yandex.pay.inapps.core.analytics.api.Signal
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import env.MonotonicClock
import form.FormIdHolder
import kotlinx.coroutines.launch
import errors.LabeledItem
import pay.metadata.PayRequestParams
import app.text.MetricaEvent
import app.factory.viewmodel.MetricaReporter2
import util.isInternal
import values.SessionId

internal class PaymentAnalyticsReporter(
    merchantData: MerchantData,
    private val context: Context,
    private val metricaReporter: MetricaReporter,
    private val sessionId: SessionId,
    private val formIdHolder: FormIdHolder,
    private val rumReporter: RumReporter,
    private val scopes: CoroutineScopes,
) : MetricaReporter2() {
    /**
     * Built once from the host package name and reused for every event and error.
     */
    private val appParams = PayRequestParams.buildHostParams(context.applicationInfo.packageName)
    private val merchantParams = PayRequestParams.buildMerchantParams(merchantData)

    companion object

    private fun reportSignal(event: MetricaEvent) {
        val additionalParams = buildMap<String, String> {
            putAll(merchantParams)
            this["is_internal"] = isInternal().toString()
            this["session_id"] = sessionId.value
            this["host_app"] = context.applicationInfo.packageName
        }
        // RUM reporting runs asynchronously on the IO scope, so reportSignal returns before the
        // event is delivered.
        scopes.ioScope.launch {
            rumReporter.reportEvent(event, additionalParams)
        }
    }

    override fun reportEvent(event: MetricaEvent) {
        val additionalParams = buildMap<String, String> {
            putAll(merchantParams)
            putAll(appParams)
            this["session_id"] = sessionId.value
            // Only events get a monotonic timestamp; reportError leaves it out.
            this["time"] = MonotonicClock.instance.timestamp().toString()

            putIfNotNull("bolt_type", "payment")

            // Read at call time, so a form id that changes between reports is picked up.
            val currentTrackId = formIdHolder.formId
            putIfNotNull("form_id", currentTrackId)
        }

        metricaReporter.reportEvent(event, additionalParams)

        // A Signal event goes to both reporters, with metrica called first and synchronously.
        if (event is Signal) {
            reportSignal(event)
        }
    }

    override fun reportError(
        rtmError: LabeledItem,
    ) {
        val additionalParams = buildMap<String, String> {
            putAll(merchantParams)
            putAll(appParams)
            this["session_id"] = sessionId.value

            putIfNotNull("bolt_type", "payment")

            val currentTrackId = formIdHolder.formId
            putIfNotNull("form_id", currentTrackId)
        }

        metricaReporter.reportError(rtmError, additionalParams)
    }
}
