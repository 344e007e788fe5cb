package operations

import network.operation.OperationId
import network.operation.OperationStatus
import store2.StateStore

/**
 * The latest status of each operation the backend runs on a transaction, as polling reports it.
 */
internal class OperationsRepository : StateStore<Map<OperationId, OperationStatus>>(emptyMap())
