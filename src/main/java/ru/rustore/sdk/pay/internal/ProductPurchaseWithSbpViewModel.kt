package ru.rustore.sdk.pay.internal

import androidx.lifecycle.ViewModel
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.doOnSuccess
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import ru.rustore.sdk.reactive.subject.Subject
import ru.rustore.sdk.reactive.subject.asSubject
import java.io.Serializable

/** A saved fast-payment bank binding, as the bank-binding purchase screen is handed it. */
@JvmInline
internal value class BindingId(val value: String) : Serializable

/** A product or a subscription as the purchase's branding shows it. */
internal sealed class PurchaseBrandingDto(val icon: Url, val title: Description) {
    class Product(icon: Url, title: Description) : PurchaseBrandingDto(icon, title)
    class Subscription(icon: Url, title: Description) : PurchaseBrandingDto(icon, title)
}

/** What the bank-binding purchase screen shows of the purchase. */
internal sealed interface NameLists {
    object Loading : NameLists

    /** The app itself is bought: its icon and title. */
    class Purchase(val content: Content) : NameLists {
        class Content(val purchaseInfo: Info)
        class Info(val imageUrl: Url, val title: Description)
    }

    /** A product or a subscription, the signed-in user (null: none) and whether the store logo is hidden. */
    class Branded(val content: Content, val user: User?, val hideLogo: Boolean) : NameLists {
        class Content(val purchaseItem: PurchaseBrandingDto)
    }
}

/**
 * The bank-binding purchase screen: shows what is bought, as the purchase's branding says (with the
 * signed-in user for a product or subscription), then pays for it with the saved bank binding. The
 * purchase as the server then has it is the outcome (paid, or failed); a failing payment ends it failed.
 */
internal class ProductPurchaseWithSbpViewModel(bindingId: String, purchaseId: PurchaseId) : ViewModel() {
    private val container = PayServiceContainer.instance!!
    private val stateSubject = MutableStateSubject<NameLists>(NameLists.Loading)
    val state: Subject<NameLists> = stateSubject.asSubject()
    private val payment: Disposable

    init {
        val branding = container.productPurchaseRepository.cachedDataSource.productPurchase!!.branding
        val icon = Url(branding.icon)
        val title = Description(branding.title)
        val shown: Single<NameLists> = when (branding.type) {
            "APPLICATION" -> Single.just(NameLists.Purchase(NameLists.Purchase.Content(NameLists.Purchase.Info(icon, title))))
            else -> container.userProfileLoadAction().map { user ->
                val item = if (branding.type == "SUBSCRIPTION") PurchaseBrandingDto.Subscription(icon, title)
                else PurchaseBrandingDto.Product(icon, title)
                NameLists.Branded(NameLists.Branded.Content(item), user, branding.value)
            }
        }
        payment = shown.observeOn(Dispatchers.main)
            .doOnSuccess(stateSubject::emit)
            .flatMap { container.paymentRepository.payWithSbpBinding(purchaseId, bindingId) }
            .flatMap { container.purchaseOutcome(purchaseId, InvoiceId(it.invoiceId)) }
            .subscribe(
                onSuccess = container.navigator::showResult,
                onError = { error ->
                    container.logger.caughtException(error)
                    container.navigator.showResult(
                        PurchaseResult.Outcome.Failed(null, purchaseId, null, null, null, null, null, null, error)
                    )
                },
            )
    }

    override fun onCleared() {
        payment.dispose()
    }
}
