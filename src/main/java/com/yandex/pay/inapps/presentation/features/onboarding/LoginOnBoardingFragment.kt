/*
 * Shows the login onboarding screen and forwards its lifecycle and button events to a view model
 * built from a feature component found through the activity host. Pause and resume are reported so
 * the view model can hold navigation until the screen is in the foreground. The login button
 * starts authorization and the return button closes the flow.
 */
package com.yandex.pay.inapps.presentation.features.onboarding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.base.presentation.activity.bottomsheet.BottomSheetCloseInterceptor
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import bindings.InappLoginBinding
import com.yandex.pay.inapps.presentation.features.onboarding.di.LoginOnBoardingComponent
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import mvi.ui.MviFragment
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class LoginOnBoardingFragment :
    MviFragment<LoginOnBoardingUiState, LoginOnBoardingSideEffect>(R.layout.ypay_fragment_login_onboarding),
    BottomSheetCloseInterceptor {

    companion object {

        private const val VIEW_SOURCE = "LoginOnBoardingFragment"
    }

    private val binding by viewBinding(InappLoginBinding::bind)

    /**
     * The factory producer runs on first access to viewModel and passes the fragment arguments,
     * plus the current back stack entry's arguments when there is one, to
     * ViewModelSavedStateFactory.
     */
    override val viewModel: LoginOnBoardingViewModel by viewModels(
        factoryProducer = {
            val component by lazyComponent<LoginOnBoardingComponent> {
                val host = FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                // The root component must be a FeaturesComponent, or this cast throws
                // ClassCastException.
                val featureComponentHost = host.rootComponent as FeaturesComponent
                featureComponentHost.loginOnBoardingComponentFactory.create()
            }
            val factory: IViewModelFactory<LoginOnBoardingViewModel> = component.viewModelFactory()
            ViewModelSavedStateFactory(
                this,
                arguments,
                findNavController().currentBackStackEntry?.arguments
            ) { savedStateHandle ->
                // The factory kind decides whether the saved state handle is passed on
                when (factory) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory -> factory.create()
                    is IViewModelFactory.ISavedStateHandleViewModelFactory -> factory.create(savedStateHandle)
                }
            }
        }
    )

    /**
     * Marking the screen inactive here makes a finished authorization wait to navigate until the
     * next resume.
     */
    override fun onPause() {
        viewModel.onPaused()
        super.onPause()
    }

    /**
     * Reporting resume lets a pending successful authorization go on to the payment screen.
     */
    override fun onResume() {
        viewModel.onResumed()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on each view creation, so a recreated view reports the shown event again.
        viewModel.onScreenShown()
        binding.loginButton.setOnClickListener { viewModel.startAuthorization(VIEW_SOURCE) }
        binding.returnButton.setOnClickListener { viewModel.onClose() }
    }
}
