package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.AmountLabel
import ru.rustore.sdk.pay.model.Description
import ru.rustore.sdk.pay.model.Price
import ru.rustore.sdk.pay.model.Url
import java.io.Serializable

/** What an app purchase shows: the app's page, text, price label and amounts. */
data class PurchaseInfo(
    val url: Url,
    val description: Description,
    val amountLabel: AmountLabel,
    val price: Price,
    val purchaseAmount: Price,
) : Serializable
