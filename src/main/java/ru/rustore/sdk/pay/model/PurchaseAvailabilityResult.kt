/*
 * Reports purchasing as available, or as unavailable with its cause.
 */
package ru.rustore.sdk.pay.model

public sealed interface PurchaseAvailabilityResult {
    public data object Available : PurchaseAvailabilityResult
    public data class Unavailable(val cause: Throwable) : PurchaseAvailabilityResult
}
