package operations

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import network.operation.OperationId
import network.operation.OperationStatus
import store2.StateStore

/**
 * The latest status of each operation the backend runs on a transaction, as polling reports it.
 */
@SessionScope
internal class OperationsRepository @Inject constructor() : StateStore<Map<OperationId, OperationStatus>>(emptyMap())
