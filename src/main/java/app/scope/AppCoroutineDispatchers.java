/*
 * Exposes the app's coroutine dispatchers through the CoroutineDispatchers interface. Each
 * dispatcher is read from kotlinx Dispatchers once, while the instance is constructed, and every
 * getter returns that stored reference.
 */
package app.scope;

import kotlinx.coroutines.Dispatchers;

import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AppCoroutineDispatchers implements CoroutineDispatchers {
    private final CoroutineDispatcher mainDispatcher = Dispatchers.getMain();
    /**
     * Dispatchers.getMain().getImmediate() runs work at once when the caller is already on the
     * main thread, instead of posting it to the queue.
     */
    private final CoroutineDispatcher mainImmediateDispatcher = Dispatchers.getMain().getImmediate();
    private final CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    private final CoroutineDispatcher ioDispatcher = Dispatchers.getIO();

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
