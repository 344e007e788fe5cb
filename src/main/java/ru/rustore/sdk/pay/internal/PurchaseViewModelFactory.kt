package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.pay.model.PurchaseId

internal class PurchaseViewModelFactory(
    val bindingId: String,
    val purchaseId: PurchaseId
) : ViewModelProvider.Factory {

    /**
     * Ignores modelClass and always builds ProductPurchaseWithSbpViewModel, so the cast holds only
     * when that type is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ProductPurchaseWithSbpViewModel(bindingId, purchaseId) as T
    }
}
