package com.yandex.pay.inapps.core.utils.cache

/**
 * Marker type with no members; T only ties a cache to its value type.
 */
internal interface Cache<T>
