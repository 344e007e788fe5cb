package app.features2

import androidx.fragment.app.Fragment
import com.yandex.pay.inapps.core.di.feature.FeaturesComponentsStoreProvider
import com.yandex.pay.inapps.core.di.feature.ProjectFeatureDependencies
import com.yandex.pay.inapps.core.di.feature.ProjectFeatureDependenciesProvider

/**
 * Returns the feature components store of the host activity.
 *
 * @throws ClassCastException if the host activity is not a [FeaturesComponentsStoreProvider]
 * or provides no store.
 */
fun Fragment.getComponentsStore(): MapHolder {
    // requireActivity throws IllegalStateException while the fragment is detached. A host that is
    // not a provider and a provider whose store is null both end in the same ClassCastException,
    // so callers cannot tell the two cases apart.
    return (requireActivity() as? FeaturesComponentsStoreProvider)?.getStore()
        ?: throw ClassCastException("Host activity must implement 'FeaturesComponentsStoreProvider'")
}

/**
 * Returns the project feature dependencies of the host activity.
 *
 * @throws ClassCastException if the host activity is not a [ProjectFeatureDependenciesProvider]
 * or provides no dependencies.
 */
fun Fragment.getProjectFeatureDependencies(): ProjectFeatureDependencies =
    (requireActivity() as? ProjectFeatureDependenciesProvider)?.getDependencies()
        ?: throw ClassCastException("Host activity must implement 'ProjectFeatureDependenciesProvider'")
