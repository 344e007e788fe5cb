package factories

import app.order.data.OrderSessionDataSource
import app.state.DeferredCache
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import v4.Order
import v4.PrepaymentRequest

/**
 * Loads each order once per request and shares the load among its callers; a failed load is
 * dropped, so the next call loads again.
 */
internal class OrderDetailsRepository(
    scopes: CoroutineScopes,
    private val orderDataSource: OrderSessionDataSource,
) : DeferredCache<PrepaymentRequest, Order>(scopes.ioScope) {

    override suspend fun loadFromSource(key: PrepaymentRequest): Result<Order> =
        orderDataSource.execute(key)
}
