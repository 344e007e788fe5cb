/*
 * Picks a status mapper by the DTO's productType string and applies it to the DTO's status.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseTypeMapper(
    private val productMappers: ProductTypeMappers
) : (ProductStatusDto) -> Any {

    override fun invoke(statusDto: ProductStatusDto): Any {
        // Matching is exact and case-sensitive, and CONSUMABLE and NON_CONSUMABLE share the same
        // mapper.
        return when (statusDto.productType) {
            "CONSUMABLE", "NON_CONSUMABLE" -> productMappers.consumableMapper(statusDto.status)
            "APPLICATION" -> productMappers.applicationStatusMapper(statusDto.status)
            "SUBSCRIPTION" -> productMappers.subscriptionMapper(statusDto.status)
            else -> {
                val exception = IllegalStateException("Unknown product type: ${statusDto.productType}")
                // Logging before throwing records the unknown type even if the caller catches the
                // exception.
                productMappers.errorReporter.logger.error(exception)
                throw exception
            }
        }
    }
}
