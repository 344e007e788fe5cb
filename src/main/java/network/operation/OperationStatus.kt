/*
 * Enumerates operation states, parsing lowercase status text and returning null for anything
 * unrecognized.
 */
package network.operation

enum class OperationStatus {
	PENDING,
	FINISHED,
	FAILED,
	SKIPPED,

	;

	companion object {
		fun fromString(s: String) = when (s) {
			"pending"  -> PENDING
			"finished" -> FINISHED
			"failed"   -> FAILED
			"skipped"  -> SKIPPED
			else       -> null
		}
	}
}
