package com.yandex.pay.inapps.base.core.models.cards

/**
 * List of user payment methods represent as sealed interface.
 */
public interface UserPaymentMethod {

    /**
     * Id of a [UserPaymentMethod].
     */
    @JvmInline
    public value class Id(
        public val value: String,
    )
}
