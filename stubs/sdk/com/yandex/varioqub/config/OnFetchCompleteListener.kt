// Stand-in for the remote-config client's fetch callback (com.yandex.varioqub).
package com.yandex.varioqub.config

interface OnFetchCompleteListener {
    fun onSuccess()
    fun onError(message: String, error: FetchError)
}
