package app.usecase5

import app.usecase.BackendUseCase
import app.usecase.DelegatingUseCase

/*
* Обертка для [BackendUseCase]
* */
class BackendUseCaseWrapperThree(
    backendUseCase: BackendUseCase<*, *, *, *>
) : DelegatingUseCase(backendUseCase)
