/*
 * Stateless mapper that wraps a PurchaseIdDto's id in the PurchaseId model type.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

internal object PurchaseIdMapper : Function1<PurchaseIdDto, PurchaseId> {
    override fun invoke(dto: PurchaseIdDto): PurchaseId =
        PurchaseId(dto.id)
}
