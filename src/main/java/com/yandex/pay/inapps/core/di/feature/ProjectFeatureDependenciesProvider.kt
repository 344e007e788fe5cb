/*
 * Contract that exposes ProjectFeatureDependencies through a single argument-free getDependencies
 * call.
 */
package com.yandex.pay.inapps.core.di.feature

interface ProjectFeatureDependenciesProvider {
    fun getDependencies(): ProjectFeatureDependencies
}
