/*
 * Forwards each snackbar event from a flow to the host controller. Show events display a snackbar,
 * Discard events dismiss the one stored under its title resource, and any other event is ignored.
 */
package app.snackbar.host

import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarEventCollector(private val host: SnackbarHostController) :
    FlowCollector<SnackbarEvent> {
    override suspend fun emit(value: SnackbarEvent) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: SnackbarEvent) {
        when (event) {
            is SnackbarEvent.Show -> host.showSnackbar(event)
            is SnackbarEvent.Discard -> host.removeSnackbar(event.titleRes)
            else -> Unit
        }
    }
}
