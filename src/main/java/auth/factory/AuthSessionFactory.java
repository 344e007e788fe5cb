/*
 * Builds a ContactsSyncMiddleware from a UserContactsRepository and an IAuthFacade as a dagger
 * Factory. The container calls create once with both providers. Each later get pulls one value
 * from each provider and passes them, in that fixed order, through newInstance to the constructor.
 */
package auth.factory;

import com.yandex.pay.inapps.core.auth.repository.IAuthFacade;

import dagger.internal.Factory;

import contacts.UserContactsRepository;

import javax.inject.Provider;

public final class AuthSessionFactory implements Factory<ContactsSyncMiddleware> {
    private final Provider<UserContactsRepository> sourceProvider;
    private final Provider<IAuthFacade> authFacadeProvider;

    public AuthSessionFactory(Provider<UserContactsRepository> sourceProvider, Provider<IAuthFacade> authFacadeProvider) {
        this.sourceProvider = sourceProvider;
        this.authFacadeProvider = authFacadeProvider;
    }

    public static AuthSessionFactory create(Provider<UserContactsRepository> sourceProvider, Provider<IAuthFacade> authFacadeProvider) {
        return new AuthSessionFactory(sourceProvider, authFacadeProvider);
    }

    public static ContactsSyncMiddleware newInstance(UserContactsRepository source, IAuthFacade authFacade) {
        return new ContactsSyncMiddleware(source, authFacade);
    }

    @Override
    public ContactsSyncMiddleware get() {
        // Makes a fresh middleware on every call; whether the two dependencies are shared depends
        // only on what the providers return.
        return newInstance(sourceProvider.get(), authFacadeProvider.get());
    }
}
