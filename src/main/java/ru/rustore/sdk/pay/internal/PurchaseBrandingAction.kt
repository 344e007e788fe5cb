package ru.rustore.sdk.pay.internal

/**
 * **Purpose:** Perform an action to save purchase branding data.
 * @param owner Repository to save data.
 */
internal class PurchaseBrandingAction(
    private val owner: Repository
): (ProductPurchaseDto) -> Unit {
    /**
     * **Purpose:** Save product purchase branding data.
     */
    override fun invoke(brandingData: ProductPurchaseDto) {
        // Replaces any stored branding with the branding from this purchase response.
        owner.purchaseBrandingDataSource.purchaseBranding = PurchaseBranding(
            brandingData.branding.data
        )
    }
}
