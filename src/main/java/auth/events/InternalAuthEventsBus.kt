/*
 * Turns authorization outcomes into AuthorizationFlowEvent values on one shared flow that
 * observers collect through events. emitToken wraps the raw string in an OAuthToken as Succeeded,
 * and onAuthCancelled sends Cancelled.
 */
package auth.events

import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsEmitter
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsObserver
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import oauth.OAuthToken

class InternalAuthEventsBus : InternalAuthEventsEmitter, InternalAuthEventsObserver {

    /**
     * With no replay and one buffer slot that drops the oldest event, tryEmit never suspends. A
     * late subscriber misses earlier events, and a slow one sees only the newest.
     */
    private val mutableEvents = MutableSharedFlow<AuthorizationFlowEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val eventsFlow: Flow<AuthorizationFlowEvent> = mutableEvents

    override fun emitToken(token: String) {
        mutableEvents.tryEmit(AuthorizationFlowEvent.Succeeded(OAuthToken(token)))
    }

    override fun onAuthCancelled() {
        mutableEvents.tryEmit(AuthorizationFlowEvent.Cancelled)
    }

    override val events: Flow<AuthorizationFlowEvent> get() = eventsFlow
}
