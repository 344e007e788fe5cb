/*
 * Repository annotated with @SessionScope and injected through an empty constructor; it holds bank
 * availability in a StateHolder that starts at State.Initial. Each state computes isAvailable by
 * delegating to Helpers.hasAnyBanks, so the availability rule lives in one place.
 */
package com.yandex.pay.inapps.base.data.repositories.banks

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import app.state.StateHolder

@SessionScope
public class AvailablePaymentsBanksRepository @Inject constructor() :
    StateHolder<AvailablePaymentsBanksRepository.State>(AvailablePaymentsBanksRepository.State.Initial) {
    public sealed interface State {
        public val isAvailable: Boolean

        object Initial : State {
            override val isAvailable: Boolean
                get() = Helpers.hasAnyBanks(this)
        }

        object Empty : State {
            override val isAvailable: Boolean
                get() = Helpers.hasAnyBanks(this)
        }

        object Loading : State {
            override val isAvailable: Boolean
                get() = Helpers.hasAnyBanks(this)
        }

        data class Data(
            val banksSet: Set<*>,
            val popularBanksSet: Set<*>
        ) : State {
            override val isAvailable: Boolean
                get() = Helpers.hasAnyBanks(this)
        }

        object Helpers {

            /**
             * True only for Data whose banksSet is non-empty, and popularBanksSet is ignored:
             * Data(emptySet(), setOf(x)) gives false, and Initial, Empty and Loading always give
             * false.
             */
            fun hasAnyBanks(state: State) = state is Data && state.banksSet.isNotEmpty()
        }
    }
}
