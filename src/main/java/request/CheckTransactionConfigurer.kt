/*
 * Supplies a request-options callback that sets isEnabled to false for transaction checks.
 */
package request

import app.network.request.BaseRequest.RequestOptions

internal object CheckTransactionConfigurer {
    fun configure(options: RequestOptions) {
        options.isEnabled = false
    }
}
