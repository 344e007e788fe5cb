/*
 * Holds the email typed on the add-billing-email screen, checks it on submit and reports the
 * outcome as a side effect before navigating back. Editing clears any error; a failed submit only
 * sets isError, so the screen stays open until a valid address is given or the user cancels.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.billingemail

import android.util.Patterns
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.contract.AddBillingEmailSideEffect
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import emailstate.AddBillingEmailState
import mvi.ui.RouterViewModel
import store.collectIntents

internal class AddBillingEmailViewModel @AssistedInject constructor(
    storeConfig: StoreConfig,
    router: FullscreenRouter,
) : RouterViewModel<AddBillingEmailState, AddBillingEmailSideEffect>(
    initialState = AddBillingEmailState.initial(),
    storeConfig = storeConfig,
    router = router
) {
    /**
     * Each read returns the store's current value, so the reduces below copy the latest state.
     */
    private val state: AddBillingEmailState
        get() = store.state.value

    fun onEmailChanged(email: String) = collectIntents {
        // Sending email to the state, removing error
        reduce { state.copy(email = email, isError = false) }
    }

    fun submitEmail() = collectIntents {
        if (!checkEmailValid(state.email))
            reduce {
                state.copy(isError = true)
            }
        else {
            // Return the entered email and leave the screen
            postSideEffect(AddBillingEmailSideEffect.Selected(state.email))
            // The side effect is posted before navigating, so the fragment can publish its result
            // while it is still attached.
            router.goBack()
        }
    }

    override fun goBack() = collectIntents {
        // Treat goBack as cancellation
        postSideEffect(AddBillingEmailSideEffect.Cancelled)
        router.goBack()
    }

    /**
     * The check uses the platform's Patterns.EMAIL_ADDRESS regex.
     */
    private fun checkEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    @AssistedFactory
    internal interface Factory : IViewModelFactory.IEmptyArgsViewModelFactory<AddBillingEmailViewModel>
}
