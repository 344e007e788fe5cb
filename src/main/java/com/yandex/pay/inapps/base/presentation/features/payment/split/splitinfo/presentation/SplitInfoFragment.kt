/*
 * Shows the split info screen through an MVI view model. The view model is built from a
 * SplitInfoComponent that is created lazily on the splitInfoNavGraph back stack entry. It is then
 * wrapped in a saved-state factory that feeds it the fragment and back stack arguments. Rendering
 * turns state.isUpgraded into one of two texts, and the pay button and subtitle label send their
 * clicks to goBack and openSplitSite.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.presentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.base.R
import app.binding.OrderSummaryBinding
import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.SplitInfoSideEffect
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import app.di.RootComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import mvi.ui.MviFragment
import state.ViewState
import strings.StringRes
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class SplitInfoFragment :
    MviFragment<ViewState, SplitInfoSideEffect>(R.layout.ypay_fragment_split_info) {

    private val bindingDelegate = viewBinding(OrderSummaryBinding::bind)
    /**
     * Each read goes through bindingDelegate, so this class never holds its own copy of the
     * binding.
     */
    private val binding: OrderSummaryBinding get() = bindingDelegate.getValue(this, ::binding)

    // The component lives on the nav graph back stack entry, so the view model is created by its factory
    override val viewModel: SplitInfoViewModel by viewModels {
        // getBackStackEntry throws if splitInfoNavGraph is not on the back stack, so this fragment
        // must be shown inside that graph.
        val component = findNavController().getBackStackEntry(R.id.splitInfoNavGraph).lazyComponent {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as RootComponent)
                .splitInfoComponentFactory
                .create()
        }.value
        // Widened to IViewModelFactory<*> so that the when below can choose the create overload by
        // factory kind.
        val factory: IViewModelFactory<*> = component.viewModelFactory
        // Both the fragment arguments and the current back stack entry arguments are passed in.
        // Only the saved-state factory kind uses the handle, and any other factory type throws
        // NoWhenBranchMatchedException.
        ViewModelSavedStateFactory(
            this,
            arguments,
            findNavController().currentBackStackEntry?.arguments
        ) { savedStateHandle ->
            when (factory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both clicks go to the view model rather than navigating here: the pay button goes back,
        // and the subtitle label opens the split site.
        binding.payButton.setOnClickListener(this::onPrimaryButtonClick)
        binding.subtitleLabel.setOnClickListener(this::onSecondaryButtonClick)
    }

    override fun renderState(state: ViewState) {
        super.renderState(state)
        // The amount label shows on or off text chosen by state.isUpgraded.
        binding.amountLabel.text = getText(if (state.isUpgraded) StringRes.splitInfoOn else StringRes.splitInfoOff)
    }

    private fun onPrimaryButtonClick(view: View) = viewModel.goBack()
    private fun onSecondaryButtonClick(view: View) = viewModel.openSplitSite()
}
