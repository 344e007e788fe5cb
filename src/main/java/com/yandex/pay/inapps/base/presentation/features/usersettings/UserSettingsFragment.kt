/*
 * Shows the user-settings list. It builds its view model from the screen's DI component and
 * attaches an adapter whose item clicks call the view model. Each rendered state that reports data
 * replaces the adapter's items. Back and empty-label clicks also go to the view model. The adapter
 * is created lazily and holds view-model method references, so touching it in onViewCreated also
 * resolves the view model.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings

import pay.usersettings.adapter.UserSettingsAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.base.R
import app.binding.CardListBinding
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import app.di.RootComponent
import app.fragment.binding.viewBinding
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import mvi.ui.MviFragment
import recycler.setup
import app.settings3.UserSettingsState
import app.settings3.UserSettingsState.ContentState
import util.lazyNone
import app.viewmodel.ViewModelSavedStateFactory

internal class UserSettingsFragment : MviFragment<UserSettingsState, UserSettingsEffect>(
    layoutId = R.layout.ypay_fragment_user_settings
) {

    private val binding by viewBinding(CardListBinding::bind)
    /**
     * Created on first use, which first comes in onViewCreated, after the view exists.
     */
    private val adapter: UserSettingsAdapter by lazyNone {
        UserSettingsAdapter(
            listItemClickHandler = viewModel::onItemClicked,
            wizardItemClickHandler = viewModel::openSettingsScreen
        )
    }

    // The view model factory comes from the screen's DI component, built from the activity's component.
    override val viewModel: UserSettingsViewModel by viewModels {
        val component = lazyComponent {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                .rootComponent as RootComponent).userSettingsComponentFactory.create()
        }.value
        val factory: IViewModelFactory<UserSettingsViewModel> = component.userSettingsViewModelFactory()
        // The factory's type decides the call: an empty-args factory ignores the SavedStateHandle,
        // a saved-state factory receives it, and any other type throws.
        ViewModelSavedStateFactory(this, arguments, findNavController().currentBackStackEntry?.arguments) { savedStateHandle ->
            when (factory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory<*> -> factory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory<*> -> factory.create(savedStateHandle)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.cardList.adapter = adapter
        binding.cardList.setup()

        binding.backButton.setOnClickListener { viewModel.goBack() }
        binding.emptyLabel.setOnClickListener { viewModel.countShownSettings() }
    }

    override fun renderState(state: UserSettingsState) {
        super.renderState(state)

        when (state.contentState) {
            // Only the DATA content state replaces the items; every other state leaves the list as
            // it was last shown.
            ContentState.DATA -> adapter.items = state.items
            else -> Unit
        }
    }

}
