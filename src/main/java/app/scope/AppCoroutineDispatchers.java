package app.scope;

import app.coroutines.internal.Dispatchers2;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Each dispatcher is read once when the object is built, and the getters return those same
 * instances for the object's lifetime.
 */
public final class AppCoroutineDispatchers implements CoroutineDispatchers {
    private final CoroutineDispatcher mainDispatcher = Dispatchers2.getMain();
    private final CoroutineDispatcher mainImmediateDispatcher = Dispatchers2.getMain().q0();
    private final CoroutineDispatcher defaultDispatcher = Dispatchers2.getDefault();
    private final CoroutineDispatcher ioDispatcher = Dispatchers2.getIo();

    // The main dispatcher is handed out in its immediate form.
    @Override
    public CoroutineDispatcher getMain() {
        return mainImmediateDispatcher;
    }

    @Override
    public CoroutineDispatcher getDefault() {
        return defaultDispatcher;
    }

    @Override
    public CoroutineDispatcher getIo() {
        return ioDispatcher;
    }
}
