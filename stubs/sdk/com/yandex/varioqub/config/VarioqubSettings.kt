// Stand-in for the remote-config client's settings (com.yandex.varioqub): API key and fetch throttle.
package com.yandex.varioqub.config

class VarioqubSettings private constructor(val apiKey: String, val throttleInterval: Long) {
    class Builder(private val apiKey: String) {
        private var throttleInterval = 0L

        fun withThrottleInterval(interval: Long): Builder = apply { throttleInterval = interval }

        fun build(): VarioqubSettings = VarioqubSettings(apiKey, throttleInterval)
    }
}
