/*
 * Renders the cart screen from CartUiState. A loading state fills the list with placeholder rows.
 * A content state shows the title, the order rows, the total and an optional split discount panel.
 * The view model is created lazily on first access: the cart subcomponent is resolved from the
 * activity's root component, and its factory is wrapped in a saved-state factory. onViewCreated
 * attaches the adapter and the button listeners, and renderState later feeds that adapter.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.cart2.CartAdapter
import com.yandex.pay.inapps.base.presentation.features.cart.impl.presentation.adapter.CartItemAdapterContract
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.binding.BackButtonScreenBinding
import app.di.RootComponent
import mainButton.MainButtonViewState
import mvi.ui.MviFragment
import res.LayoutIds
import app.resourceids.StringIds
import strings.CoreStrings
import java.util.Currency
import ui.utils.getLocale
import ui.utils.setAnnotatedText
import util.replaceCharAt
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class CartFragment : MviFragment<CartUiState, Nothing>(LayoutIds.ypay_fragment_cart) {

    /**
     * Runs once, on first access. The subcomponent's value is read at once, so it is built right
     * here. Its factory then goes to ViewModelSavedStateFactory together with the fragment
     * arguments and the current back stack entry's arguments, which may be null.
     */
    override val viewModel: CartViewModel by viewModels {
        val component = lazyComponent {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as RootComponent)
                .cartComponentFactory
                .create()
        }.value
        val factory: IViewModelFactory<*> = component.viewModelFactory()
        ViewModelSavedStateFactory(this, arguments, findNavController().currentBackStackEntry?.arguments) { savedStateHandle ->
            // The factory either ignores the saved state or needs it to build the view model
            when (factory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    private val binding by viewBinding(BackButtonScreenBinding::bind)

    /**
     * The adapter is held by the fragment, not by the view, so the same instance is reattached to
     * each newly created list.
     */
    private val adapter by lazy { CartAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            list.adapter = adapter
            payButton.setStatus(MainButtonViewState.ButtonState.ENABLED)
            payButton.setOnClickListener { viewModel.goBack() }
            backButton.setOnClickListener { viewModel.goBack() }
        }
    }

    override fun renderState(state: CartUiState) {
        super.renderState(state)
        // The when covers every case of the sealed state. The shimmer branch leaves the title and
        // footer untouched, so they keep what was last shown or the layout default.
        when (state) {
            is CartUiState.Content -> {
                showTitle()
                bindContent(state)
                adapter.submitItems(orderItems(state))
            }
            is CartUiState.ShimmerContent -> {
                adapter.submitItems(shimmerItems(state))
            }
        }
    }

    private fun showTitle() {
        binding.titleText.text = getString(CoreStrings.cart_title_text)
        binding.titleText.isVisible = true
    }

    private fun bindContent(state: CartUiState.Content) = binding.footerBlock.run {
        noteLabel.text = getString(CoreStrings.cart_note_text)
        // Inside this block, this is the discount amount, so the unqualified formatForCurrency
        // call below formats the discount, not the total.
        with(state.splitDiscountSum) {
            if (this != null) {
                divider.isVisible = true
                infoPanel.isVisible = true
                footerLabel.text = getString(CoreStrings.cart_footer_text)
                // The discount is formatted with the device locale and the state's currency, and
                // then replaceCharAt is applied to the result with the minus sign U+2212 and index
                // 0.
                secondaryValue.text = formatForCurrency(
                    locale = requireContext().getLocale(),
                    currency = Currency.getInstance(state.currencyCode.toString())
                ).replaceCharAt('\u2212', 0)
                // Without LinkMovementMethod, the annotated link span would not receive taps. The
                // details block's title line carries the promotion terms.
                titleLabel.movementMethod = LinkMovementMethod.getInstance()
                titleLabel.setAnnotatedText(
                    annotationText = getText(CoreStrings.cart_promotion_annotation),
                    linkColor = StringIds.pinHint
                ) { annotation -> viewModel.openTermsLink(annotation.value) }
            } else {
                // Only the divider and the panel are hidden here. The labels set in the other
                // branch keep their old text while they are invisible.
                divider.isVisible = false
                infoPanel.isVisible = false
            }
        }
        // Currency.getInstance throws IllegalArgumentException when the code's string form is not
        // a valid ISO 4217 code, so an unexpected currency code makes rendering fail.
        primaryValue.text = state.totalAmount.formatForCurrency(
            locale = requireContext().getLocale(),
            currency = Currency.getInstance(state.currencyCode.toString())
        )
        // Only the Content path makes the scroll view visible; ShimmerContent never changes it.
        binding.scrollView.isVisible = true
    }

    private fun orderItems(state: CartUiState.Content) = buildList<CartItemAdapterContract> {
        // Builds one Item row per cart item, in orderList order.
        addAll(state.orderList.map { CartItemAdapterContract.Item(cartItem = it) })
    }

    private fun shimmerItems(state: CartUiState.ShimmerContent) = buildList<CartItemAdapterContract> {
        // For itemCount 3 this gives three Placeholder rows. A count of 0 gives an empty list, and
        // a negative count makes List throw.
        addAll(List(state.itemCount) { CartItemAdapterContract.Placeholder })
    }

    companion object
}
