package com.yandex.pay.inapps.core.di.feature

/**
 * What the host activity hands to features; each feature casts it to its own dependencies
 * interface.
 */
interface ProjectFeatureDependencies
