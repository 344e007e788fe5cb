package app.banks.selection

import com.yandex.pay.inapps.base.data.repositories.banks.AvailablePaymentsBanksRepository
import com.yandex.pay.inapps.base.presentation.views.contact.ContactEditText

public data class BankSelectionState(
    public val mainState: BankListStatus,
    public val popularBanksList: List<Any>?,
    public val otherBanksList: List<Any>,
    public val searchingBankText: ContactEditText.c_2,
) {

    public enum class BankListStatus {
        BANKS,
        LOADING,
        ERROR,
    }

    public companion object Factory {

        /**
         * This when has no else branch, so a new State subtype fails to compile until it is mapped
         * here. Both c_2 and d_2 show as ERROR.
         */
        private fun mapState(
            state: AvailablePaymentsBanksRepository.State,
        ): BankListStatus = when (state) {
            is AvailablePaymentsBanksRepository.State.a_2 -> BankListStatus.BANKS
            AvailablePaymentsBanksRepository.State.c_2 -> BankListStatus.ERROR
            AvailablePaymentsBanksRepository.State.d_2 -> BankListStatus.ERROR
            AvailablePaymentsBanksRepository.State.e -> BankListStatus.LOADING
        }

        /**
         * Only the status depends on the repository state. popularBanksList starts as null rather
         * than empty, the other list starts empty, and the search text starts blank.
         */
        public fun create(
            repositoryState: AvailablePaymentsBanksRepository.State,
        ): BankSelectionState {
            return BankSelectionState(
                mainState = mapState(repositoryState),
                popularBanksList = null,
                otherBanksList = emptyList(),
                searchingBankText = ContactEditText.c_2("", ContactEditText.ErrorState.b_2)
            )
        }
    }
}
