/*
 * A Coil mapper that parses any string into a Uri; it ignores options and never returns null.
 */
package app.imagemap

import android.net.Uri
import androidx.core.net.toUri
import coil.map.Mapper
import coil.request.Options

class StringUriMapper : Mapper<String, Uri> {
    override fun map(data: String, options: Options): Uri? = toUri(data, options)

    fun toUri(data: String, options: Options): Uri {
        return data.toUri()
    }
}
