/*
 * Holds the backend error screen state, seeded with the session id. It leaves retry and cancel
 * handling to subclasses and sends the copied-to-clipboard snackbar through SnackbarDataEmitter.
 */
package app.ui.error

import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.base.presentation.features.error.BackendErrorSideEffect
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.Router
import mvi.ui.RouterViewModel
import strings.StringRes
import values.SessionId

internal abstract class BackendErrorStore(
    storeConfig: StoreConfig,
    router: Router,
    sessionId: SessionId,
    private val snackbarDataEmitter: SnackbarDataEmitter
) : RouterViewModel<BackendErrorUiState, BackendErrorSideEffect>(
    initialState = BackendErrorUiState(
        sessionId = sessionId
    ),
    storeConfig = storeConfig,
    router = router
) {
    /**
     * Emits a one-off snackbar event instead of updating the UI state, so the state stays
     * unchanged.
     */
    fun showCopiedSnackbar() {
        snackbarDataEmitter.emit(SnackbarEvent.Show(titleRes = StringRes.copiedToClipboard))
    }

    abstract fun onRetryRequested()

    abstract fun onCancelRequested()
}
