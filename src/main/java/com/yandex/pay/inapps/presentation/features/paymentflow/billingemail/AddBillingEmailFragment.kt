/*
 * Shows a screen for entering a billing email and passes the outcome back to the screen that
 * listens for it. Text changes and taps on the back and main buttons go to
 * AddBillingEmailViewModel. Its state is drawn into the email field, and each of its side effects
 * becomes a fragment result holding a BillingEmailResult. The view model's factory comes from a
 * PaymentComponent created lazily against the payment graph's back stack entry.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.billingemail

import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import bindings.AddEmailBinding
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.base.presentation.features.payment.billingcontacts.BillingEmailResult
import com.yandex.pay.inapps.base.presentation.views.contact.ContactEditText
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.presentation.features.paymentflow.billingemail.contract.AddBillingEmailSideEffect
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import emailstate.AddBillingEmailState
import mvi.ui.MviFragment
import strings.StringRes
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class AddBillingEmailFragment : MviFragment<AddBillingEmailState, AddBillingEmailSideEffect>(R.layout.ypay_fragment_add_billing_email) {

    /**
     * The binding is bound to the inflated layout, so it is only usable between onViewCreated and
     * view destruction.
     */
    private val binding by viewBinding(AddEmailBinding::bind)

    // The view model factory comes from the payment component scoped to the payment navigation graph
    override val viewModel: AddBillingEmailViewModel by viewModels(
        factoryProducer = {
            val paymentComponent: PaymentComponent by lazyComponent(
                findNavController().getBackStackEntry(R.id.payment_graph)
            ) {
                (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this)
                    .rootComponent as FeaturesComponent)
                    .paymentComponentFactory
                    .create()
            }
            val factory: IViewModelFactory<AddBillingEmailViewModel> =
                paymentComponent.billingEmailFactory()
            ViewModelSavedStateFactory(
                this,
                arguments,
                findNavController().currentBackStackEntry?.arguments
            ) { savedStateHandle ->
                when (factory) {
                    is IViewModelFactory.IEmptyArgsViewModelFactory -> factory.create()
                    is IViewModelFactory.ISavedStateHandleViewModelFactory -> factory.create(savedStateHandle)
                }
            }
        }
    )

    private fun setupCancelButton() = with(binding) {
        // The back button does not pop the stack itself; it routes through the view model so a
        // Cancelled result is published first.
        backButton.setOnClickListener(::onCancelClicked)
    }

    private fun onCancelClicked(view: View) {
        viewModel.goBack()
    }

    private fun setupEmailField() = with(binding) {
        emailInput.setDoneAction(true)
        // Every edit is sent to the view model, which also clears any shown validation error.
        emailInput.fieldHandler = { viewModel.onEmailChanged(it) }
    }

    private fun setupSubmitButton() = with(binding) {
        // Validation happens in the view model; the button is never disabled here, so invalid
        // input is reported through renderState instead.
        mainButton.setOnClickListener(::onSubmitClicked)
    }

    private fun onSubmitClicked(view: View) {
        viewModel.submitEmail()
    }

    private fun setupViews() {
        setupCancelButton()
        setupEmailField()
        setupSubmitButton()
    }

    override fun renderState(state: AddBillingEmailState) {
        super.renderState(state)
        // Text and error come from the same state, so an invalid submit keeps the typed email and
        // adds the localized invalid-email message.
        binding.emailInput.setEditState(
            ContactEditText.EditTextState(
                text = state.email,
                errorState = if (state.isError)
                    ContactEditText.ErrorState.Error(getString(StringRes.billing_contact_validation_invalid_email_error_message))
                else ContactEditText.ErrorState.NoError
            )
        )
    }

    override fun handleSideEffect(sideEffect: AddBillingEmailSideEffect) {
        super.handleSideEffect(sideEffect)
        // Both branches write a BillingEmailResult under the same key, so the listener reads one
        // parcelable and tells Selected from Cancelled by its type.
        val data = Bundle()
        when (sideEffect) {
            is AddBillingEmailSideEffect.Selected -> {
                data.putParcelable(
                    BILLING_EMAIL,
                    BillingEmailResult.Selected(sideEffect.email)
                )
                // The result goes out under the fragment-result key, which the receiving screen
                // must register to get the email.
                setFragmentResult(
                    ADD_BILLING_CONTACT_FRAGMENT_RESULT,
                    data
                )
            }

            AddBillingEmailSideEffect.Cancelled -> {
                data.putParcelable(
                    BILLING_EMAIL,
                    BillingEmailResult.Cancelled
                )
                setFragmentResult(
                    ADD_BILLING_CONTACT_FRAGMENT_RESULT,
                    data
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached only once the view exists, because the binding needs the inflated
        // layout.
        setupViews()
    }

    companion object {

        /**
         * Whoever listens for this result must use this exact key string, and the bundle entry
         * must be read back with BILLING_EMAIL.
         */
        private const val ADD_BILLING_CONTACT_FRAGMENT_RESULT =
            "add_billing_contact_fragment_result"
        private const val BILLING_EMAIL = "BILLING_EMAIL"
    }
}
