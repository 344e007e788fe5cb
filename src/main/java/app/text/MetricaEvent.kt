package app.text

/**
 * An analytics event: its name and its string parameters.
 */
abstract class MetricaEvent {
    abstract val name: String

    open val additionalParams: Map<String, String> = emptyMap()
}
