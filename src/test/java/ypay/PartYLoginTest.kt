/*
 * Builds the auth feature from DaggerAuthFeatureComponent with hand-made InitAuthDependencies and
 * runs one login through it without an activity. A collector on Dispatchers.Main waits for the
 * feature's first event. The view model's launcher is then registered on an ActivityResultCaller
 * whose registry answers each launch at once with RESULT_OK. Both steps need the main looper
 * idled, because the scopes used here run on Dispatchers.Main. The test then checks the one root
 * route the router was sent to, the Succeeded event, and the token the TokenAuthFacade holds.
 */
package ypay

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.SavedStateHandle
import app.factory.viewmodel.MetricaReporter2
import app.features2.MapHolder
import app.oauth.OAuthScope
import app.text.MetricaEvent
import auth.token.FileTokenCache
import auth.token.MemoryTokenCache
import auth.token.TokenAuthFacade
import auth.token.TokenRepository
import com.yandex.authsdk.a_2
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import com.yandex.pay.inapps.feature.auth.impl.api.dependencies.InitAuthDependencies
import com.yandex.pay.inapps.feature.auth.impl.internal.di.DaggerAuthFeatureComponent
import errors.LabeledItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import navigation.route.ScreenRoute
import oauth.OAuthToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The login feature as its graph builds it: its events end Succeeded with the token of the user the
 * login SDK signs in, and the token is kept.
 */
@RunWith(RobolectricTestRunner::class)
class PartYLoginTest {

    /**
     * Filled only by newRootChain; the test expects exactly one route in it.
     */
    private val roots = mutableListOf<String>()

    /**
     * Ignores every navigation call except newRootChain, whose route it records.
     */
    private val router = object : FullscreenRouter {
        override fun finishWithResult(result: android.os.Parcelable) = Unit
        override fun navigateTo(routeData: ScreenRoute) = Unit
        override fun navigateToRootLink(rootLink: String) = Unit
        override fun navigateToGlobal(routeData: ScreenRoute) = Unit
        override fun newRootChain(routeData: ScreenRoute) { roots += routeData.route }
        override fun restartFlow(routeData: ScreenRoute) = Unit
        override fun goBack() = Unit
    }

    @After
    fun signOut() {
        // a_2.signedInToken is set by the test; clearing it after each test keeps its value from
        // reaching later tests in the same process.
        a_2.signedInToken = null
    }

    @Test
    fun loginEventsEndWithTheSignedInUsersToken() {
        val context = RuntimeEnvironment.getApplication()
        // Token facade over a memory cache and a SharedPreferences file named ypay_login; the last
        // assertion reads the kept token back from it.
        val facade = TokenAuthFacade(
            TokenRepository(MemoryTokenCache(), FileTokenCache(context.getSharedPreferences("ypay_login", Context.MODE_PRIVATE))),
        )
        val dependencies = object : InitAuthDependencies {
            override val metrica = object : MetricaReporter2() {
                override fun reportEvent(event: MetricaEvent) = Unit
                override fun reportError(error: LabeledItem) = Unit
            }
            override val context: Context = context
            // Both the store scope and its context use Dispatchers.Main, so the feature's work
            // runs on the main looper, which this test drives with idle().
            override val storeConfig = object : StoreConfig {
                override val scope = CoroutineScope(Dispatchers.Main)
                override val context = Dispatchers.Main
            }
            override val fullscreenRouter = router
            override val componentRegistry = MapHolder()
            override val authFacade = facade
        }
        // Set before the component and view model exist; the event and the kept token are both
        // expected to carry this value.
        a_2.signedInToken = "user-token"
        val component = DaggerAuthFeatureComponent.factory().create(dependencies)

        var event: AuthorizationFlowEvent? = null
        // Collecting starts before the login is launched, so first() sees the feature's first
        // event; the idle() below runs the launched coroutine up to that suspension.
        CoroutineScope(Dispatchers.Main).launch { event = component.authFeature.events.first() }
        shadowOf(Looper.getMainLooper()).idle()

        // The login screen's part: it answers what the SDK's Intent asked for.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                // Answers the launch on the spot with RESULT_OK and passes the contract's own
                // request Intent back as the result data; no activity is started.
                dispatchResult(requestCode, Activity.RESULT_OK, contract.createIntent(context, input))
            }
        }
        val caller = object : ActivityResultCaller {
            // Registers under the fixed key login in the registry above, so the launcher it
            // returns calls that registry's onLaunch.
            override fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>): ActivityResultLauncher<I> =
                registry.register("login", contract, callback)
            // Here the parameter named registry hides the outer one, so this overload registers in
            // whichever registry the caller passes.
            override fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, registry: ActivityResultRegistry, callback: ActivityResultCallback<O>): ActivityResultLauncher<I> =
                registry.register("login", contract, callback)
        }
        // A fresh view model from the component's factory, with an empty SavedStateHandle.
        val viewModel = component.viewModelFactory.create(SavedStateHandle())
        // Registers and launches in one chain with an empty scope set; launch reaches onLaunch,
        // which hands the result straight to the view model's callback.
        viewModel.registerAuthLauncher(caller).launch(OAuthScope(emptySet()))
        // Lets the result's work on Dispatchers.Main finish, including the collector's first().
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one newRootChain call, to the auth fragment's route.
        assertEquals(listOf("yandex-pay://auth/fragment"), roots)
        assertEquals(AuthorizationFlowEvent.Succeeded(OAuthToken("user-token")), event)
        // The token is read through the same facade the feature got as authFacade.
        assertEquals("user-token", facade.getToken())
    }
}
