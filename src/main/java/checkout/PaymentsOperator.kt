/*
 * Carries only an optional, untyped phone list whose entries may also be null.
 */
package checkout

data class PaymentsOperator(
    val phones: List<@JvmSuppressWildcards Any?>?
)
