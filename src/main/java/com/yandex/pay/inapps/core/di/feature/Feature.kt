package com.yandex.pay.inapps.core.di.feature

/**
 * Marks a feature's public entry point; each feature's API interface extends it and a
 * [FeatureFactory] creates it.
 */
interface Feature
