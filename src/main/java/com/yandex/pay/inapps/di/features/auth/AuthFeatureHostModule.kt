/*
 * Builds an AuthFeature on each injection, using the factory that the activity's FeatureComponents
 * holder stores under AuthFeature's class.
 */
package com.yandex.pay.inapps.di.features.auth

import com.yandex.pay.inapps.core.di.feature.FeatureFactory
import com.yandex.pay.inapps.feature.auth.api.AuthFeature

import dagger.Module
import dagger.Provides

import app.features2.FeatureComponents

@Module
interface AuthFeatureHostModule {
    companion object AuthFeatureProvider {
        @Provides
        fun provideAuthFeature(
            featuresFactoriesHolder: FeatureComponents,
        ): AuthFeature {
            // If no entry exists, casting null to AuthFeature throws. An entry that is not a
            // FeatureFactory throws ClassCastException.
            val authFeatureFactory = featuresFactoriesHolder.features[AuthFeature::class.java] as FeatureFactory?
            return (authFeatureFactory?.create()) as AuthFeature
        }
    }
}
