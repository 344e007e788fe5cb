/*
 * Wraps a backend use case of any type arguments in DelegatingUseCase.
 */
package sbp.usecase

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class DefaultBackendUseCase(
    backendUseCase: BackendUseCase<*, *, *, *>
) : DelegatingUseCase(backendUseCase)
