package com.yandex.pay.inapps.core.mvi.components

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import store.ViewModelState

/**
 * Intents are suspend lambdas run on a ViewModelState; results come back through state and
 * sideEffects.
 */
interface Store<STATE : Any, SIDE_EFFECT : Any> {
    fun dispatch(intent: suspend ViewModelState<STATE, SIDE_EFFECT>.() -> Unit)
    val state: StateFlow<STATE>
    val sideEffects: Flow<SIDE_EFFECT>
}
