/*
 * Hosts the cashback info screen. The fragment builds its CashbackViewModel through the cashback
 * feature component's view-model factory. onViewCreated wires the list and both buttons, then asks
 * the view model to emit its default effect, which reports the show event. The back and pay
 * buttons both call onBackClicked, so either one closes the screen.
 */
package com.yandex.pay.inapps.base.presentation.features.cashbackinfo

import ui.utils.setAccessibilityLabelFromClass
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.cashback.state.CashbackListContentState
import com.yandex.pay.inapps.base.R
import app.binding.BackButtonListBinding
import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.presentation.CashbackListContentSideEffect
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.delegates.RootComponentImpl
import app.di.RootComponent
import mainButton.MainButtonViewState
import mvi.ui.MviFragment
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class CashbackFragment : MviFragment<CashbackListContentState, CashbackListContentSideEffect>(
    layoutId = R.layout.ypay_fragment_cashback_info
) {

    private val binding by viewBinding(BackButtonListBinding::bind)

    // The view model is built by the feature component's assisted factory
    override val viewModel: CashbackViewModel by viewModels {
        // The component is found from the activity's component host. Its rootComponent is cast to
        // RootComponent and a fresh cashback component is created. Because value is read at once,
        // this happens when the viewModels factory first runs.
        val component = lazyComponent {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                .rootComponent as RootComponent)
                .cashbackComponentFactory
                .create()
        }.value
        val factory: IViewModelFactory<*> = component.viewModelFactory()
        // The saved-state factory gets the fragment arguments and the current back stack entry's
        // arguments, which are null when there is no entry. The lambda creates the view model
        // according to the factory kind, and any other kind throws.
        ViewModelSavedStateFactory(this, arguments, findNavController().currentBackStackEntry?.arguments) { savedStateHandle ->
            when (factory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    private val adapter by lazy { RootComponentImpl() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Runs after setupViews, so the listeners are set before the show event is triggered; a
        // recreated view reports it again.
        viewModel.emitDefaultEffect()
    }

    override fun renderState(state: CashbackListContentState) {
        super.renderState(state)
    }

    private fun setupViews() = with(binding) {
        list.adapter = adapter
        backButton.setOnClickListener { viewModel.onBackClicked() }
        backButton.setAccessibilityLabelFromClass(Button::class.java)
        // The pay button is enabled up front and acts only as a second close button.
        payButton.setStatus(MainButtonViewState.ButtonState.ENABLED)
        payButton.setOnClickListener { viewModel.onBackClicked() }
        payButton.setAccessibilityLabelFromClass(Button::class.java)
    }
}
