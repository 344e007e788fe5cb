package com.yandex.pay.inapps.base.core.models.cards

/**
 * Represent user payment methods state.
 */
public sealed interface UserCardState {

    /**
     * The only declared state. Because the type is sealed, when-expressions over it stay
     * exhaustive.
     */
    public object Empty : UserCardState
}
