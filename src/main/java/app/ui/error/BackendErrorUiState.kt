package app.ui.error

import values.SessionId

/**
 * The server error screen's state: the session whose request failed, shown as the error's details.
 */
internal data class BackendErrorUiState(val sessionId: SessionId)
