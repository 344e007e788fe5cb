/*
 * Sends each request's result to the reporter: a success becomes an event named after the endpoint
 * with timing parameters, and a failure becomes a network error event. A Result holds one outcome,
 * so only one branch runs per call.
 */
package app.factory.viewmodel

import app.network.request.BaseRequest
import com.yandex.pay.inapps.core.network.exceptions.NetworkCodeHolder
import com.yandex.pay.inapps.core.network.exceptions.NetworkCommonHolder
import com.yandex.pay.inapps.core.network.exceptions.NetworkRequestIdHolder
import com.yandex.pay.inapps.core.network.logger.RequestsLogger
import errors.LabeledItem
import kotlin.time.Duration

internal class MetricaRequestsLogger(
    private val metrica: MetricaReporter2,
) : RequestsLogger {

    override fun logRequest(request: BaseRequest, result: Result<*>, duration: Duration) {
        result.onSuccess { reportNetworkEvent(request, duration) }
        result.onFailure { reportNetworkError(request, duration, it) }
    }

    private fun reportNetworkEvent(
        request: BaseRequest,
        duration: Duration
    ) = metrica.reportEvent(
        NetworkEvent(
            name = "network_${request.endpoint}",
            buildEventParams(request, duration),
        ),
    )

    private fun reportNetworkError(
        request: BaseRequest,
        duration: Duration,
        exception: Throwable,
    ) = metrica.reportError(
        LabeledItem.NetworkErrorEvent(
            endpoint = request.endpoint,
            time = duration,
            code = (exception as? NetworkCodeHolder)?.code,
            details = (exception as? NetworkCommonHolder)?.details,
            requestId = (exception as? NetworkRequestIdHolder)?.requestId,
            throwable = exception,
        ),
    )

    private fun buildEventParams(
        request: BaseRequest,
        duration: Duration
    ): Map<String, String> {
        // Taken when the result is reported, not when the request starts; time_span holds the
        // measured duration, so 250 ms gives "250".
        val timestamp: Long = System.currentTimeMillis()
        val params = mutableMapOf(
            "event_name" to request.endpoint,
            "timestamp" to timestamp.toString(),
            "time_span" to duration.inWholeMilliseconds.toString(),
        )
        return params
    }

    private companion object
}
