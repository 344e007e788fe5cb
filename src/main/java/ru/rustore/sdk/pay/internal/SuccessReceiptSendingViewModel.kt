package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject

/** What the receipt-sent screen shows: where the receipt went, and whether the store logo is hidden. */
internal data class SuccessReceiptSendingState(val email: String, val isLogoHidden: Boolean)

/** The receipt-sent screen: its state and the sheet's navigator, which closes the sheet. */
internal class SuccessReceiptSendingViewModel(email: String) : ViewModel() {
    private val container = PayServiceContainer.instance!!

    val router: PayNavigator = container.navigator

    /** The logo is hidden as the purchase's branding says. */
    val state: Subject<SuccessReceiptSendingState> = MutableStateSubject(
        SuccessReceiptSendingState(email, container.productPurchaseRepository.cachedDataSource.productPurchase?.branding?.value ?: false)
    ).asSubject()
}

internal class SuccessReceiptSendingViewModelFactory(private val email: String) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SuccessReceiptSendingViewModel(email) as T
}
