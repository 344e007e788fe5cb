package payments.banks.factory;

import com.yandex.pay.inapps.base.data.repositories.banks.AvailablePaymentsBanksRepository;

import dagger.internal.Factory;

/**
 * A Factory class for creating instances of {@link AvailablePaymentsBanksRepository} objects.
 *
 * The {@code AvailableBanksRepositoryFactory} provides an {@code instance} of itself
 * through a singleton pattern. It then uses this instance to create a new {@code AvailablePaymentsBanksRepository}
 * object when the {@code get()} method is called. The {@code newRepository()} method is a public static method that
 * returns a new instance of {@code AvailablePaymentsBanksRepository}.
 *
 * This factory class also implements the {@code Factory} interface, so it can be used with Dagger.
 */
public final class AvailableBanksRepositoryFactory implements Factory<AvailablePaymentsBanksRepository> {
	/**
	 * Always returns the same shared factory. The factory has no fields, so every caller gets
	 * identical behaviour from it.
	 */
	public static AvailableBanksRepositoryFactory create() {
		return AvailableBanksRepositoryFactory.InstanceHolder.INSTANCE;
	}

	public static AvailablePaymentsBanksRepository newRepository() {
		return new AvailablePaymentsBanksRepository();
	}

	@Override
	public AvailablePaymentsBanksRepository get() {
		// Nothing is cached here. Each call builds a fresh repository, so a caller that needs one
		// shared repository has to keep it itself.
		return newRepository();
	}

	/**
	 * The JVM initialises this holder on the first call to create(), which builds INSTANCE exactly
	 * once under the class-initialisation lock.
	 */
	private abstract static class InstanceHolder {
		private static final AvailableBanksRepositoryFactory INSTANCE = new AvailableBanksRepositoryFactory();
	}
}
