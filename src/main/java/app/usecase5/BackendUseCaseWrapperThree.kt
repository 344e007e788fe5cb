package app.usecase5

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/*
* Обертка для [BackendUseCase]
* */
internal class BackendUseCaseWrapperThree(
    backendUseCase: BackendUseCase<*, *, *, *>
) : DelegatingUseCase(backendUseCase)
