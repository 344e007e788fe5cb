package standin.partp;

import java.lang.reflect.Method;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The setting that points part P's hosts at {@link StoreStandInServer}: an HTTP client that sends
 * every request to 127.0.0.1 on the server's port (plain HTTP, same path and query, the original
 * host in {@code X-Original-Host}), installed through the code's own seams,
 * {@code Server.setHttpClientOverride} and {@code XLogin.setHttpClientOverride}.
 */
public final class HostRedirect {
    private HostRedirect() {}

    public static OkHttpClient clientFor(StoreStandInServer server) {
        final int port = server.getPort();
        return new OkHttpClient.Builder()
                .followRedirects(false)
                .addInterceptor(chain -> {
                    final Request original = chain.request();
                    final HttpUrl local = original.url().newBuilder()
                            .scheme("http")
                            .host("127.0.0.1")
                            .port(port)
                            .build();
                    return chain.proceed(original.newBuilder()
                            .url(local)
                            .header("X-Original-Host", original.url().host())
                            .build());
                })
                .build();
    }

    /** Points the billing client's and the login module's requests at the server (null: undo). */
    public static void install(StoreStandInServer server) {
        final OkHttpClient client = server == null ? null : clientFor(server);
        setOverride("com.privonor.android.mobile.Server", client);
        setOverride("com.privonor.android.login.XLogin", client);
    }

    private static void setOverride(String className, OkHttpClient client) {
        try {
            final Class<?> owner = Class.forName(className);
            final Method setter = owner.getDeclaredMethod("setHttpClientOverride", OkHttpClient.class);
            setter.setAccessible(true);
            setter.invoke(null, client);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot point " + className + " at the stand-in server", e);
        }
    }
}
