/*
 * Maps a ProductStatusDto to a ProductStatus by choosing, from the holder, the mapper that matches
 * the DTO's type string. It then passes the DTO's value to that mapper.
 */
package ru.rustore.sdk.pay.internal

internal class ProductTypeMapper2(
    private val mapperHolder: ProductStatusSource,
) : (ProductStatusDto) -> ProductStatus {

    override fun invoke(statusDto: ProductStatusDto): ProductStatus {
        // Matching is exact and case-sensitive, so a type of "subscription" in lowercase falls
        // through to the failing branch.
        return when (statusDto.type) {
            "CONSUMABLE" ->
                mapperHolder.consumablePurchaseMapper.map(statusDto.value)
            "NON_CONSUMABLE" ->
                mapperHolder.consumablePurchaseMapper.map(statusDto.value)
            "APPLICATION" ->
                mapperHolder.purchaseStatusMapper.map(statusDto.value)
            "SUBSCRIPTION" ->
                mapperHolder.subscriptionMapper.map(statusDto.value)
            else ->
                // Logs the unknown type before failing
                throw IllegalStateException("Unknown product type: ${statusDto.type}").also {
                    // The also block runs before the throw, so the logger receives the same
                    // exception instance that then propagates to the caller.
                    mapperHolder.logger.errorLogger.error(it)
                }
        }
    }
}
