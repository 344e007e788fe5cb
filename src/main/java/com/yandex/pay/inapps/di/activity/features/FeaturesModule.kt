package com.yandex.pay.inapps.di.activity.features

import dagger.Module

import app.features2.FeatureComponents
import features.FeatureRegistry

@Module
internal interface FeaturesModule {
    companion object FeaturesProvider {
        /**
         * Builds a new FeatureRegistry on every call.
         */
        fun provideFeatureRegistry() : FeatureRegistry = FeatureRegistry()

        fun provideFeaturesFactoriesHolder(
            features: @JvmSuppressWildcards MutableMap<Class<*>, Any>,
        ): FeatureComponents = FeatureComponents(features)
    }
}
