/*
 * A closed set of carousel entries: an empty slot, plus entries nested under PaymentMethod.
 * Because the set is closed, a when over CarouselItem can name every case without an else branch.
 */
package com.yandex.pay.inapps.core.widgets.view.carousel.model

sealed interface CarouselItem {
    object EmptyItem : CarouselItem
    sealed interface PaymentMethod : CarouselItem {
        object SbpItem : CarouselItem
        object AddCardItem : CarouselItem
        /**
         * Every card exposes an id. PayCard always carries a background, while UserCard may have
         * no logo and no background.
         */
        sealed interface Card : CarouselItem {
            val id: String

            data class PayCard(
                override val id: String,
                val cardInfo: String,
                val background: Background,
            ) : Card

            data class UserCard(
                override val id: String,
                val logoUrl: String?,
                val cardInfo: String,
                val bankName: String,
                val background: Background?,
            ) : Card
        }

        data class UserSbpToken(
            val id: String,
            val logoUrl: String?,
            val bankName: String,
            val background: Background?,
        ) : CarouselItem
    }
}
