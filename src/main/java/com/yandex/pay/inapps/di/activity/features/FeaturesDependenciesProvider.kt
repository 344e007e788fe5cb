package com.yandex.pay.inapps.di.activity.features

import com.yandex.pay.inapps.core.di.feature.ProjectFeatureDependencies

/**
 * The activity component as the dependencies it hands to features.
 */
interface FeaturesDependenciesProvider : ProjectFeatureDependencies
