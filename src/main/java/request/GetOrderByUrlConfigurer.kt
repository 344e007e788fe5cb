/*
 * Supplies a request-options callback that sets isEnabled to false for order-by-URL lookups.
 */
package request

import app.network.request.BaseRequest.RequestOptions

internal object GetOrderByUrlConfigurer {
    fun configure(options: RequestOptions) {
        options.isEnabled = false
    }
}
