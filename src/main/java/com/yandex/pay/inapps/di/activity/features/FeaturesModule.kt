/*
 * Registers the activity's navigation features in a multibound map keyed by each feature's API
 * class. It then derives two views of that map: an activity-scoped FeatureComponents holder built
 * from a copy of the map, and the set of entries that are FeaturesGraph instances.
 * AuthFeatureHostModule reads features out of that holder, so the holder must stay activity-scoped
 * to hand every caller the same copy.
 */
package com.yandex.pay.inapps.di.activity.features

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import dagger.multibindings.Multibinds

import app.features2.FeatureComponents
import app.navigation3.CartNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.CartFeature
import app.navigation3.CashbackNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.CashbackFeature
import app.navigation3.ErrorNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.ErrorFeature
import app.navigation3.ExternalLinkNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.ExternalLinkFeature
import app.navigation3.SplitInfoNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.SplitInfoFeature
import app.navigation3.BillingContactsNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.BillingContactsFeature
import app.navigation3.UserSettingsNavFeature
import com.yandex.pay.inapps.base.presentation.navigation.api.UserSettingsFeature
import app.navigation3.BottomSheetNavFeatureImpl
import com.yandex.pay.inapps.base.presentation.navigation.api.BottomSheetNavFeature
import app.navigation3.AuthorizationNavFeature
import app.navigation3.PaymentNavFeature
import app.navigation3.PaymentWebViewNavFeature
import com.yandex.pay.inapps.core.di.feature.FeatureNavigationProvider
import com.yandex.pay.inapps.core.di.scopes.ActivityScope
import com.yandex.pay.inapps.core.navigation.FeatureKey
import com.yandex.pay.inapps.core.navigation.FeaturesGraph
import com.yandex.pay.inapps.presentation.navigation.api.AuthorizationFeature
import com.yandex.pay.inapps.presentation.navigation.api.PaymentFeature
import com.yandex.pay.inapps.presentation.navigation.api.PaymentWebViewFeature
import app.features2.MapHolder as FeatureRegistry

@Module
internal interface FeaturesModule {
    /**
     * The navigation of the features that come from outside the payment flow, by feature class.
     */
    @Multibinds
    fun featureNavigation(): Map<Class<*>, FeatureNavigationProvider>

    companion object FeaturesProvider {
        /**
         * One registry per activity: the feature components stored in it live as long as the screen.
         */
        @Provides
        @ActivityScope
        fun provideFeatureRegistry() : FeatureRegistry = FeatureRegistry()

        /**
         * One per activity: its feature factories keep the components they create (which the
         * registry holds only weakly) alive as long as the screen, so every screen gets the same one.
         */
        @Provides
        @ActivityScope
        fun provideFeaturesFactoriesHolder(
            features: @JvmSuppressWildcards MutableMap<Class<*>, Any>,
        ): FeatureComponents = FeatureComponents(HashMap<Any?, Any>(features))

        // Each @IntoMap entry below adds one pair to Map<Class<*>, Any>, keyed by its @FeatureKey
        // class, and two entries with the same key fail the Dagger build. The entries are
        // unscoped, so every request for the map calls these methods again and creates new feature
        // objects. For example, the graph set and the holder's copy are filled by separate calls,
        // so each holds a different PaymentNavFeature object.
        @Provides
        @IntoMap
        @FeatureKey(PaymentFeature::class)
        fun providePaymentFeature(): Any = PaymentNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(AuthorizationFeature::class)
        fun provideAuthorizationFeature(): Any = AuthorizationNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(PaymentWebViewFeature::class)
        fun providePaymentWebViewFeature(): Any = PaymentWebViewNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(CartFeature::class)
        fun provideCartFeature(): Any = CartNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(CashbackFeature::class)
        fun provideCashbackFeature(): Any = CashbackNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(ErrorFeature::class)
        fun provideErrorFeature(): Any = ErrorNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(ExternalLinkFeature::class)
        fun provideExternalLinkFeature(): Any = ExternalLinkNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(SplitInfoFeature::class)
        fun provideSplitInfoFeature(): Any = SplitInfoNavFeature()

        @Provides
        @IntoMap
        @FeatureKey(UserSettingsFeature::class)
        fun provideUserSettingsFeature(): Any = UserSettingsNavFeature()

        // This entry is keyed by the BottomSheetNavFeature interface itself, with
        // BottomSheetNavFeatureImpl as the value.
        @Provides
        @IntoMap
        @FeatureKey(BottomSheetNavFeature::class)
        fun provideBottomSheetNavFeature(): Any = BottomSheetNavFeatureImpl()

        // A new feature needs its own @IntoMap entry like this one to appear in the map and the
        // holder. It also appears in the graph set if it is a FeaturesGraph.
        @Provides
        @IntoMap
        @FeatureKey(BillingContactsFeature::class)
        fun provideBillingContactsFeature(): Any = BillingContactsNavFeature()

        /**
         * The graphs the activity nests into its root graph: every registered feature that has one.
         */
        @Provides
        fun provideFeatureGraphs(features: Map<Class<*>, @JvmSuppressWildcards Any>): Set<FeaturesGraph> =
            features.values.filterIsInstance<FeaturesGraph>().toSet()
    }
}
