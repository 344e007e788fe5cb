/*
 * Implements an MVI store that keeps state in a MutableStateFlow and passes side effects through a
 * channel. dispatch queues each intent in an unbounded channel. A loop started in init takes
 * intents from that channel and launches each one as its own coroutine on parentScope. An intent
 * reads and reduces state and posts side effects through the shared reducerProcessor. Because
 * intents run concurrently, their effects may interleave at suspension points.
 */
package store

import com.yandex.pay.inapps.core.mvi.components.Store
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

internal class StateStore<STATE : Any, SIDE_EFFECT : Any>(
    initialState: STATE,
    parentScope: CoroutineScope,
    private val config: StoreConfig,
) : Store<STATE, SIDE_EFFECT> {
    /**
     * Only the intent-reading loop runs with config.context added. The intents themselves are
     * launched on parentScope and do not get it.
     */
    private val scope = parentScope + config.context

    private val mutableState: MutableStateFlow<STATE> = MutableStateFlow(initialState)

    /**
     * This is a rendezvous channel, so postSideEffect suspends until a collector takes the effect.
     * Because sideEffects uses receiveAsFlow, each effect reaches only one of several collectors.
     */
    private val processor = Channel<SIDE_EFFECT>()

    /**
     * UNLIMITED capacity means trySend never fails for lack of space.
     */
    private val intentChannel =
        Channel<suspend ViewModelState<STATE, SIDE_EFFECT>.() -> Unit>(Channel.UNLIMITED)

    private val reducerProcessor = object : ViewModelState<STATE, SIDE_EFFECT> {
        override val state: STATE
            get() = mutableState.value

        override suspend fun reduce(reducer: ReducerScope<STATE>.() -> STATE) {
            // update retries the lambda whenever another intent changes the state at the same
            // moment. A reducer may therefore run more than once and should only compute the new
            // state from the given one.
            mutableState.update {
                ReducerScope(it).reducer()
            }
        }

        override suspend fun postSideEffect(sideEffect: SIDE_EFFECT) {
            processor.send(sideEffect)
        }
    }

    override val state: StateFlow<STATE> = mutableState.asStateFlow()
    override val sideEffects: Flow<SIDE_EFFECT> = processor.receiveAsFlow()

    init {
        // The loop lives on scope and stops when that scope is cancelled, after which queued
        // intents are no longer started.
        scope.launch {
            for (intent in intentChannel) {
                // Each intent runs in its own coroutine on the parent scope
                parentScope.launch {
                    intent(reducerProcessor)
                }
            }
        }
    }

    override fun dispatch(intent: suspend ViewModelState<STATE, SIDE_EFFECT>.() -> Unit) {
        val offer = intentChannel.trySend(intent)
        when {
            offer.isSuccess -> Unit
            // The intent was not accepted right away, so send it with suspension
            else -> config.scope.launch {
                intentChannel.send(intent)
            }
        }
    }
}
