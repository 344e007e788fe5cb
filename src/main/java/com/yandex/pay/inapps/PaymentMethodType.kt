package com.yandex.pay.inapps

/**
 * A kind of payment method a session listener may offer.
 */
public enum class PaymentMethodType {
    CARD,
}
