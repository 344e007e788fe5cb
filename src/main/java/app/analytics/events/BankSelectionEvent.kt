package app.analytics.events

import app.text.MetricaEvent

/**
 * The bank selection screen's events: a bank chosen, whether its app opened, and a retry of the
 * bank list.
 */
internal sealed class BankSelectionEvent(override val name: String) : MetricaEvent() {
    object SelectBank : BankSelectionEvent("bank_selection_select_bank")

    data class SelectResult(val isLaunched: Boolean) : BankSelectionEvent("bank_selection_select_result") {
        override val additionalParams: Map<String, String> = mapOf("launched" to isLaunched.toString())
    }

    object RetryClick : BankSelectionEvent("bank_selection_retry_click")
}
