// Stand-in for the remote-config client's fetch error kinds (com.yandex.varioqub).
package com.yandex.varioqub.config

enum class FetchError {
    NETWORK_ERROR,
    INTERNAL_ERROR,
}
