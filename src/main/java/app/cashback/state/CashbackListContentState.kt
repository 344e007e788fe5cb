/*
 * Describes what a cashback list screen shows: the view mode, the cashback entries, the user's
 * plus status, a price and its currency; createInitialState supplies the value used before
 * anything is loaded.
 */
package app.cashback.state

import com.yandex.pay.inapps.core.finances.FinancialAmount
import app.settings.CurrencyCode

data class CashbackListContentState(
    val stateView: StateView,
    val listCashbackContentState: List<CashbackContentState>,
    val userState: UserContentState,
    val plusPrice: FinancialAmount,
    val currencyCode: CurrencyCode,
) {
    enum class StateView {
        LOADING,
        PAYMENT,
        PAYMENT_AND_CARD,
        LIMIT_INFO,
        LIMIT_REACHED
    }

    companion object {
        fun createInitialState(): CashbackListContentState {
            // Starts in LOADING with no entries, hasPlus and trialAccepted both false, a zero
            // price and RUB, which is passed by position as the last argument.
            return CashbackListContentState(
                stateView = StateView.LOADING,
                listCashbackContentState = emptyList(),
                userState = UserContentState(false, false),
                plusPrice = FinancialAmount.zero,
                CurrencyCode.RUB
            )
        }
    }
}
