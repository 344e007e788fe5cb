/*
 * A Coil mapper that rewrites an android.resource URI naming a resource by type and name into one
 * naming it by numeric ID. The ID is looked up in the Resources of the package given as the
 * authority.
 */
package app.imagemap

import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri
import coil.map.Mapper
import coil.request.Options

class AndroidResourceUriMapper : Mapper<Uri, Uri> {
    override fun map(data: Uri, options: Options): Uri? = resolveResourceUri(data, options)

    fun resolveResourceUri(data: Uri, options: Options): Uri? {
        // Returns null for any other URI, so this mapper leaves it unchanged.
        if (!data.isAndroidResourceUri) return null

        val authority = data.authority.orEmpty()
        // Path segments are <type>/<name>
        val resourceId = with(options.context.packageManager.getResourcesForApplication(authority)) {
            getIdentifier(data.pathSegments[1], data.pathSegments[0], authority).also {
                check(it != Resources.ID_NULL) { "Invalid android.resource URI: $data" }
            }
        }

        return "android.resource://$authority/$resourceId".toUri()
    }

    private val Uri.isAndroidResourceUri get() = scheme == "android.resource" && !authority.isNullOrBlank() && pathSegments.size == 2
}
