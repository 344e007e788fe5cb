/*
 * Optional timeout in milliseconds and retry count; either may be null.
 */
package remoteconfig

data class RetriesData(
	val timeoutMs: Long?,
	val retriesCount: Int?
)
