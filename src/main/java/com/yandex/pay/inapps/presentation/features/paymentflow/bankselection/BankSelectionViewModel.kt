/*
 * Drives a bank-selection bottom sheet: it turns the repository's bank set and the user's search
 * text into a filtered, sorted list state. When a bank is tapped, it launches that bank with a QR
 * link read from saved state and returns the choice through the router. observeBanks combines a
 * private query flow with the repository state flow, so a change in either re-emits a loading,
 * error or bank-list state. onSearchTextChanged writes the text into the visible state first, then
 * pushes it into the query flow that triggers refiltering. Analytics messages record a missing QR
 * link and each failed selection path.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.bankselection

import androidx.lifecycle.SavedStateHandle
import app.analytics.events.BankSelectionEvent
import app.banks.selection.BankSelectionState
import app.factory.viewmodel.MetricaReporter2
import app.payments.banks.AvailableBanksMiddleware
import app.settings.AppSettings
import banks.DiscountModels
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.base.data.repositories.banks.AvailablePaymentsBanksRepository
import com.yandex.pay.inapps.base.presentation.features.payment.sbp.SelectedBankIdResult
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import com.yandex.pay.inapps.core.widgets.banks.item.BankItemContract
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import launcher.BankLauncher
import localization.Language
import localization.StringRes
import app.util.toLanguage
import mvi.ui.RouterViewModel
import store.ViewModelState
import store.collectIntents
import store.emitState

/**
 * The initial state is built from whatever the repository holds at construction time, before the
 * combined flow first emits.
 */
internal class BankSelectionViewModel @AssistedInject constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    storeConfig: StoreConfig,
    private val router2: BottomSheetRouter,
    private val availablePaymentsBanksMiddleware: AvailableBanksMiddleware,
    private val availablePaymentsBanksRepository: AvailablePaymentsBanksRepository,
    private val snackbarDataEmitter: SnackbarDataEmitter,
    private val metricaReporter: MetricaReporter2,
    private val bankLauncher: BankLauncher
) : RouterViewModel<BankSelectionState, Unit>(
    initialState = BankSelectionState.create(availablePaymentsBanksRepository.stateFlow.value),
    storeConfig = storeConfig,
    router = router2
) {

    /**
     * Starts empty, so the first combined emission shows the full list plus popular banks; being a
     * StateFlow, emitting the same text twice does not refilter.
     */
    private val searchQuery = MutableStateFlow("")

    init {
        // A missing QR link is only reported here; selectBank checks it again and refuses to
        // launch without it.
        if (savedStateHandle.get<String>("qr_url") == null) {
            metricaReporter.reportMessage("NullQrUrlOnBankSelection")
        }
        observeBanks()
    }

    private suspend fun ViewModelState<BankSelectionState, Unit>.setErrorState() {
        this.emitState {
            state.copy(mainState = BankSelectionState.BankListStatus.ERROR)
        }
    }

    private suspend fun ViewModelState<BankSelectionState, Unit>.setLoadingState() {
        this.emitState {
            state.copy(mainState = BankSelectionState.BankListStatus.LOADING)
        }
    }

    private suspend fun ViewModelState<BankSelectionState, Unit>.updateBanks(
        loaded: AvailablePaymentsBanksRepository.State.Data,
        text: String
    ) {
        // The display language comes from the global themeMode setting through toLanguage.
        val language = AppSettings.themeMode.toLanguage()

        // A bank is listed only if its name matches the search text in some language
        // and has an initial letter in the current or the matching language.
        val bankList = loaded.banksSet.filterIsInstance<DiscountModels>()
            .mapNotNull { model ->
                val matchingLanguage = matchLanguage(model, text) ?: return@mapNotNull null
                // The current language wins when its name has a first character; otherwise the
                // bank is shown in the language its name matched. Example: with language EN and
                // text "сб" matching nameRu, an empty nameEn makes the item show its Russian name.
                val initialLanguage = getLocalizedInitial(model.item, language)
                val initialMatching = getLocalizedInitial(model.item, matchingLanguage)
                if (initialLanguage != null) {
                    model.toBankItem(language)
                } else if (initialMatching != null) {
                    model.toBankItem(matchingLanguage)
                } else {
                    // Dropped when the name is empty in both the current and the matching
                    // language.
                    null
                }
            }
            .sortedWith(BankNameComparator())

        this.emitState {
            state.copy(
                mainState = BankSelectionState.BankListStatus.BANKS,
                popularBanksList = if (text.isEmpty()) loaded.popularBanksSet.filterIsInstance<DiscountModels>().map { it.toBankItem(language) } else null,
                otherBanksList = bankList
            )
        }
    }

    private fun DiscountModels.toBankItem(language: Language): BankItemContract.Item {
        return BankItemContract.Item(
            bankMemberId = BankItemContract.Item.Id(item.id),
            logoUrl = token?.value,
            bankName = when(language) {
                Language.RU -> item.nameRu
                Language.EN -> item.nameEn
            }
        )
    }

    private fun getLocalizedInitial(item: DiscountModels.DiscountItemModel, language: Language): String? =
        when(language) {
            Language.RU -> item.nameRu.firstOrNull()
            Language.EN -> item.nameEn.firstOrNull()
        }?.toString()?.uppercase()

    private fun createGenericErrorEvent(): SnackbarEvent {
        return SnackbarEvent.Show(
            titleRes = StringRes.GenericError
        )
    }

    /**
     * English is tried first, so a name matching in both languages yields EN. An empty search text
     * matches every bank as EN, because startsWith with an empty prefix is true.
     */
    private fun matchLanguage(bank: DiscountModels, searchText: String): Language? {
        return when {
            bank.item.nameEn.startsWith(searchText, ignoreCase = true) -> Language.EN
            bank.item.nameRu.startsWith(searchText, ignoreCase = true) -> Language.RU
            else -> null
        }
    }

    /**
     * Runs for the ViewModel's lifetime; each emission of either flow recomputes the state from
     * the latest query and repository value.
     */
    private fun observeBanks() {
        collectIntents {
            combine(
                searchQuery,
                availablePaymentsBanksRepository.stateFlow
            ) { query, banksState ->
                when (banksState) {
                    is AvailablePaymentsBanksRepository.State.Data -> {
                        updateBanks(banksState, query)
                    }

                    // An empty bank set is shown as the error state, from which the screen can
                    // call reloadBanks.
                    AvailablePaymentsBanksRepository.State.Empty -> {
                        setErrorState()
                    }

                    // Both the not-yet-started and the in-progress repository states show the same
                    // loading state.
                    AvailablePaymentsBanksRepository.State.Loading,
                    AvailablePaymentsBanksRepository.State.Initial -> {
                        setLoadingState()
                    }
                }
            }.collect()
        }
    }

    override fun router(): BottomSheetRouter = router2

    /**
     * Leaving the sheet always delivers Cancelled as the result.
     */
    override fun goBack() {
        collectIntents {
            router().showResult(SelectedBankIdResult.Cancelled)
        }
    }

    /**
     * Only asks the middleware to start loading; new data reaches the screen through the
     * repository flow that observeBanks already collects.
     */
    fun reloadBanks() {
        availablePaymentsBanksMiddleware.ensureStarted()
    }

    fun onSearchTextChanged(text: String) {
        collectIntents {
            this.emitState {
                state.copy(
                    searchingBankText = state.searchingBankText.copy(text = text)
                )
            }

            // Emitted after the state update so the field shows the input before the list is
            // refiltered.
            searchQuery.emit(text)
        }
    }

    fun selectBank(id: String) {
        collectIntents {
            metricaReporter.reportEvent(BankSelectionEvent.SelectBank)
            // Only a Data snapshot can resolve the id; in any other repository state the default
            // snackbar is shown and nothing is launched.
            val loaded = availablePaymentsBanksRepository.stateFlow.value as? AvailablePaymentsBanksRepository.State.Data
            if (loaded == null) {
                snackbarDataEmitter.emit(SnackbarEvent.createDefaultShow())
                metricaReporter.reportMessage("SelectedBankWithEmptyRepository")
                return@collectIntents
            }
            // The lookup uses the full bank set, not the filtered list, so the first bank with a
            // matching id wins even if the current search hides it.
            val bank = loaded.banksSet.filterIsInstance<DiscountModels>().firstOrNull { it.item.id == id }

            if (bank == null) {
                snackbarDataEmitter.emit(createGenericErrorEvent())
                metricaReporter.reportMessage("SelectedBankNotFound")
                return@collectIntents
            }
            val qrUrl = savedStateHandle.get<String>("qr_url")
            if (qrUrl == null) {
                metricaReporter.reportMessage("NullQrUrlOnBankSelection")
                snackbarDataEmitter.emit(createGenericErrorEvent())
                return@collectIntents
            }
            // The launch result is reported whatever its value; on failure the sheet stays open
            // with a generic error snackbar.
            val bankLaunchResult = bankLauncher.launch(bank, qrUrl)
            metricaReporter.reportEvent(BankSelectionEvent.SelectResult(bankLaunchResult))
            if (!bankLaunchResult) {
                snackbarDataEmitter.emit(createGenericErrorEvent())
                return@collectIntents
            }
            // Only a successful launch closes the flow, returning the bank's id.
            router().showResult(SelectedBankIdResult.Selected(bank.item.id))
        }
    }

    fun reportRetryClicked() {
        metricaReporter.reportEvent(BankSelectionEvent.RetryClick)
    }

    @AssistedFactory
    interface Factory : IViewModelFactory.ISavedStateHandleViewModelFactory<BankSelectionViewModel>

    /**
     * Compares only the displayed bankName, so two banks with the same name compare as equal and
     * keep their filtered order under the stable sort.
     */
    private class BankNameComparator : Comparator<BankItemContract.Item> {
        override fun compare(o1: BankItemContract.Item, o2: BankItemContract.Item): Int =
            o1.bankName.compareTo(o2.bankName)
    }
}
