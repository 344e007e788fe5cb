/*
 * Abstract base for holders of a UserCardState, seeded with the given starting state.
 */
package app.payment.methods

import app.state.StateHolder
import com.yandex.pay.inapps.base.core.models.cards.UserCardState

abstract class UserCardViewModel(
    initialState: UserCardState,
) : StateHolder<UserCardState>(initialState)
