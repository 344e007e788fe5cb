/*
 * Creates a TfaCodeChallengeViewModel from eight dependencies supplied by providers. The factory
 * stores the providers, and get reads each one once per call, in constructor order, then passes
 * the values to newInstance, which calls the view model constructor, so every get yields a new
 * view model. create is a static shortcut for the constructor. newInstance can be used directly
 * when the values are already at hand.
 */
package tfa.viewmodel.factory;

import support.SupportService;

import com.yandex.pay.inapps.core.mvi.components.StoreConfig;
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter;
import com.yandex.pay.inapps.domain.usecases.transaction.PaymentInteractor;
import com.yandex.pay.inapps.presentation.features.paymentflow.tfacodechallenge.TfaCodeChallengeViewModel;

import java.util.Map;

import javax.inject.Provider;

import store2.StateStore;
import elvaZo.TfaCodeInteractor;
import tracking.Tracker;

/**
 * The purpose of this Factory class is to create a new instance of a {@link TfaCodeChallengeViewModel} object.
 * It uses the provided Providers to create the necessary dependencies and initializes the new TfaCodeChallengeViewModel instance with them.
 */
public final class TfaCodeChallengeViewModelFactory {
	private final Provider<StoreConfig> configProvider;
	private final Provider<FullscreenRouter> routerProvider;
	private final Provider<SupportService> supportProvider;
	private final Provider<PaymentInteractor> interactorProvider;
	private final Provider<TfaCodeInteractor> dataProvider;
	private final Provider<StateStore> resourcesProvider;
	private final Provider<Tracker> trackerProvider;
	/**
	 * This is a raw Map provider; its value is passed unchanged as the last constructor argument,
	 * and no key or value types are checked here.
	 */
	private final Provider<Map> extrasProvider;

	public TfaCodeChallengeViewModelFactory(Provider<StoreConfig> configProvider,
			Provider<FullscreenRouter> routerProvider, Provider<SupportService> supportProvider,
			Provider<PaymentInteractor> interactorProvider,
			Provider<TfaCodeInteractor> dataProvider,
			Provider<StateStore> resourcesProvider, Provider<Tracker> trackerProvider,
			Provider<Map> extrasProvider) {
		this.configProvider = configProvider;
		this.routerProvider = routerProvider;
		this.supportProvider = supportProvider;
		this.interactorProvider = interactorProvider;
		this.dataProvider = dataProvider;
		this.resourcesProvider = resourcesProvider;
		this.trackerProvider = trackerProvider;
		this.extrasProvider = extrasProvider;
	}

	/**
	 * The class implements no interface, so this get is called by name rather than through a
	 * Factory type. Each of the eight providers is queried on every call, and none of the results
	 * is cached.
	 */
	public TfaCodeChallengeViewModel get() {
		return newInstance(this.configProvider.get(), this.routerProvider.get(),
				this.supportProvider.get(), this.interactorProvider.get(),
				this.dataProvider.get(), this.resourcesProvider.get(),
				this.trackerProvider.get(), this.extrasProvider.get());
	}

	public static TfaCodeChallengeViewModelFactory create(Provider<StoreConfig> configProvider,
			Provider<FullscreenRouter> routerProvider, Provider<SupportService> supportProvider,
			Provider<PaymentInteractor> interactorProvider,
			Provider<TfaCodeInteractor> dataProvider,
			Provider<StateStore> resourcesProvider, Provider<Tracker> trackerProvider,
			Provider<Map> extrasProvider) {
		return new TfaCodeChallengeViewModelFactory(configProvider, routerProvider, supportProvider,
				interactorProvider, dataProvider, resourcesProvider, trackerProvider, extrasProvider);
	}

	/**
	 * Parameters are forwarded unchanged and in the same order to the TfaCodeChallengeViewModel
	 * constructor. This method adds no checks of its own, so any null argument reaches the
	 * constructor as given.
	 */
	public static TfaCodeChallengeViewModel newInstance(StoreConfig config,
			FullscreenRouter router, SupportService support, PaymentInteractor interactor,
			TfaCodeInteractor data, StateStore resources, Tracker tracker,
			Map extras) {
		return new TfaCodeChallengeViewModel(config, router, support, interactor, data, resources,
				tracker, extras);
	}
}
