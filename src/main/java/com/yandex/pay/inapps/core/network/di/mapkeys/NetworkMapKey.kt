package com.yandex.pay.inapps.core.network.di.mapkeys

import dagger.MapKey

/**
 * Dagger treats this as a key for multibound map entries.
 */
@MapKey
internal annotation class NetworkMapKey
