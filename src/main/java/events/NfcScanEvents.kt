/*
 * Each object is a singleton event with only a fixed name, so reporting one twice sends identical
 * events; the data class is the only event that carries a parameter.
 */
package events

import app.text.MetricaEvent

// The NFC scan screen's analytics events (NfcScannerViewModel).

internal object ScreenOpenedEvent : MetricaEvent() {
    override val name = "nfc_scan_screen_opened"
}

internal object BackPressedEvent : MetricaEvent() {
    override val name = "nfc_scan_back_pressed"
}

internal object CancelPressedEvent : MetricaEvent() {
    override val name = "nfc_scan_cancel_pressed"
}

internal object HelpPressedEvent : MetricaEvent() {
    override val name = "nfc_scan_settings_pressed"
}

internal object SuccessClosedEvent : MetricaEvent() {
    override val name = "nfc_scan_success_closed"
}

internal object LearnMoreEvent : MetricaEvent() {
    override val name = "nfc_scan_waiting_for_card"
}

internal object PermissionRequestedEvent : MetricaEvent() {
    override val name = "nfc_scan_nfc_turned_on"
}

/**
 * As a data class, two instances with the same flag are equal.
 */
internal data class NfcStateChangedEvent(val isNfcEnabled: Boolean) : MetricaEvent() {
    override val name = "nfc_scan_nfc_state"
    /**
     * The flag is sent as the string true or false under the key enabled.
     */
    override val additionalParams = mapOf("enabled" to isNfcEnabled.toString())
}
