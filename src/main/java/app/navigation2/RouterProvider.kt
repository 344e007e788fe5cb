/*
 * Picks between a bottom-sheet and a fullscreen router.
 */
package app.navigation2

import com.yandex.pay.inapps.core.navigation.Router
import javax.inject.Provider

class RouterProvider(
    private val bottomSheetRouter: Provider<Router>,
    private val fullscreenRouter: Provider<Router>
) {

    /**
     * Each call asks only the chosen provider for a router; the other provider is not queried.
     */
    fun selectRouter(bottomSheet: Boolean): Router {
        return if (bottomSheet) {
            bottomSheetRouter.get()
        } else {
            fullscreenRouter.get()
        }
    }

}
