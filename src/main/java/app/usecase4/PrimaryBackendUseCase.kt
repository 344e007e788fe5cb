/*
 * Wraps a BackendUseCase in DelegatingUseCase under its own type, marked primary.
 */
package app.usecase4

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class PrimaryBackendUseCase(
    backendUseCase: BackendUseCase<*, *, *, *>
) : DelegatingUseCase(backendUseCase)
