/*
 * Shows the payment-success screen, driven by a view model built through the payment DI component.
 * The view model is created lazily with this fragment as store owner. Its factory resolves a
 * PaymentComponent scoped to the payment graph's back stack entry. Each render fills the title,
 * shows the avatar only for a known user and binds the back button. ShowSuccess plays the entrance
 * animation, and each resume asks the view model to schedule its delayed close.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.success

import android.view.animation.OvershootInterpolator
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import view.animation.ViewAnimationProperty
import view.animation.animateProperty
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.binding.ProfileHeaderBinding
import app.di.providers.FeaturesComponent
import mvi.ui.MviFragment
import res.Layouts
import state.PaymentResultSuccessState as PaymentResultState
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal open class PaymentResultSuccessFragment : MviFragment<PaymentResultState, PaymentResultSuccessSideEffect>(
    layoutId = Layouts.paymentResult
) {

    private val binding by viewBinding(ProfileHeaderBinding::bind)
    /**
     * Lazily resolves to the fragment itself, so both the view model store and the default
     * creation extras come from this fragment.
     */
    private val owner = lazy(LazyThreadSafetyMode.NONE) {
        this
    }

    /**
     * Extras fall back to CreationExtras.Empty when the owner has no default factory; the factory
     * producer runs only when the view model is first requested.
     */
    override val viewModel: PaymentResultSuccessViewModel by createViewModelLazy(
        viewModelClass = PaymentResultSuccessViewModel::class,
        storeProducer = { owner.value.viewModelStore },
        extrasProducer = {
            var result = (owner.value as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras ?: CreationExtras.Empty
            result
        },
        factoryProducer = {
            // The payment component is scoped to the payment navigation graph's back stack entry
            val paymentComponent: PaymentComponent by lazyComponent(
                findNavController().getBackStackEntry(R.id.payment_graph)
            ) {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                    .rootComponent as FeaturesComponent)
                    .paymentComponentFactory.create()
            }

            val creator: IViewModelFactory<PaymentResultSuccessViewModel> = with(paymentComponent) {
                // The component's factory decides how the view model is built: with no arguments,
                // or with the SavedStateHandle that ViewModelSavedStateFactory supplies from the
                // fragment arguments and the current back stack entry's arguments.
                successResultFactory()
            }

            ViewModelSavedStateFactory(
                owner = this,
                defaultArgs = arguments,
                backStackArgs = findNavController().currentBackStackEntry?.arguments
            ) { savedStateHandle ->
                when (creator) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory -> creator.create()
                    is IViewModelFactory.ISavedStateHandleViewModelFactory -> creator.create(savedStateHandle)
                }
            }
        }
    )

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once, so coming back to the screen calls
        // scheduleCloseAfterDelay again.
        viewModel.scheduleCloseAfterDelay()
    }

    override fun renderState(state: PaymentResultState) = with(binding) {
        title.setText(state.originalAmount)
        with(avatar) {
            // The avatar is hidden when there is no user and is given a state only when one
            // exists.
            isVisible = state.user != null
            if (state.user != null) {
                setState(state.user)
            }
        }
        // Set again on each render, replacing the earlier listener, so a click calls goBack once.
        backButton.setOnClickListener {
            viewModel.goBack()
        }
    }

    override fun handleSideEffect(sideEffect: PaymentResultSuccessSideEffect) {
        when (sideEffect) {
            PaymentResultSuccessSideEffect.ShowSuccess -> {
                with(binding) {
                    // The logo fades in while scaling up from zero on both axes; the overshoot
                    // interpolator makes it grow briefly past full size before it settles.
                    logo.animateProperty(
                        property = ViewAnimationProperty.AlphaProperty(0f, 1f),
                    )
                    logo.animateProperty(
                        property = ViewAnimationProperty.ScaleXProperty(0f, 1f),
                        force = true,
                        interpolator = OvershootInterpolator()
                    )
                    logo.animateProperty(
                        property = ViewAnimationProperty.ScaleYProperty(0f, 1f),
                        force = true,
                        interpolator = OvershootInterpolator()
                    )
                    title.animateProperty(
                        property = ViewAnimationProperty.AlphaProperty(0f, 1f),
                    )
                    // The title fades in while sliding up from 300 pixels below over 400 ms.
                    title.animateProperty(
                        property = ViewAnimationProperty.TranslationYProperty(300f, 0f),
                        duration = 400L,
                        force = true,
                    )
                }
            }
            PaymentResultSuccessSideEffect.Close -> Unit
        }
        // Base handling runs after the local animations for every side effect, including Close,
        // which gets no local work here.
        super.handleSideEffect(sideEffect)
    }

    private companion object
}
