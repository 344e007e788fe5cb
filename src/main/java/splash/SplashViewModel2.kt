/*
 * Base splash view model that starts fetching its data as soon as it is constructed and holds the
 * splash for a minimum time before passing the data to handleResult. A separate boolean flag,
 * exposed read-only as loadingState, is toggled by showLoading and hideLoading.
 */
package splash

import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import mvi.ui.RouterViewModel
import store.collectIntents

internal abstract class SplashViewModel2<DATA>(
    storeConfig: StoreConfig,
    router: FullscreenRouter
) : RouterViewModel<SplashState, RouterEvent>(
    initialState = SplashState(),
    storeConfig = storeConfig,
    router = router
) {

    private val screenName: String = "summary"

    /**
     * Starts false, and only showLoading and hideLoading change it.
     */
    private val state = MutableStateFlow(false)

    protected val loadingState: StateFlow<Boolean> = state

    init {
        startLoading()
    }

    // Waits for both the summary and a minimum splash duration before handling the result.
    private fun startLoading() = collectIntents {
        coroutineScope {
            val request = async { fetchSummary() }
            val minDuration = async { delay(MIN_SPLASH_DURATION_MS) }
            // Both coroutines already run at once, so the wait lasts as long as the slower one: a
            // 150 ms fetch is handled at about 400 ms. If fetchSummary throws, coroutineScope
            // cancels the delay and handleResult is skipped.
            val response = request.await()
            minDuration.await()
            handleResult(response)
        }
    }

    protected abstract suspend fun fetchSummary(): DATA

    protected abstract suspend fun handleResult(response: DATA)

    fun hideLoading() {
        state.value = false
    }

    fun showLoading() {
        state.value = true
    }

    private companion object {
        private const val MIN_SPLASH_DURATION_MS = 400L
    }
}
