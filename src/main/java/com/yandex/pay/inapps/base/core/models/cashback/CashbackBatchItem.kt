/*
 * Declares three identifier kinds: two singletons, none and any, or a specific card id.
 */
package com.yandex.pay.inapps.base.core.models.cashback

public sealed class CashbackBatchItem {

    public sealed interface Id {

        public object NoneId : Id

        public object AnyId : Id

        public data class Card(private val cardId: String) : Id
    }
}
