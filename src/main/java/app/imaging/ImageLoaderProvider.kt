/*
 * Hands out one shared image loader, built lazily with SVG decoding added to its components.
 * getImageLoader reads the volatile field without locking, then checks again under the object
 * lock, so concurrent first calls build only one loader.
 */
package app.imaging

import android.content.Context
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder

internal object ImageLoaderProvider {

    @Volatile
    private var imageLoader: ImageLoader? = null

    private fun buildImageLoader(
        context: Context
    ): ImageLoader {
        val builder = ImageLoader.Builder(context)
        val componentsBuilder = ComponentRegistry.Builder()
        componentsBuilder.add(SvgDecoder.Factory())

        return builder
            .components(componentsBuilder.build())
            .build()
    }

    fun getImageLoader(context: Context): ImageLoader {
        // Only the context of the call that builds the loader is used; later contexts are ignored.
        val loader = imageLoader

        if (loader != null) {
            return loader
        } else {
            synchronized(this) {
                val existingLoader = imageLoader
                if (existingLoader != null) {
                    return existingLoader
                } else {
                    val newLoader = buildImageLoader(context)
                    imageLoader = newLoader
                    return newLoader
                }
            }
        }
    }
}
