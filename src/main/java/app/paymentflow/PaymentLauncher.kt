/*
 * Gets the fragment's activity as a GlobalPaymentLauncher, throwing IllegalStateException when the
 * activity does not implement it.
 */
package app.paymentflow

import com.yandex.pay.inapps.presentation.main.GlobalPaymentLauncher
import mvi.ui.MviFragment

internal fun MviFragment<*, *>.requireGlobalPaymentLauncher(): GlobalPaymentLauncher {
    return requireActivity() as? GlobalPaymentLauncher
        ?: error("Global payment launcher not found")
}
