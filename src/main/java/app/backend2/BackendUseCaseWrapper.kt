/*
 * Adapts any BackendUseCase, whatever its four type arguments, into a DelegatingUseCase.
 */
package app.backend2

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

internal class BackendUseCaseWrapper(
    backendUseCase: BackendUseCase<*, *, *, *>,
) : DelegatingUseCase(backendUseCase)
