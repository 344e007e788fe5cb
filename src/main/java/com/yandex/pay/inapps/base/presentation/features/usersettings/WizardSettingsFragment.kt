/*
 * Shows the user's wizard settings as a list and lets each entry, or all of them at once, be
 * copied. The view model comes from the user settings component, reached through the activity
 * component host's root component. Rendered state is pushed into the adapter. Clicks on rows, the
 * action button and the back button are forwarded to the view model, and loading starts once the
 * view is built.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.di.RootComponent
import com.yandex.pay.inapps.base.R
import app.binding.ActionListBinding
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import mvi.ui.MviFragment
import recycler.setup
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory
import pay.usersettings.adapter.WizardSettingsAdapter
import app.settings3.WizardSettingsState

internal class WizardSettingsFragment : MviFragment<
    WizardSettingsState,
    WizardSettingsSideEffect>(R.layout.ypay_fragment_user_wizard_settings) {

    private val binding by viewBinding(ActionListBinding::bind)

    /**
     * The factory's type decides whether the view model gets the saved state handle, which is
     * built from the fragment arguments and the current back stack entry's arguments; any other
     * factory type throws.
     */
    override val viewModel: WizardSettingsViewModel by viewModels(
        factoryProducer = {
            val factory = lazyComponent {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as RootComponent)
                    .userSettingsComponentFactory.create()
            }.value.wizardSettingsViewModelFactory()
            ViewModelSavedStateFactory(
                this,
                arguments,
                findNavController().currentBackStackEntry?.arguments,
            ) { savedStateHandle ->
                when (factory) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                    is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        },
    )

    /**
     * The adapter is created lazily, on its first use by either renderState or onViewCreated, and
     * each row click copies the setting with that row's id.
     */
    private val adapterLazy = lazy {
        WizardSettingsAdapter { id -> viewModel.copySetting(id, requireContext()) }
    }

    private val adapter: WizardSettingsAdapter by adapterLazy

    override fun renderState(state: WizardSettingsState) {
        // Each render replaces the adapter's whole item list with the list from the new state.
        adapter.items = state.items
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.itemList.adapter = adapter
        binding.itemList.layoutManager = LinearLayoutManager(requireContext())
        binding.itemList.setup()

        binding.backButton.setOnClickListener {
            viewModel.goBack()
        }

        binding.actionButton.setOnClickListener {
            viewModel.copyAllSettings(requireContext())
        }

        // Loading is requested only after the list and the click listeners are in place.
        viewModel.loadSettings(requireContext())
    }
}
