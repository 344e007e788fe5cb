/*
 * Builds MVI stores and connects them to callers. The factories create a StateStore under a parent
 * scope, and for a ViewModel that scope is viewModelScope. collectIntents hands suspend blocks to
 * the store. Inside those blocks, emitState reduces state and sendIntent posts side effects.
 * observeOnLifecycle lets a UI owner collect both streams.
 */
package store

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope

import com.yandex.pay.inapps.core.mvi.components.Store
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.mvi.components.StoreHost

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun <STATE : Any, SIDE_EFFECT : Any> ViewModel.createViewModelStore(
    initialState: STATE,
    config: StoreConfig,
): Store<STATE, SIDE_EFFECT> {
    // Using viewModelScope as the parent ties the store's work to the ViewModel, because that
    // scope is cancelled when the ViewModel is cleared.
    return createStore(
        initialState = initialState,
        coroutineScope = viewModelScope,
        config = config
    )
}

internal fun <STATE : Any, SIDE_EFFECT : Any> createStore(
    initialState: STATE,
    coroutineScope: CoroutineScope,
    config: StoreConfig
): Store<STATE, SIDE_EFFECT> {
    return StateStore(
        initialState = initialState,
        parentScope = coroutineScope,
        config = config,
    )
}

internal fun <STATE : Any, SIDE_EFFECT : Any> StoreHost<STATE, SIDE_EFFECT>.collectIntents(
    intent: suspend ViewModelState<STATE, SIDE_EFFECT>.() -> Unit,
) {
    // The block runs with a ViewModelState receiver, which is what makes emitState and sendIntent
    // callable inside it.
    store.dispatch(intent)
}

// The callback's result becomes the new state.
internal suspend fun <STATE : Any> ViewModelState<STATE, *>.emitState(onUpdate: ReducerScope<STATE>.() -> STATE) {
    reduce(onUpdate)
}

/**
 * The value is posted as a side effect; it does not change state.
 */
internal suspend fun <SIDE_EFFECT : Any> ViewModelState<*, SIDE_EFFECT>.sendIntent(intent: SIDE_EFFECT) {
    postSideEffect(intent)
}

// Collects state and side effects only while the owner is at least in the given lifecycle state.
internal fun <STATE : Any, SIDE_EFFECT : Any> StoreHost<STATE, SIDE_EFFECT>.observeOnLifecycle(
    lifecycleOwner: LifecycleOwner,
    lifecycleState: Lifecycle.State = Lifecycle.State.STARTED,
    onState: ((STATE) -> Unit)? = null,
    onSideEffect: ((SIDE_EFFECT) -> Unit)? = null,
) {
    // Launching in lifecycleScope ends all collection when the owner is destroyed.
    lifecycleOwner.lifecycleScope.launch {
        // repeatOnLifecycle cancels the block when the owner drops below lifecycleState and reruns
        // it on re-entry, so both flows are collected again on every start.
        lifecycleOwner.lifecycle.repeatOnLifecycle(lifecycleState) {
            // Each flow gets its own launch because collect does not return, so one collector
            // would otherwise block the other. A null callback skips its flow entirely.
            onState?.let { stateCallback ->
                launch {
                    store.state.collect { state ->
                        stateCallback(state)
                    }
                }
            }
            onSideEffect?.let { sideEffectCallback ->
                launch {
                    store.sideEffects.collect { event ->
                        sideEffectCallback(event)
                    }
                }
            }
        }
    }
}
