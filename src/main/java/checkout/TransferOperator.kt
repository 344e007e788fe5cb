/*
 * Transfer operator details used by Agent; every field is nullable, and phones is untyped.
 */
package checkout

data class TransferOperator(
    val inn: String?,
    val name: String?,
    val address: String?,
    val phones: @JvmSuppressWildcards List<Any?>?
)
