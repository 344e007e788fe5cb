/*
 * Supplies a request-options callback that sets isEnabled to false when a transaction is started.
 */
package request

import app.network.request.BaseRequest.RequestOptions

internal object StartTransactionConfigurer {
    fun configure(options: RequestOptions) {
        options.isEnabled = false
    }
}
