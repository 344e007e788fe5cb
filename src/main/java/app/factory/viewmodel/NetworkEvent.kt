package app.factory.viewmodel

import app.text.MetricaEvent

/**
 * Event sent for a request; the caller supplies its name and parameters.
 */
class NetworkEvent(
    override val name: String,
    override val additionalParams: Map<String, String> = emptyMap(),
    private val description: String = "Отправлен запрос",
) : MetricaEvent()
