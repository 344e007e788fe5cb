package com.yandex.pay.inapps

/**
 * The backend a payment session works against: production or the sandbox for testing.
 */
enum class YPayApiEnvironment {
    PROD,
    SANDBOX,
}
