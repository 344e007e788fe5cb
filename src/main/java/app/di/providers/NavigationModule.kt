/*
 * Supplies the bottom-sheet and fullscreen navigation objects for dependency injection. Each
 * implementation is built once per activity scope from CoroutineScopes. Unscoped provides methods
 * then return that same instance both as the router interface and as the navigator holder, so both
 * bindings of one kind act on a single shared object within an activity.
 */
package app.di.providers

import app.navigation.bottomsheet.BottomSheetRouterImpl
import payment.navigation.fullscreen.FullscreenRouterImpl
import com.yandex.pay.inapps.core.di.scopes.ActivityScope
import com.yandex.pay.inapps.core.navigation.NavigatorHolder
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetNavigator
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenNavigator
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import dagger.Module
import dagger.Provides

@Module
internal class NavigationModule {

    /**
     * Unscoped, so it creates nothing itself; it returns the activity-scoped instance from the
     * provider below.
     */
    @Provides
    fun provideBottomSheetRouter(impl: BottomSheetRouterImpl): BottomSheetRouter {
        return impl
    }

    @Provides
    fun provideBottomSheetNavigator(impl: BottomSheetRouterImpl): NavigatorHolder<BottomSheetNavigator> {
        return impl
    }

    /**
     * One instance per activity, so the router and the navigator holder share it.
     */
    @Provides
    @ActivityScope
    fun provideBottomSheetImpl(coroutineScopes: CoroutineScopes): BottomSheetRouterImpl {
        return BottomSheetRouterImpl(coroutineScopes)
    }

    @Provides
    fun provideFullscreenRouter(impl: FullscreenRouterImpl): FullscreenRouter {
        return impl
    }

    @Provides
    fun provideFullscreenNavigator(impl: FullscreenRouterImpl): NavigatorHolder<FullscreenNavigator> {
        return impl
    }

    /**
     * The activity scope makes both fullscreen bindings above resolve to one instance per
     * activity, as with the bottom-sheet implementation.
     */
    @Provides
    @ActivityScope
    fun provideFullscreenImpl(coroutineScopes: CoroutineScopes): FullscreenRouterImpl {
        return FullscreenRouterImpl(coroutineScopes)
    }
}
