/*
 * Supplies the store configuration: work is launched in the shared IO scope, while its coroutine
 * context uses the default dispatcher.
 */
package store

import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

internal class CoroutineStoreConfig(
    coroutineScopes: CoroutineScopes,
    coroutineDispatchers: CoroutineDispatchers,
) : StoreConfig {
    override val scope: CoroutineScope = coroutineScopes.ioScope
    /**
     * The dispatcher comes from the default pool, not from the IO scope above.
     */
    override val context: CoroutineDispatcher = coroutineDispatchers.default
}
