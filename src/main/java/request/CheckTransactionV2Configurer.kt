/*
 * Supplies a request-options callback that sets isEnabled to false for v2 transaction checks.
 */
package request

import app.network.request.BaseRequest.RequestOptions

internal object CheckTransactionV2Configurer {
    fun configure(options: RequestOptions) {
        options.isEnabled = false
    }
}
