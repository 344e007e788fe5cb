/*
 * UI model of one bank: a wrapped string id, an optional logo URL and a display name.
 */
package com.yandex.pay.inapps.core.widgets.banks.item

sealed interface BankItemContract {

    data class Item(
        val bankMemberId: Id,
        val logoUrl: String?,
        val bankName: String
    ) : BankItemContract {

        @JvmInline
        public value class Id(public val value: String)

    }
}
