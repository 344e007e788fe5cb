// Stand-in for the analytics SDK (event and RUM reporting service) behind the SDK's reporters:
// no such library is served here, so events go to the Android log and are kept in memory.
package metrica

import android.util.Log
import app.text.MetricaEvent
import com.yandex.pay.inapps.core.analytics.api.MetricaReporter
import com.yandex.pay.inapps.core.analytics.api.MetricaUidProvider
import com.yandex.pay.inapps.core.analytics.api.RumReporter
import errors.LabeledItem

internal class LogMetricaReporter : MetricaReporter, MetricaUidProvider {

    @Volatile
    var uid: String? = null
        private set

    val reported: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    override fun setUid(uid: String) {
        this.uid = uid
    }

    override fun reportEvent(event: MetricaEvent, baseParams: Map<String, Any?>) {
        log("event ${event.javaClass.simpleName} $baseParams")
    }

    override fun reportError(error: LabeledItem, baseParams: Map<String, Any?>) {
        log("error $error $baseParams")
    }

    fun log(line: String) {
        reported += line
        Log.d("analytics", "uid=$uid $line")
    }
}

/** The RUM side of the same stand-in: its events go to the same log. */
internal class LogRumReporter(private val sink: LogMetricaReporter) : RumReporter {

    override fun setUid(uid: String) = sink.setUid(uid)

    override suspend fun reportEvent(event: MetricaEvent, baseParams: Map<String, Any?>) {
        sink.log("rum ${event.javaClass.simpleName} $baseParams")
    }
}
