/*
 * Dagger map key that files bindings by a two-valued Flag, YES or NO.
 */
package com.yandex.pay.inapps.core.network.di.mapkeys

import dagger.MapKey

@MapKey
internal annotation class OkHttpClientKey(val value: Flag) {
    enum class Flag {
        YES,
        NO,
    }
}
