package errors

import kotlin.time.Duration

/**
 * An error report for analytics: label names the kind of error, value describes this one, and
 * throwable is the failure behind it when there is one.
 */
sealed class LabeledItem(val label: String) {
    abstract val value: String
    abstract val throwable: Throwable?

    /**
     * A failed network call: its endpoint label, how long it took and what the failure carried.
     */
    class NetworkErrorEvent(
        val endpoint: String,
        val time: Duration,
        val code: Int?,
        val details: String?,
        val requestId: String?,
        override val throwable: Throwable,
    ) : LabeledItem("NetworkError") {
        override val value: String
            get() = "endpoint=$endpoint, time=${time.inWholeMilliseconds}ms, code=$code, " +
                "requestId=$requestId, details=$details"
    }

    class ThrowableErrorEvent(
        override val throwable: Throwable,
        val trace: String? = null,
        val extra: Any? = null,
    ) : LabeledItem("Exception") {
        override val value: String
            get() = listOfNotNull(throwable.toString(), trace, extra?.toString()).joinToString("; ")
    }

    class MessageErrorEvent(val message: String) : LabeledItem("Message") {
        override val value: String get() = message
        override val throwable: Throwable? get() = null
    }

    class DetailedErrorEvent(
        override val throwable: Throwable?,
        val message: String,
        val extra: Any? = null,
    ) : LabeledItem(message) {
        override val value: String
            get() = listOfNotNull(throwable?.toString(), extra?.toString()).joinToString("; ")
    }
}
