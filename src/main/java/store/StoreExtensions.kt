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

internal fun ViewModel.createViewModelStore(
    initialState: Any,
    config: StoreConfig,
): Store {
    // Tied to viewModelScope, so the store's coroutines are cancelled when the ViewModel is
    // cleared.
    return createStore(
        initialState = initialState,
        coroutineScope = viewModelScope,
        config = config
    )
}

internal fun createStore(
    initialState: Any,
    coroutineScope: CoroutineScope,
    config: StoreConfig
): Store {
    return StateStore(
        initialState = initialState,
        coroutineScope = coroutineScope,
        config = config,
    )
}

internal fun StoreHost.collectIntents(
    intent: suspend (StateAct<Any, Any>) -> Unit,
) {
    // Each act is wrapped in a StateAct before it reaches the callback.
    store.accumulate<Any, Any> { act ->
        intent(StateAct(act))
    }
}

// The callback's result becomes the new state.
internal suspend fun StateAct<Any, Any>.emitState(onUpdate: (ModelUpdate<Any>) -> Any) {
    act.enqueueUpdate { state -> onUpdate(ModelUpdate(state)) }
}

internal suspend fun StateAct<Any, Any>.sendIntent(intent: Any) {
    act.send(intent)
}

// Collects state and side effects only while the owner is at least in the given lifecycle state.
internal fun StoreHost.observeOnLifecycle(
    lifecycleOwner: LifecycleOwner,
    lifecycleState: Lifecycle.State = Lifecycle.State.STARTED,
    onState: ((Any) -> Unit)? = null,
    onSideEffect: ((Any) -> Unit)? = null,
) {
    // repeatOnLifecycle suspends until the owner is destroyed, so it runs in its own launched
    // coroutine.
    lifecycleOwner.lifecycleScope.launch {
        // The block is cancelled when the owner drops below lifecycleState and restarts on
        // re-entry.
        lifecycleOwner.lifecycle.repeatOnLifecycle(lifecycleState) {
            // State and side effects are collected in separate child coroutines so one cannot
            // block the other. A null callback skips that stream.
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
