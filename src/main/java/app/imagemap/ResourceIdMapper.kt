/*
 * A Coil mapper from an integer resource ID to an android.resource URI in the app's own package,
 * used only when the ID resolves.
 */
package app.imagemap

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri
import coil.map.Mapper
import coil.request.Options

class ResourceIdMapper : Mapper<Int, Uri> {
    override fun map(data: Int, options: Options): Uri? = toResourceUri(data, options)

    fun toResourceUri(data: Int, options: Options): Uri? {
        if (!options.context.hasResource(data)) return null
        return "android.resource://${options.context.packageName}/$data".toUri()
    }

    private fun Context.hasResource(id: Int): Boolean {
        // An unknown ID makes getResourceEntryName throw NotFoundException, which becomes false
        // here, so map returns null.
        return try {
            resources.getResourceEntryName(id) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }
}
