package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId

/**
 * Параметры для запроса расчета доступных для применения скидок к покупке.
 *
 * @property [purchaseId] идентификатор покупки, для которой рассчитываются доступные скидки.
 * @property [selectedCoupons] список идентификаторов купонов, выбранных пользователем для применения к покупке.
 * @property [bonusesSelectionState] выбранное пользователем состояние применения бонусных баллов
 * к покупке.
 */
internal data class DiscountSelectionParams(
    val purchaseId: PurchaseId,
    val selectedCoupons: List<String>?,
    val bonusesSelectionState: BonusState?
)
