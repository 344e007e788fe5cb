/*
 * Drives the cart screen, which starts as a shimmer placeholder and, once collectIntents runs, is
 * replaced by content built from the CartArgs stored in the SavedStateHandle. The placeholder row
 * count, the split-payment flag and the cart arguments are all read from that same handle under
 * the companion-object keys. Before the content is emitted, its total is adjusted for a split
 * discount and its items are sorted. Screen show and close are reported to metrica. A matching
 * terms-link annotation navigates to the ExternalLinkFeature route taken from the injected
 * destinations map.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation

import analytics.CartScreenEvent
import androidx.lifecycle.SavedStateHandle
import app.cart.toCartUiState
import com.yandex.pay.inapps.base.presentation.features.cart.api.models.CartArgs
import com.yandex.pay.inapps.base.presentation.navigation.api.ExternalLinkFeature
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.finances.FinancialAmount
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import app.legal.LegalLink
import app.factory.viewmodel.MetricaReporter2
import mvi.ui.RouterViewModel
import store.collectIntents
import store.emitState

/**
 * The placeholder shows 5 shimmer rows when the handle has no PRELOAD_ITEMS_COUNT entry.
 */
internal class CartViewModel @AssistedInject constructor(
    router: FullscreenRouter,
    storeConfig: StoreConfig,
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val metrica: MetricaReporter2,
    private val destinations: Map<Class<*>, @JvmSuppressWildcards Any>,
) : RouterViewModel<CartUiState, Nothing>(
    initialState = CartUiState.ShimmerContent(
        itemCount = savedStateHandle[PRELOAD_ITEMS_COUNT] ?: 5
    ),
    storeConfig = storeConfig,
    router = router,
) {

    init {
        // The show event is reported before the preload is launched, so it is sent even when the
        // cart arguments turn out to be missing.
        metrica.reportEvent(CartScreenEvent.CartShowScreen)
        launchPreload()
    }

    private fun launchPreload() {
        collectIntents {
            val content =
                savedStateHandle.get<CartArgs>(CART_DESTINATION_ARGS)
                    ?.toCartUiState()

            // If the arguments are absent or map to null, no state is emitted and the screen stays
            // on the shimmer; only a message is reported.
            if (content != null) {
                emitState {
                    // sortedBy is stable, so items with equal sortIndex keep the order they had in
                    // CartArgs.
                    content.copy(
                        totalAmount = computeAmount(content),
                        orderList = content.orderList.sortedBy { item -> item.sortIndex },
                    )
                }
            } else {
                metrica.reportMessage(
                    details = "NullCartDestinationArguments",
                )
            }
        }
    }

    /**
     * Subtracts splitDiscountSum only when the split flag is set and a discount exists. For
     * example, a total of 1000 with a discount of 100 gives 900 when split is on. It gives 1000
     * when split is off or the discount is null.
     */
    private fun computeAmount(content: CartUiState.Content): FinancialAmount {
        // A missing flag counts as false, so the discount is skipped.
        val isSplitPayment: Boolean = savedStateHandle[IS_SPLIT_PAYMENT] ?: false
        return content.splitDiscountSum
            ?.takeIf { isSplitPayment }
            ?.let { content.totalAmount.subtract(it) }
            ?: content.totalAmount
    }

    override fun goBack() {
        // The close event is reported before the base class navigates back.
        metrica.reportEvent(CartScreenEvent.CartCloseScreen)
        super.goBack()
    }

    fun openTermsLink(annotation: String) {
        val url = LegalLink.SPLIT_DISCOUNT_TERMS_OF_PROMOTION
        // Any annotation other than the split-discount terms key is ignored.
        if (annotation == url.key) {
            // The destinations map must hold an ExternalLinkFeature entry, or this cast throws.
            router.newRootChain(
                (destinations[ExternalLinkFeature::class.java] as ExternalLinkFeature)
                    .externalLinkRoute(url.url)
            )
        }
    }

    /**
     * Dagger generates this factory so the SavedStateHandle can be supplied at creation time.
     */
    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<CartViewModel>

    companion object {
        private const val PRELOAD_ITEMS_COUNT = "preload_items_count"

        private const val IS_SPLIT_PAYMENT = "is_split_payment"

        private const val CART_DESTINATION_ARGS = "CartArgumentsDude"
    }
}
