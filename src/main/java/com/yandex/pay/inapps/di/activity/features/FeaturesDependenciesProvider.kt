package com.yandex.pay.inapps.di.activity.features

import com.yandex.pay.inapps.core.di.feature.ProjectFeatureDependencies
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.nfc.api.NfcFeatureDependencies

/**
 * The activity component as the dependencies it hands to features.
 */
internal interface FeaturesDependenciesProvider : ProjectFeatureDependencies, InitAuthDependencies, NfcFeatureDependencies
