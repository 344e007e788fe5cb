/*
 * Supplier details: optional name, inn and an untyped phone list, each possibly null.
 */
package checkout

data class Supplier(
    val name: String?,
    val inn: String?,
    val phones: List<@JvmSuppressWildcards Any?>?
)
