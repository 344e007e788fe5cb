/*
 * Posts one fixed analytics event when invoked. The purchase id is read from the view model at
 * call time, not at construction.
 */
package ru.rustore.sdk.pay.internal

private class PostAnalyticsEventAction(
    private val viewModel: PurchaseViewModel,
    private val eventName: String,
    private val eventParams: Map<String, String>,
) : () -> Unit {

    override fun invoke() {
        viewModel.analytics.postAnalyticsEvent(viewModel.purchaseId, eventName, eventParams)
    }
}
