/*
 * A bottom-sheet fragment lists banks to pick from, turning each MVI BankSelectionState into one
 * of three screens: loading, error or a sectioned bank list. Its view model is built from a
 * factory taken from the payment component, which is tied to the payment_graph back stack entry.
 * User input flows one way: search text, retry, back and bank taps all go to the view model, and
 * new state comes back through renderState. After each bank list is shown, a delayed scroll
 * returns the list to the top.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.bankselection

import adapters.BanksBySectionAdapter
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.base.presentation.features.payment.sbp.SelectedBankIdResult
import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.extensions.BottomSheetResultSetter
import com.yandex.pay.inapps.base.presentation.views.contact.ContactEditText
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.navigation.extensions.BottomSheetFragment
import com.yandex.pay.inapps.core.widgets.banks.BanksBySectionContract
import com.yandex.pay.inapps.core.widgets.banks.item.BankItemContract
import bindings.BankSelectionBinding
import com.yandex.pay.inapps.presentation.features.paymentflow.di.PaymentComponent
import app.di.providers.FeaturesComponent
import app.di2.FragmentComponentFinder
import app.di2.lazyComponent
import mvi.ui.MviFragment
import resources.CoreStrings
import app.banks.selection.BankSelectionState
import util.addIfNotNull
import app.fragment.binding.viewBinding
import app.viewmodel.ViewModelSavedStateFactory

internal class BankSelectionFragment : MviFragment<BankSelectionState, Unit>(R.layout.ypay_fragment_bank_selection),
    BottomSheetFragment,
    BottomSheetResultSetter<SelectedBankIdResult> {

    companion object {
        private const val SCROLL_TO_TOP_DELAY: Long = 300L
    }

    /**
     * A getter, so reading it before defaultResult is initialised is not a problem; as written it
     * always yields Cancelled.
     */
    override val result: SelectedBankIdResult get() = defaultResult

    private val defaultResult: SelectedBankIdResult = SelectedBankIdResult.Cancelled

    // The view model factory comes from the payment flow component scoped to the payment graph.
    override val viewModel: BankSelectionViewModel
            by viewModels {
                // getBackStackEntry throws if payment_graph is not on the back stack, so this
                // fragment must be opened inside that graph. When needed, the component is created
                // from the activity's root FeaturesComponent.
                val factory: IViewModelFactory<BankSelectionViewModel> = lazyComponent<PaymentComponent>(findNavController().getBackStackEntry(R.id.payment_graph)) {
                    (FragmentComponentFinder.findComponent(IActivityComponentHost::class.java, this).rootComponent as FeaturesComponent)
                        .paymentComponentFactory
                        .create()
                }.value.bankSelectionFactory()

                // The factory kind picks the constructor: a plain create() or one taking the
                // SavedStateHandle. Any other factory type throws.
                ViewModelSavedStateFactory(this, arguments, findNavController().currentBackStackEntry?.arguments) { savedStateHandle ->
                    when (factory) {
                        is IViewModelFactory.IEmptyArgsViewModelFactory -> factory.create()
                        is IViewModelFactory.ISavedStateHandleViewModelFactory -> factory.create(savedStateHandle)
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }


    private val binding by viewBinding(BankSelectionBinding::bind)

    private val bankAdapter = BanksBySectionAdapter(::onBankSelected)

    // A scroll still pending when the view is gone would read a binding that is gone.
    private val scrollToTopAction: () -> Unit = { if (view != null) binding.banksRecycler.scrollToPosition(0) }

    override fun renderState(state: BankSelectionState) {
        // Any status other than these three leaves the views exactly as they were.
        when (state.mainState) {
            BankSelectionState.BankListStatus.LOADING -> showLoading()
            BankSelectionState.BankListStatus.ERROR -> showError()
            BankSelectionState.BankListStatus.BANKS -> showBanks(state)
            else -> {}
        }
    }

    private fun showBanks(state: BankSelectionState) = binding.run {
        errorContainer.isVisible = false
        banksContainer.isVisible = true
        // The message appears only for a search that matched nothing. An empty result with blank
        // search text just shows no other-banks section.
        noBanksFoundText.isVisible =
            state.otherBanksList.isEmpty() && state.searchingBankText.text.isNotBlank()

        // Popular banks come first whenever the list is non-null, even if it is empty. Other banks
        // are added only when there is at least one. filterIsInstance drops any entry that is not
        // a BankItemContract.Item.
        bankAdapter.submitList(buildList {
            addIfNotNull(
                state.popularBanksList?.let {
                    BanksBySectionContract.Item(
                        sectionTitle = getString(CoreStrings.ypay_popular),
                        banksList = it.filterIsInstance<BankItemContract.Item>()
                    )
                }
            )

            if (state.otherBanksList.isNotEmpty())
                add(
                    BanksBySectionContract.Item(
                        sectionTitle = getString(CoreStrings.ypay_other),
                        banksList = state.otherBanksList.filterIsInstance<BankItemContract.Item>()
                    )
                )
        })

        // A fresh scroll is posted on every bank render, 300 ms later, not straight after
        // submitList.
        banksRecycler.postDelayed(scrollToTopAction, SCROLL_TO_TOP_DELAY)
    }

    /**
     * Hides the whole list, search field included, leaving only the error block with its reload
     * button.
     */
    private fun showError() {
        binding.apply {
            errorContainer.isVisible = true
            banksContainer.isVisible = false
            noBanksFoundText.isVisible = false
        }
    }

    private fun showLoading() {
        binding.apply {
            errorContainer.isVisible = false
            banksContainer.isVisible = true
            noBanksFoundText.isVisible = false
            // While loading, the list stays visible but holds a single Empty placeholder in place
            // of any sections.
            bankAdapter.submitList(listOf(BanksBySectionContract.Empty))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTransitions()

        applyFullHeight(binding.root)

        binding.apply {
            banksRecycler.adapter = bankAdapter
            banksRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            // The typed text is first written back into the field's edit state and then sent to
            // the view model for filtering.
            searchInput.fieldHandler = {
                binding.searchInput.setEditState(ContactEditText.EditTextState(text = it))
                viewModel.onSearchTextChanged(it)
            }

            // The retry is reported before the reload starts, so the report comes first.
            reloadButton.setOnClickListener {
                viewModel.reportRetryClicked()
                viewModel.reloadBanks()
            }
            backButton.setOnClickListener { viewModel.goBack() }
        }
    }

    /**
     * The adapter passes a wrapped Id; the view model takes its raw value.
     */
    private fun onBankSelected(bankId: BankItemContract.Item.Id) {
        viewModel.selectBank(id = bankId.value)
    }

}
