/*
 * Holds the state of the bank-picking screen: a status of banks, loading or error taken from the
 * repository state, the popular and other bank lists, and the search field's text with its error
 * state. Factory builds the starting value from a repository state alone.
 */
package app.banks.selection

import com.yandex.pay.inapps.base.data.repositories.banks.AvailablePaymentsBanksRepository
import com.yandex.pay.inapps.base.presentation.views.contact.ContactEditText

internal data class BankSelectionState(
    public val mainState: BankListStatus,
    public val popularBanksList: List<Any>?,
    public val otherBanksList: List<Any>,
    public val searchingBankText: ContactEditText.EditTextState,
) {

    public enum class BankListStatus {
        BANKS,
        LOADING,
        ERROR,
    }

    public companion object Factory {

        /**
         * This when has no else branch, so a new State subtype fails to compile until it is mapped
         * here. Both Empty and Initial show as ERROR.
         */
        private fun mapState(
            state: AvailablePaymentsBanksRepository.State,
        ): BankListStatus = when (state) {
            is AvailablePaymentsBanksRepository.State.Data -> BankListStatus.BANKS
            AvailablePaymentsBanksRepository.State.Empty -> BankListStatus.ERROR
            AvailablePaymentsBanksRepository.State.Initial -> BankListStatus.ERROR
            AvailablePaymentsBanksRepository.State.Loading -> BankListStatus.LOADING
        }

        public fun create(
            repositoryState: AvailablePaymentsBanksRepository.State,
        ): BankSelectionState {
            // Only mainState depends on the argument. The popular list starts as null, not empty,
            // the other list starts empty, and the search text starts blank with NoError.
            return BankSelectionState(
                mainState = mapState(repositoryState),
                popularBanksList = null,
                otherBanksList = emptyList(),
                searchingBankText = ContactEditText.EditTextState("", ContactEditText.ErrorState.NoError)
            )
        }
    }
}
