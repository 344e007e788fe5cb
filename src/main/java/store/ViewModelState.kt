package store

/**
 * What an intent block runs on: the current state, a way to reduce it and a way to post a side
 * effect.
 */
interface ViewModelState<STATE : Any, SIDE_EFFECT : Any> {
    val state: STATE

    suspend fun reduce(reducer: ReducerScope<STATE>.() -> STATE)

    suspend fun postSideEffect(sideEffect: SIDE_EFFECT)
}

/**
 * The receiver of a reducer: the state at the moment the reducer runs.
 */
class ReducerScope<STATE : Any>(val state: STATE)

typealias IntentContext<STATE, SIDE_EFFECT> = ViewModelState<STATE, SIDE_EFFECT>
