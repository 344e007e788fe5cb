package app.contact

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Bridge for passing the billing email.
 */
data class BillingEmailBridge(
    val billingEmailFlow: MutableSharedFlow<String?> = MutableSharedFlow(replay = 1),
)
