/*
 * Picks the purchase button text for a subscription price label and fills the label's price into a
 * string resource.
 */
package ru.rustore.sdk.pay.internal

import android.content.res.Resources
import ru.rustore.sdk.pay.R

internal fun SubscriptionPriceLabel.purchaseButtonText(resources: Resources): String =
    when (this) {
        is SubscriptionPriceLabel.TrialPeriod -> resources.getString(R.string.sdk_pay_subs_not_required_period_purchase_button, price)
        is SubscriptionPriceLabel.PromoPeriod -> resources.getString(R.string.sdk_pay_subs_not_required_period_purchase_button, price)
        is SubscriptionPriceLabel.StandardPeriod -> resources.getString(R.string.sdk_pay_subs_standard_period_purchase_button, price)
    }
