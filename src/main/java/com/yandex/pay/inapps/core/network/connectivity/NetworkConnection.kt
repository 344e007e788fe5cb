/*
 * Exposes connectivity both as a one-shot check and as a Flow of Connected, Disconnected or
 * Unknown states.
 */
package com.yandex.pay.inapps.core.network.connectivity

import kotlinx.coroutines.flow.Flow

internal interface NetworkConnection {

    fun isConnected(): Boolean
    val state: Flow<State>

    sealed interface State {
        object Connected : State
        object Disconnected : State
        object Unknown : State
    }
}
