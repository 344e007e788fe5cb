package auth.events

import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsEmitter
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsObserver
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class InternalAuthEventsBus : InternalAuthEventsEmitter, InternalAuthEventsObserver {

    /**
     * No replay, so late collectors miss earlier events. One buffer slot with DROP_OLDEST means
     * tryEmit never fails or suspends. Only the newest event is kept when collectors lag.
     */
    private val events = MutableSharedFlow<AuthorizationFlowEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val eventsFlow: Flow<AuthorizationFlowEvent> = events

    override fun emitToken(token: String) {
        events.tryEmit(AuthorizationFlowEvent.Succeeded(token))
    }

    override fun onAuthCancelled() {
        events.tryEmit(AuthorizationFlowEvent.Cancelled)
    }

    override fun events() = eventsFlow
}
