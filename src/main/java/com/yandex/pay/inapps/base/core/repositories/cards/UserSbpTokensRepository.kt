/*
 * Abstract StateHolder subclass whose constructor passes the given State on; the nested sealed
 * State declares an Initial singleton.
 */
package com.yandex.pay.inapps.base.core.repositories.cards

import app.state.StateHolder

public abstract class UserSbpTokensRepository(initialState: UserSbpTokensRepository.State) :
    StateHolder<UserSbpTokensRepository.State>(initialState) {
    sealed interface State {
        object Initial : State
    }
}
