/*
 * Downloads an image from a URL and wraps the decoded bitmap as a drawable using the context's
 * resources. fetchDrawable moves the blocking network and decode work onto the IO dispatcher, and
 * downloadDrawable turns any exception into null.
 */
package app.images

import javax.inject.Inject
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.withContext
import java.net.URL

internal class ImageLoader2 @Inject constructor(
    private val context: Context,
    private val dispatchers: CoroutineDispatchers,
) {

    suspend fun fetchDrawable(url: String): Drawable? = withContext(dispatchers.io) {
        downloadDrawable(url)
    }

    // Returns null if the image can't be downloaded or decoded.
    private fun downloadDrawable(url: String): Drawable? = try {
        val urlConnection = URL(url).openConnection()
        val inputStream = urlConnection.getInputStream()
        // use closes the stream even when decoding throws.
        val bitmap: Bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        BitmapDrawable(context.resources, bitmap)
    } catch (e: Exception) {
        null
    }
}
