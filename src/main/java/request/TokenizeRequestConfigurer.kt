/*
 * Supplies a request-options callback that sets isEnabled to false for tokenization requests.
 */
package request

import app.network.request.BaseRequest.RequestOptions

internal object TokenizeRequestConfigurer {
    fun configure(options: RequestOptions) {
        options.isEnabled = false
    }
}
