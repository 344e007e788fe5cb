// Stand-in for the remote-config client's identifier callback (com.yandex.varioqub).
package com.yandex.varioqub.analyticadapter

interface AdapterIdentifiersCallback {
    fun onSuccess(identifier: String)
}
