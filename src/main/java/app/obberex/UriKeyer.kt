package app.obberex

import android.content.ContentResolver
import android.net.Uri
import clock.ConfigurationUtils
import coil.key.Keyer
import coil.request.Options

class UriKeyer : Keyer<Uri> {
    override fun key(data: Uri, options: Options): String {
        // Resource URIs can resolve differently per configuration, so the key includes it.
        return if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            "${data}-${ConfigurationUtils.configurationKey(options.context.resources.configuration)}"
        } else {
            // Other schemes key on the full URI string, so equal URIs share one cache entry.
            data.toString()
        }
    }
}
