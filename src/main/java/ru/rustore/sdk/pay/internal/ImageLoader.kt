package ru.rustore.sdk.pay.internal

import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.single.subscribeOn
import java.net.URL

/**
 * Shows the image at a URL in an ImageView: the placeholder at once, the image once it is
 * downloaded (off the main thread), rounded by [cornerRadius]. A blank URL or a failed download
 * leaves the placeholder.
 */
internal object ImageLoader {
    fun load(imageView: ImageView, imageUrl: String, @DrawableRes placeholder: Int = 0, cornerRadius: Float = 0f) {
        if (placeholder != 0) imageView.setImageResource(placeholder)
        if (imageUrl.isBlank()) return
        imageView.tag = imageUrl
        Single.from { URL(imageUrl).openStream().use(BitmapFactory::decodeStream) }
            .subscribeOn(Dispatchers.io)
            .observeOn(Dispatchers.main)
            .subscribe(onSuccess = { bitmap ->
                // A recycled view may show another image by now.
                if (bitmap == null || imageView.tag != imageUrl) return@subscribe
                val drawable = RoundedBitmapDrawableFactory.create(imageView.resources, bitmap)
                drawable.cornerRadius = cornerRadius
                imageView.setImageDrawable(drawable)
            }, onError = {})
    }
}
