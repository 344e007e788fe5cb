package com.yandex.pay.inapps.core.di.feature

/**
 * Marks a feature's Dagger component; a [FeatureComponentFactory] creates it.
 */
interface FeatureComponent
