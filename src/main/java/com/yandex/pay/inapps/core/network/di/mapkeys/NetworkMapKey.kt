/*
 * Dagger map key that files bindings in a multibound map by ApiEnvironment.
 */
package com.yandex.pay.inapps.core.network.di.mapkeys

import dagger.MapKey
import network.ApiEnvironment

@MapKey
internal annotation class NetworkMapKey(val value: ApiEnvironment)
