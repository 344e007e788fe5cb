package ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import coil.request.ImageRequest
import f.c_2
import h.v_2
import app.imaging.ImageLoaderProvider
import kotlinx.coroutines.Job
import image.e
import image.o_2

internal suspend fun loadBitmap(context: Context, url: String): Bitmap? {
    val imageLoader = c_2.a(context)

    val request = ImageRequest.Builder(context)
        .data(url)
        .d(v_2.b_2())
        .a(false)
        .build()

    val result = imageLoader.execute(request)

    // Null unless the result is an o_2 whose a() is a BitmapDrawable.
    return (result as? o_2)?.a()?.let { it as? BitmapDrawable }?.bitmap
}

internal fun ImageView.loadImage(data: Any?): Job {
    val context = context
    val loader = ImageLoaderProvider.getImageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(data)
        .target(this)
        .build()
    return loader.enqueue(request).a()
}

internal fun ImageView.loadImageWithCallback(
        data: Any?,
        errorRes: Int,
        callback: (() -> Unit)? = null
): Job {
    // callback goes only to the listener; errorRes goes to f.
    return loadImageWith(data) {
        it.listener(CallbackListener(callback))
        it.f(errorRes)
    }
}

internal fun ImageView.loadImageWith(
        data: Any?,
        builder: (ImageRequest.Builder) -> Unit
): Job {
    val context = context
    val loader = ImageLoaderProvider.getImageLoader(context)
    val request = ImageRequest.Builder(context).data(data).target(this)
    // builder runs after data and target are set, so it may override either before build.
    builder(request)
    return loader.enqueue(request.build()).a()
}

class CallbackListener(private val callback: (() -> Unit)?) : ImageRequest.Listener {
    override fun a(request: ImageRequest) {
        // do nothing
    }

    override fun b(request: ImageRequest, result: o_2) {
        // do nothing
    }

    override fun c(request: ImageRequest) {
        // do nothing
    }

    /**
     * Only d invokes the callback; a, b and c ignore their events. A null callback does nothing.
     */
    override fun d(request: ImageRequest, error: e) {
        callback?.invoke()
    }

}
