/*
 * Lists the pay sheet's possible states as a sealed interface, so a when over it can be
 * exhaustive. Validation errors, payment errors and the save-card toggle carry data; every other
 * state is a singleton object.
 */
package ru.rustore.sdk.pay.internal

internal sealed interface PaySheetState {
    object Idle : PaySheetState

    object Loading : PaySheetState

    data class ValidationError(val cause: ValidationCause) : PaySheetState

    data class PaymentError(val code: String, val description: String) : PaySheetState

    data class SaveCardState(val enabled: Boolean) : PaySheetState

    object Processing : PaySheetState

    object Success : PaySheetState

    object Completed : PaySheetState

    object Closed : PaySheetState

    object Dismissed : PaySheetState
}
