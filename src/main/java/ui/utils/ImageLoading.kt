/*
 * Loads images with Coil, either by suspending for a bitmap or by enqueuing a request that draws
 * into an ImageView. The ImageView helpers use the loader from ImageLoaderProvider and return the
 * request's Job. loadImageWithCallback builds on loadImageWith, adding an error drawable and a
 * CallbackListener.
 */
package ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import coil.request.ImageRequest
import coil.Coil
import coil.decode.SvgDecoder
import coil.request.ErrorResult
import coil.request.SuccessResult
import app.imaging.ImageLoaderProvider
import kotlinx.coroutines.Job

/**
 * Suspends until the request finishes, using Coil's singleton loader rather than
 * ImageLoaderProvider.
 */
internal suspend fun loadBitmap(context: Context, url: String): Bitmap? {
    val imageLoader = Coil.imageLoader(context)

    val request = ImageRequest.Builder(context)
        .data(url)
        .decoderFactory(SvgDecoder.Factory())
        .allowHardware(false)
        .build()

    val result = imageLoader.execute(request)

    // Null unless the result is a SuccessResult whose drawable is a BitmapDrawable.
    return (result as? SuccessResult)?.drawable?.let { it as? BitmapDrawable }?.bitmap
}

internal fun ImageView.loadImage(data: Any?): Job {
    val context = context
    val loader = ImageLoaderProvider.getImageLoader(context)
    val request = ImageRequest.Builder(context)
        .data(data)
        .target(this)
        .build()
    // The returned Job can be used to cancel the load.
    return loader.enqueue(request).job
}

internal fun ImageView.loadImageWithCallback(
        data: Any?,
        errorRes: Int,
        callback: (() -> Unit)? = null
): Job {
    // callback goes only to the listener; errorRes goes to error.
    return loadImageWith(data) {
        it.listener(CallbackListener(callback))
        it.error(errorRes)
    }
}

internal fun ImageView.loadImageWith(
        data: Any?,
        builder: (ImageRequest.Builder) -> Unit
): Job {
    val context = context
    val loader = ImageLoaderProvider.getImageLoader(context)
    val request = ImageRequest.Builder(context).data(data).target(this)
    // The builder runs after data and target are set, so it can add options or override them.
    builder(request)
    return loader.enqueue(request.build()).job
}

class CallbackListener(private val callback: (() -> Unit)?) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {
        // do nothing
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        // do nothing
    }

    override fun onCancel(request: ImageRequest) {
        // do nothing
    }

    /**
     * Only onError invokes the callback; the other events are ignored. A null callback does nothing.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) {
        callback?.invoke()
    }

}
