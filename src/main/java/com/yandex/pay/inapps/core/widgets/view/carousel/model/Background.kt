package com.yandex.pay.inapps.core.widgets.view.carousel.model

import android.graphics.drawable.Drawable

/**
 * A payment method tile's background: the theme's default one, or a custom drawable or image URL.
 */
sealed interface Background {
    object Default : Background

    sealed interface CustomBackground : Background {
        data class DrawableBackground(val drawable: Drawable) : CustomBackground

        /**
         * The image is loaded from [url] and the tile is tinted with its dominant colour.
         */
        data class Url(val url: String) : CustomBackground
    }
}
