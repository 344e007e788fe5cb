/*
 * Subclasses supply reportEvent and reportError; the internal helpers wrap a throwable, a message,
 * or details with an optional throwable into the matching LabeledItem and pass it to reportError.
 */
package app.factory.viewmodel

import app.text.MetricaEvent
import errors.LabeledItem

abstract class MetricaReporter2 {

    abstract fun reportEvent(event: MetricaEvent)

    abstract fun reportError(error: LabeledItem)

    internal fun reportException(throwable: Throwable, details: String? = null, extra: Any? = null) =
        reportError(LabeledItem.ThrowableErrorEvent(throwable = throwable, trace = details, extra = extra))

    internal fun reportMessage(details: String) =
        reportError(LabeledItem.MessageErrorEvent(message = details))

    internal fun reportExceptionWithDetails(details: String, throwable: Throwable?, extra: Any?) =
        reportError(LabeledItem.DetailedErrorEvent(throwable = throwable, message = details, extra = extra))

    /**
     * Null values are skipped, so the key is not added.
     */
    fun MutableMap<String, String>.putIfNotNull(key: String, value: String?) {
        value?.let { put(key, it) }
    }
}
