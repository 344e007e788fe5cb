/*
 * Wraps a BackendUseCase in DelegatingUseCase without adding behavior of its own.
 */
package app.usecase2

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class FirstBackendUseCase(
    backendUseCase: BackendUseCase<*, *, *, *>,
) : DelegatingUseCase(backendUseCase)
