package app.di.providers

import app.navigation.bottomsheet.BottomSheetRouterImpl
import payment.navigation.fullscreen.FullscreenRouterImpl
import com.yandex.pay.inapps.core.navigation.NavigatorHolder
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes

/**
 * Each router impl is exposed both as its router interface and as a NavigatorHolder, so routing
 * and navigation go through one object.
 */
class NavigationModule {

    fun provideBottomSheetRouter(impl: BottomSheetRouterImpl): BottomSheetRouter {
        return impl
    }

    fun provideBottomSheetNavigator(impl: BottomSheetRouterImpl): NavigatorHolder {
        return impl
    }

    /**
     * Each call builds a new instance. The router and navigator share state only if both receive
     * the same impl.
     */
    fun provideBottomSheetImpl(coroutineScopes: CoroutineScopes): BottomSheetRouterImpl {
        return BottomSheetRouterImpl(coroutineScopes)
    }

    fun provideFullscreenRouter(impl: FullscreenRouterImpl): FullscreenRouter {
        return impl
    }

    fun provideFullscreenNavigator(impl: FullscreenRouterImpl): NavigatorHolder {
        return impl
    }

    fun provideFullscreenImpl(coroutineScopes: CoroutineScopes): FullscreenRouterImpl {
        return FullscreenRouterImpl(coroutineScopes)
    }
}
