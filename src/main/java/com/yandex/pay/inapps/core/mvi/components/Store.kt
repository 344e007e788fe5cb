package com.yandex.pay.inapps.core.mvi.components

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Intents are suspend lambdas given the current state; results come back through getState and
 * getSideEffects.
 */
interface Store<STATE : Any, SIDE_EFFECT : Any> {
    fun dispatch(intent: suspend (STATE) -> Unit)
    fun getState(): StateFlow<STATE>
    fun getSideEffects(): Flow<SIDE_EFFECT>
}
