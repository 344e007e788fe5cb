/*
 * Hosts the payment flow screen: onCreate parses the launch arguments and, on failure, finishes
 * with a failure result. On success it inflates the layout, applies an optional theme, wires
 * insets and the view model, builds a fullscreen navigator and assembles the navigation graph from
 * feature components. The DI component is built lazily from the parsed args, so args must be
 * assigned before anything reads component, rootComponent, viewModel or feedbackController. The
 * launcher calls close and launchPayment are forwarded to the view model.
 */
package com.yandex.pay.inapps.presentation.main

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import payment.cache.CachedPaymentStore
import com.yandex.pay.inapps.base.api.bolt.PaymentData
import com.yandex.pay.inapps.R
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.presentation.activity.insets.InsetsOwner
import com.yandex.pay.inapps.base.presentation.activity.localization.LocalizedActivity
import com.yandex.pay.inapps.core.di.components.abstrations.IActivityComponentHost
import com.yandex.pay.inapps.core.di.feature.FeaturesComponentsStoreProvider
import com.yandex.pay.inapps.core.di.feature.ProjectFeatureDependencies
import com.yandex.pay.inapps.core.di.feature.ProjectFeatureDependenciesProvider
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor
import app.paymentflow.YPayContractArgs
import app.binding.CoordinatorFragmentBinding
import app.di.RootComponent
import app.di.providers.FeaturesComponent
import app.di2.lazyComponent
import window.insets.BaseWindowInsetsHandler
import window.insets.PlainWindowInsetsHandler
import payment.navigation.fullscreen.FullscreenNavigatorSettings
import navigator.FullscreenNavigator
import app.payment.args.PaymentArgsParser
import app.belvevel.SdkComponentHolder
import app.settings.AppSettings
import app.settings.ColorScheme
import app.snackbar.host.SnackbarHostController
import app.features2.MapHolder
import app.language.ThemeMapper
import app.viewmodel.ViewModelSavedStateFactory

internal class YPayActivity :
    LocalizedActivity(),
    InsetsOwner,
    IActivityComponentHost<RootComponent>,
    ProjectFeatureDependenciesProvider,
    FeaturesComponentsStoreProvider,
    GlobalPaymentLauncher {

    private lateinit var args: YPayContractArgs

    private lateinit var binding: CoordinatorFragmentBinding

    private lateinit var navigator: FullscreenNavigator

    /**
     * Lazy because binding exists only after inflation in onCreate; the first read happens through
     * insets when the lifecycle observer is added.
     */
    private val edgeToEdgeController: BaseWindowInsetsHandler by lazy {
        PlainWindowInsetsHandler(window, binding.root, lifecycleScope)
    }

    /**
     * The first access reads the lateinit args, so touching this before args is assigned throws
     * UninitializedPropertyAccessException.
     */
    private val component: FeaturesComponent by lazyComponent {
        SdkComponentHolder.getComponent(this).sdkApi.componentFor(
            args.paymentSessionKey,
            args.payConfig,
        ).activityComponentFactory.create(
            args.paymentData,
            args.requiredFeatureFlags
        )
    }

    override val rootComponent: FeaturesComponent
        get() = component

    override fun getStore(): MapHolder = component.getStore()

    override fun getDependencies(): ProjectFeatureDependencies = rootComponent

    /**
     * Creating the view model reads rootComponent, which also builds the lazy component; intent
     * extras serve as the default saved-state arguments.
     */
    private val viewModel: YPayActivityViewModel by viewModels {
        ViewModelSavedStateFactory(
            owner = this,
            defaultArgs = intent.extras
        ) { savedState ->
            rootComponent.getYPayActivityViewModelFactory().create(savedState)
        }
    }

    /**
     * The cast throws if the container holds no NavHostFragment, so this must not be read before
     * setContentView attaches the layout.
     */
    private val feedbackController: SnackbarHostController by lazy {
        SnackbarHostController(
            hostViewGroup = binding.root,
            lifecycleScope = lifecycleScope,
            snackbarDataChannel = viewModel.getSnackbarDataObserver(),
            navHostFragment = supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment
        )
    }

    override val insets: BaseWindowInsetsHandler
        get() = edgeToEdgeController

    override fun close() {
        viewModel.goBack()
    }

    /**
     * Always passes a PlusTrial wrapping null together with the given method and URL.
     */
    override fun launchPayment(method: PaymentInteractor.Method, paymentUrl: String) {
        viewModel.pay(
            method = method,
            plusTrialAccepted = PaymentInteractor.PlusTrial(null),
            paymentUrl = paymentUrl
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A PaymentArgsException reports its own message; any other failure reports a fixed
        // generic message. The early return leaves args, binding and navigator unset.
        val result = PaymentArgsParser().parseArguments(this)
        val exception = result.exceptionOrNull()
        if (exception != null) {
            when (exception) {
                is PaymentArgsParser.PaymentArgsException -> finishWithFailure(exception.errorMessage)
                else -> finishWithFailure("Unknown activity exception")
            }
            return
        }
        args = result.getOrThrow()
        binding = CoordinatorFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyThemeOverlay()
        enableEdgeToEdge()
        installSplashScreen()
        // This is the first read of insets, which creates the handler from window, binding.root
        // and lifecycleScope.
        lifecycle.addObserver(insets)

        viewModel.onConfigurationChanged(resources.configuration)
        viewModel.bindLifecycle(lifecycle)

        // First access constructs the snackbar controller and starts collecting the view model's
        // snackbar channel.
        feedbackController.observeSnackbarEvents()

        // Only PaymentUrlFlowData carries a URL; for any other payment data the navigator gets an
        // empty string.
        val paymentUrl = (args.paymentData as? PaymentData.PaymentUrlFlowData)?.paymentUrl.orEmpty()
        val navController =
            (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment).navController
        navigator = FullscreenNavigator(
            paymentUrl = paymentUrl,
            navigatorSettings = FullscreenNavigatorSettings(
                activityResolver = { this },
                navController = navController,
            ),
            cache = CachedPaymentStore(this, args.payConfig.options)
        )
        // Runs last because it needs both the nav controller and the view model's start
        // destination.
        setupNavGraph(navController, rootComponent)
    }

    override fun onPause() {
        super.onPause()
        // args stay uninitialized when the launch arguments could not be parsed
        if (::args.isInitialized) {
            viewModel.unregisterNetworkObservers()
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        if (::args.isInitialized) {
            // The navigator only exists when parsing succeeded, hence the same args guard as in
            // onPause.
            viewModel.registerNavigator(navigator)
        }
    }

    /**
     * Inflates the base graph from resources, adds one nested graph for each entry of the feature
     * map and one for each feature component, then sets the view model's start destination before
     * assigning the graph to the controller.
     */
    private fun setupNavGraph(navController: NavController, component: FeaturesComponent) {
        val navGraphInflater = navController.navInflater
        val graph = navGraphInflater.inflate(R.navigation.ypay_pay_graph)

        val featuresMap = component.getFeatureMap()
        featuresMap.values.forEach {
            val featureGraph = it.createNavGraph(navController)
            graph.addDestination(featureGraph)
        }

        val featureNavGraphs = component.getFeatureComponents()
        featureNavGraphs.forEach { graph.addDestination(it.createNavGraph(navController)) }
        val startDestination = viewModel.getPaymentGraphId()

        graph.setStartDestination(startDestination)
        navController.graph = graph
    }

    /**
     * Packs a YPayResult.Failure with no metadata under "result_key", sets result code 1 and
     * closes the activity.
     */
    private fun finishWithFailure(reason: String) {
        val resultIntent = Intent().apply {
            val result = YPayResult.Failure(
                errorMsg = reason,
                metadata = null
            )
            putExtra("result_key", result)
        }
        setResult(1, resultIntent)
        finish()
    }

    /**
     * A missing "theme_overlay" extra leaves AppSettings unchanged. Otherwise the string must
     * exactly match a ColorScheme constant name, since valueOf throws IllegalArgumentException for
     * anything else. The chosen scheme is stored globally and then mapped to this activity's local
     * night mode.
     */
    private fun applyThemeOverlay() {
        val selectedTheme = intent?.getStringExtra("theme_overlay")
        if (selectedTheme != null) {
            AppSettings.colorScheme = ColorScheme.valueOf(selectedTheme)
            delegate.setLocalNightMode(ThemeMapper.toThemeValue(AppSettings.colorScheme))
        }
    }

    private companion object
}
