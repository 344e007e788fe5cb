/*
 * Holds one observable state value: readers collect the read-only stateFlow, and update applies a
 * reducer atomically through MutableStateFlow.update, which may rerun the reducer under
 * contention.
 */
package app.state

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class StateHolder<T>(initial: T) {
    private val state: MutableStateFlow<T> = MutableStateFlow(initial)
    val stateFlow: StateFlow<T> = state.asStateFlow()

    // Snapshot of the state taken at construction time.
    private val current: T = stateFlow.value

    fun update(reducer: (T) -> T) = state.update(reducer)
}
