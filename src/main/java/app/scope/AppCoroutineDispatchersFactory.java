/*
 * Dagger factory for AppCoroutineDispatchers. getInstance returns one shared factory, but get and
 * provide build a new dispatchers object on every call, so whether one instance is shared depends
 * on how callers keep the result.
 */
package app.scope;

public final class AppCoroutineDispatchersFactory implements dagger.internal.Factory<AppCoroutineDispatchers> {
    public static AppCoroutineDispatchersFactory getInstance() {
        return AppCoroutineDispatchersFactory.SingletonHolder.getInstance();
    }

    public static AppCoroutineDispatchers provide() {
        return new AppCoroutineDispatchers();
    }

    @Override
    public AppCoroutineDispatchers get() {
        return provide();
    }

    /**
     * The holder class defers creating INSTANCE until getInstance first runs, and JVM class
     * initialisation makes that one-time creation thread-safe.
     */
    private static abstract class SingletonHolder {
        private static final AppCoroutineDispatchersFactory INSTANCE = new AppCoroutineDispatchersFactory();

        static AppCoroutineDispatchersFactory getInstance() {
            return INSTANCE;
        }
    }
}
