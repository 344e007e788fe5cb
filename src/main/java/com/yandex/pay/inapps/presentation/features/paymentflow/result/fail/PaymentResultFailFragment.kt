/*
 * Shows the failed-payment result sheet as an MVI fragment whose view model comes from a
 * payment-scoped dependency component. Each state passed to renderState becomes a one-item list, a
 * title and enabled or loading state for the primary button, and a tappable session id label.
 * Clicks go back to the view model: the primary button calls handleAction, the icon calls goBack,
 * and the label copies the session id and then asks for a snackbar. renderState first hides the
 * avatar, close icon and icon, then branches on errorKind, and then binds the id and the button
 * state, in that order.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.fail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.base.R as BaseR
import app.binding.PaymentSheetBinding
import com.yandex.pay.inapps.base.R.string as CoreStrings
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.navigation.extensions.BottomSheetFragment
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent
import com.yandex.pay.inapps.presentation.features.paymentflow.result.IResultActionHandler
import com.yandex.pay.inapps.presentation.features.paymentflow.result.adapter.PaymentResultItem
import delegates.DelegationAdapter
import errorrenderers.errorRenderer
import itemrenderers.emptyRenderer
import itemrenderers.loadingRenderer
import mainButton.MainButtonViewState
import mvi.ui.MviFragment
import result.PaymentResultState as ResultState
import util.lazyNone

internal class PaymentResultFailFragment : MviFragment<ResultState, Unit>(
    layoutId = BaseR.layout.ypay_fragment_payment_result_fail,
), BottomSheetFragment {

    private val binding by viewBinding(PaymentSheetBinding::bind)

    /**
     * Built on first access through the adapter property; these three renderers are the only
     * delegates the list is given.
     */
    private val adapterDelegate: Lazy<DelegationAdapter> = lazyNone {
        DelegationAdapter(
            errorRenderer(),
            loadingRenderer(),
            emptyRenderer(),
        )
    }

    /**
     * This factory lambda runs when viewModel is first read. getBackStackEntry throws if
     * payment_graph is not on the back stack, so the fragment has to be shown inside that graph.
     */
    private val viewModelDelegate: PaymentResultFailViewModel by viewModels {

        // The payment component lives on the back stack entry of the payment navigation graph.
        val paymentComponent: PaymentComponent by lazyComponent(
            findNavController().getBackStackEntry(R.id.payment_graph),
        ) {
            (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as FeaturesComponent)
                .paymentComponentFactory.create()
        }

        val paymentResultFailFactory: IViewModelFactory<PaymentResultFailViewModel> = paymentComponent.failResultFactory()

        // The fragment arguments and the current back stack entry's arguments are both passed in.
        // The when covers both factory kinds, and only the saved-state variant receives the
        // SavedStateHandle.
        ViewModelSavedStateFactory(
            this,
            arguments,
            findNavController().currentBackStackEntry?.arguments,
        ) { savedStateHandle ->
            when (paymentResultFailFactory) {
                is IViewModelFactory.IEmptyArgsViewModelFactory -> paymentResultFailFactory.create()
                is IViewModelFactory.ISavedStateHandleViewModelFactory ->
                    paymentResultFailFactory.create(savedStateHandle)
            }
        }
    }

    override val viewModel: PaymentResultFailViewModel
        get() = viewModelDelegate

    private val adapter: DelegationAdapter
        get() = adapterDelegate.value

    /**
     * The view model doubles as the action handler, so a primary button tap reaches its
     * handleAction.
     */
    private val actionHandler: IResultActionHandler
        get() = viewModel

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        with(binding) {
            // Listeners and the adapter are attached before the base class's onViewCreated runs.
            actionButton.setOnClickListener(::onPrimaryButtonClick)
            itemList.adapter = adapter
            icon.setOnClickListener(::onSecondaryButtonClick)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    private fun onPrimaryButtonClick(view: View) {
        actionHandler.handleAction()
    }

    private fun onSecondaryButtonClick(view: View) {
        viewModel.goBack()
    }

    override fun renderState(state: ResultState) {
        with(binding) {
            avatar.isGone = true
            closeIcon.isGone = true
            icon.isGone = true
        }

        // NONE shows a single empty placeholder item. Any other errorKind leaves the list as it
        // was.
        when (state.errorKind) {
            ResultState.ErrorKind.ERROR -> showErrorState(state)
            ResultState.ErrorKind.REPEAT_PAYMENT_ERROR -> showRepeatPaymentErrorState(state)
            ResultState.ErrorKind.NONE -> showErrorLoadingState()
            else -> {}
        }

        bindPaymentId(state)

        updateButtonState(state.viewType)
    }

    private fun showErrorState(state: ResultState) {
        with(binding) {
            adapter.setItems(
                listOf(
                    PaymentResultItem.Error(state.titleRes, state.subtitleRes, state.iconRes),
                ),
            )
            // setItems swaps in a one-item list, and notifyDataSetChanged then rebinds every row.
            adapter.notifyDataSetChanged()

            // copy keeps the button's current buttonState and replaces only the title.
            // updateButtonState later does the reverse.
            actionButton.state = actionButton.state.copy(
                titleText = getString(CoreStrings.ypay_payment_result_back_to_shop_title),
            )
        }
    }

    private fun showErrorLoadingState() {
        adapter.setItems(listOf(PaymentResultItem.EmptyItem))
        adapter.notifyDataSetChanged()
    }

    private fun showRepeatPaymentErrorState(state: ResultState) {
        with(binding) {
            // Nothing else in this fragment restores the divider or the list height. Once a
            // repeat-payment state has been rendered, later states in the same view keep these
            // layout changes.
            divider.isGone = true
            itemList.updateLayoutParams {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            adapter.setItems(
                listOf(
                    PaymentResultItem.RepeatPayment(state.titleRes, state.subtitleRes, state.iconRes),
                ),
            )
            adapter.notifyDataSetChanged()

            actionButton.state = actionButton.state.copy(
                titleText = getString(CoreStrings.ypay_back_to_payment),
            )
        }
    }

    private fun bindPaymentId(state: ResultState) {
        with(binding) {
            // The session id is formatted into the localized title string. The listener is set
            // again on every render, so a tap copies the id of the most recent state.
            titleLabel.text = getString(CoreStrings.ypay_payment_id_title, state.sessionId)
            titleLabel.setOnClickListener {
                copyPaymentId(state, it)
            }
        }
    }

    private fun copyPaymentId(state: ResultState, view: View) {
        val clipboardManager = binding.root.context
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // The clip label is left empty and the clip holds only the session id as plain text.
        val clip = ClipData.newPlainText("", state.sessionId)
        clipboardManager.setPrimaryClip(clip)

        // The snackbar is requested only after the clipboard has been written.
        viewModel.showSnackbar()
    }

    /**
     * CONTENT enables the button and LOADING switches it to its loading state. Any other
     * ContentType leaves the previous buttonState untouched, while the title set earlier in
     * renderState survives because only buttonState is copied over.
     */
    private fun updateButtonState(accessoryState: ResultState.ContentType) {
        with(binding) {
            when (accessoryState) {
                ResultState.ContentType.CONTENT -> {
                    actionButton.state = actionButton.state.copy(
                        buttonState = MainButtonViewState.ButtonState.ENABLED,
                    )
                }

                ResultState.ContentType.LOADING -> {
                    actionButton.state = actionButton.state.copy(
                        buttonState = MainButtonViewState.ButtonState.LOADING,
                    )
                }

                else -> {}
            }
        }
    }
}
