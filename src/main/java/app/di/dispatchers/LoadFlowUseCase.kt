/*
 * Supplies a flow of Urls for Unit input, with the base flow use case bound to the main
 * dispatcher.
 */
package app.di.dispatchers

import app.usecase.FlowDispatchUseCase
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.flow.flow

internal class LoadFlowUseCase(
    dispatchers: CoroutineDispatchers,
) : FlowDispatchUseCase<Unit, app.di.common.Urls>(
    dispatchers = dispatchers.main,
) {

    override fun createFlow(params: Unit) = flow<app.di.common.Urls> {
    }
}
