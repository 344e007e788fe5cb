/*
 * Defines a closed set of analytics events for the bank selection screen, each with a fixed event
 * name and optional string attributes that the MetricaEvent base reads through name and
 * additionalParams.
 */
package app.analytics.events

import app.text.MetricaEvent

internal sealed class AnalyticsEvent(
    val eventName: String,
    val attributes: Map<String, String> = emptyMap(),
    private val description: String,
) : MetricaEvent() {
    override val name: String get() = eventName
    override val additionalParams: Map<String, String> get() = attributes

    object BankSelectionScreenShown : AnalyticsEvent(
        eventName = "bank_selection_show_screen",
        description = "Пользователь увидел экран выбора банков",
    )

    object BankSelected : AnalyticsEvent(
        eventName = "bank_selection_bank_selected",
        description = "Пользователь выбрал банк",
    )

    /**
     * The flag is stored as its string form, so the attribute is "true" or "false".
     */
    data class BankLaunched(val launched: Boolean) : AnalyticsEvent(
        eventName = "bank_selection_bank_launched",
        attributes = mapOf("is_launched" to launched.toString()),
        description = "Запуск выбранного банка"
    )
}
