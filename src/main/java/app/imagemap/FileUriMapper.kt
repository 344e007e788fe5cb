/*
 * A Coil mapper that turns a URI into a File when it passes a set of local-path checks.
 */
package app.imagemap

import android.net.Uri
import coil.map.Mapper
import coil.request.Options
import java.io.File

class FileUriMapper : Mapper<Uri, File> {
    override fun map(data: Uri, options: Options): File? = toFile(data = data, options = options)

    fun toFile(data: Uri, options: Options): File? {
        if (!data.isLocalFileUri()) return null
        // The path is non-null here, because a null path becomes "" and fails the slash check.
        return File(data.path!!)
    }

    /**
     * Requires a null or file scheme and a path containing a slash, along with the two t.k_2 calls
     * as written.
     */
    private fun Uri.isLocalFileUri(): Boolean =
        !t.k_2.q(this) &&
            (scheme == null || scheme == "file") &&
            path.orEmpty().contains('/') &&
            t.k_2.h(this) != null
}
