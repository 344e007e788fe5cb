/*
 * Acts as an in-memory bus where emitters push snackbar events into one shared flow and observers
 * collect them through a read-only view of it.
 */
package app.snackbar

import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataObserver
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** SnackbarEventChannel is a messages bus for snackbar events.*/
internal class SnackbarEventChannel : SnackbarDataEmitter, SnackbarDataObserver {

    /**
     * With no replay, subscribers see only events emitted after they subscribe. Ten buffered slots
     * with oldest-dropping mean tryEmit never fails, and events sent while there are no
     * subscribers are lost.
     */
    private val eventFlow: MutableSharedFlow<SnackbarEvent> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun emitTitle(title: Int) {
        eventFlow.tryEmit(SnackbarEvent.Discard(title))
    }

    override fun emit(snackbarEvent: SnackbarEvent) {
        eventFlow.tryEmit(snackbarEvent)
    }

    override val events: SharedFlow<SnackbarEvent>
        get() = eventFlow.asSharedFlow()
}
