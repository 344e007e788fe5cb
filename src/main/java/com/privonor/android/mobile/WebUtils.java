/*
 * Opens a URL with query parameters appended, either by firing an ACTION_VIEW intent at whatever
 * app can handle it, or by going through ProxyActivity and launching a CustomTrustedWebActivity on
 * the activity it reports. buildUri is the shared step that parses the URL and appends each
 * QueryParam in list order. openUrlInternal returns a future that completes with an error, or with
 * the ProxyActivity result once the proxy closes; the two callback overloads of openUrl fold that
 * future and post the outcome to the main thread. The synchronous overload only reports whether an
 * activity could be resolved, since startActivity itself runs later on the main thread.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;

import com.privonor.android.payments.caching.PayStationCache;
import com.privonor.android.payments.ui.utils.CustomTabsHelper;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Internal methods for working with web.
 */
final class WebUtils {

    /**
     * Opens an URL.
     * @param context The context.
     * @param url The URL.
     * @param queryParams The URL query parameters.
     * @param callback The callback to be called when the outcome for the operation is available.
     */
    public static void openUrl(
        Context context,
        String url,
        List<QueryParam> queryParams,
        IOpenUrlCallback callback
    ) {
        // Adapts the two-callback overload to a single callback: success becomes a right value and
        // error a left value, so a proxy that closed without a result arrives as a right holding
        // null.
        openUrl(
            context, url, queryParams,
            result -> callback.onOpenUrl(Either.right(result)),
            error -> callback.onOpenUrl(Either.left(error))
        );
    }

    /**
     * Opens an URL.
     * <p>Both callbacks are invoked on the main thread.</p>
     * @param context The context.
     * @param url The URL.
     * @param queryParams The URL query parameters.
     * @param successCallback The success outcome callback.
     * @param errorCallback The error outcome callback.
     */
    public static void openUrl(
        Context context,
        String url,
        List<QueryParam> queryParams,
        Consumer<QueryResult> successCallback,
        Consumer<Error> errorCallback
    ) {
        // The work behind this future is posted to the main thread, so this method returns at once
        // and the outcome only arrives through the callbacks.
        CompletableFuture<Either<Error, Optional<QueryResult>>> future = openUrlInternal(
            context,
            url,
            queryParams
        );
        // A null errorCallback drops errors without notice; successCallback, unlike it, is not
        // checked for null and must be supplied.
        Consumer<Error> onError = error -> {
            if (errorCallback != null) {
                MainThreadScheduler.schedule(() -> errorCallback.accept(error));
            }
        };
        // recoverAsLeft turns an exceptional completion into a left Error that records the URL and
        // parameters, so both kinds of failure reach onError; an empty Optional on the right side
        // reaches successCallback as null.
        FutureUtils.voidFold(
            FutureUtils.recoverAsLeft(
                future,
                e -> Error.of(
                    e,
                    "URL opening gave up without reporting an outcome (url='%s' query_params=[%s])",
                    url,
                    queryParamsToString(queryParams).orElse("")
                )
            ),
            onError,
            v -> MainThreadScheduler.schedule(() -> successCallback.accept(v.orElse(null))),
            null
        );
    }

    /**
     * Opens an URL.
     * @param context The context.
     * @param url The URL.
     * @param queryParams The URL query parameters.
     * @return The outcome.
     */
    public static Either<Error, Unit> openUrl(Context context, String url, List<QueryParam> queryParams) {
        // A URI build failure is returned as the left value unchanged; only a built URI is turned
        // into an intent.
        return buildUri(url, queryParams).flatMapRight(uri -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Logger.debug(
                    String.format(
                        Locale.getDefault(),
                        "[WebUtils][OpenURL] Opening URL: uri=%s",
                        uri.toString()
                    )
                );
                // resolveActivity gives null when no installed activity can handle the intent,
                // which is reported as a left error here instead of letting startActivity fail.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    // startActivity is deferred to the main thread, so a failure there is only
                    // logged; the right value returned below means the intent could be resolved,
                    // not that the activity started.
                    MainThreadScheduler.schedule(() -> {
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Logger.error(
                                Error.of(e, "Failed to start an activity for the `ACTION_VIEW` intent: %s", uri.toString())
                            );
                        }
                    });
                    return Either.rightUnit();
                } else {
                    return Either.left(
                        Error.of(
                            "Tried to open the URL, but there's no browser available on the device (uri=%s)",
                            uri.toString()
                        )
                    );
                }
            } catch (Exception e) {
                // Covers exceptions from building the intent, resolving it or scheduling the
                // launch.
                return Either.left(Error.of(e, "Failed to open the URL (uri=%s)", uri.toString()));
            }
        });
    }

    /**
     * Represents a callback for {@link WebUtils#openUrl(Context, String, List, IOpenUrlCallback)}.
     */
    public interface IOpenUrlCallback {
        /** Called when the operation is done.
         * @param result The outcome.
         */
        void onOpenUrl(Either<Error, QueryResult> result);
    }

    /**
     * An outcome of the `openUrl` operation.
     */
    public static final class QueryResult {
        /**
         * Built only from a non-null ProxyActivity result in openUrlInternal, because Optional.map
         * skips a null result.
         */
        private final ProxyActivity.Result result;

        QueryResult(ProxyActivity.Result result) {
            this.result = result;
        }

        /**
         * Returns result code.
         * @return The result code.
         */
        public int getCode() {
            return result.getCode();
        }

        /**
         * Returns data.
         * @return The data.
         */
        public Intent getData() {
            return result.getData();
        }
    }

    /**
     * Query parameter.
     */
    public static final class QueryParam {
        /**
         * Typed as NonEmptyString, so a QueryParam exists only for a name that went through create
         * or of.
         */
        private final NonEmptyString nameNE;
        private final String value;

        private QueryParam(NonEmptyString nameNE, String value) {
            this.nameNE = nameNE;
            this.value = value;
        }

        /**
         * Attempts to construct {@link QueryParam}.
         * @param name The key name.
         * @param value The value.
         * @return The instance or an error.
         */
        public static Either<Error, QueryParam> create(String name, String value) {
            // When NonEmptyString.of yields no value the result is a left error; the value is
            // stored as given, including null.
            return Either.ofOptional(
                NonEmptyString.of(name).map(n -> QueryParam.create(n, value)),
                () -> Error.of("Query parameter name is empty.")
            );
        }

        /**
         * Needs a name of at least one character, since charAt(0) throws on an empty string and a
         * null name throws too; for "page" the name is built from 'p' and "age". Unlike create, a
         * null value is stored as "".
         */
        static QueryParam of(String name, String value) {
            return new QueryParam(
                NonEmptyString.of(name.charAt(0), name.substring(1)),
                value != null ? value : ""
            );
        }

        public String getName() {
            return nameNE.toString();
        }

        public String getValue() {
            return value;
        }

        /**
         * Creates query param.
         * @param name The name.
         * @param value The value.
         * @return The query param.
         */
        static QueryParam create(NonEmptyString name, String value) {
            return new QueryParam(name, value);
        }
    }

    /**
     * Any exception from parsing, buildUpon or appending is caught and returned as a left error,
     * with the parameters rendered into the message or "[]" when the list is null.
     */
    private static Either<Error, Uri> buildUri(String url, List<QueryParam> queryParams) {
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (queryParams != null) {
                for (QueryParam queryParam : queryParams) {
                    // Each name and value is encoded and appended after any query already in the
                    // URL; duplicate names are all kept, in list order.
                    builder.appendQueryParameter(queryParam.getName(), queryParam.getValue());
                }
            }
            return Either.right(builder.build());
        } catch (Exception e) {
            return Either.left(
                Error.of(
                    e,
                    "Failed to build an URL (url=%s params=%s)",
                    url,
                    queryParamsToString(queryParams).orElse("[]")
                )
            );
        }
    }

    /**
     * Gives an empty Optional only for a null list, so each caller picks its own placeholder (""
     * or "[]"); otherwise each parameter is rendered as name=value, such as "q=shoes".
     */
    private static Optional<String> queryParamsToString(List<QueryParam> queryParams) {
        return Optional.ofNullable(queryParams).map(v -> ListUtils.reduceToString(v, e -> e.getName() + "=" + e.getValue()));
    }

    static CompletableFuture<Either<Error, Optional<QueryResult>>> openUrlInternal(
        Context context,
        String url,
        List<QueryParam> queryParams
    ) {
        // Completed from the main-thread work below: left for a context that is not an Activity, a
        // URI build failure or a failed proxy opening, and right once the proxy closes.
        CompletableFuture<Either<Error, Optional<QueryResult>>> future = new CompletableFuture<>();
        // The context check, URI build and ProxyActivity.open all run on the main thread after
        // this method has already returned the future.
        MainThreadScheduler.schedule(
            () -> Either.<Error, Context>right(context)
                .flatMapRight(ct ->
                    Either.ofNullable(
                        ct instanceof Activity ? (Activity) ct : null,
                        () -> Error.of("The supplied context is not an activity")
                    )
                )
                .flatMapRight(activity ->
                    buildUri(url, queryParams).mapRight(uri -> Pair.create(activity, uri))
                )
                .voidFold(
                    error -> FutureUtils.completeAsLeft(future, error),
                    pair -> {
                        Activity activity = pair.first;
                        Uri uri = pair.second;
                        ProxyActivity.open(
                            activity,
                            new ProxyActivity.IListener() {
                                @Override
                                public void onProxyActivityClosed(ProxyActivity.Result result) {
                                    // A null result gives an empty Optional rather than a
                                    // QueryResult wrapping null.
                                    future.complete(
                                        Either.right(Optional.ofNullable(result).map(QueryResult::new))
                                    );
                                }

                                @Override
                                public void onProxyActivityOpened(Either<Error, Activity> activeBeacon) {
                                    // A left value completes the future with the error; a right
                                    // value is the live proxy activity that hosts the web launch.
                                    activeBeacon.voidFold(
                                        error -> FutureUtils.completeAsLeft(future, error),
                                        active -> {
                                            Logger.debug(
                                                "[WebUtils] Opening URL='"
                                                    + url
                                                    + "' (query_params=["
                                                    + describeQueryParams(queryParams).orElse("")
                                                    + "])"
                                            );
                                            // Launches the built URI from the proxy activity with
                                            // a splash screen showing an empty image, centered, on
                                            // the open-URL background color, and reuses the custom
                                            // tabs session cached by PayStationCache when there is
                                            // one, passing null otherwise.
                                            CustomTrustedWebActivity.getInstance().launch(
                                                new CustomTrustedWebActivity.Request(
                                                    active,
                                                    uri.toString(),
                                                    7,
                                                    new CustomTrustedWebActivity.SplashScreen(
                                                        CustomTrustedWebActivityImageRef.getEmpty(),
                                                        ImageView.ScaleType.CENTER,
                                                        R.color.privonor_open_url_background,
                                                        100
                                                    )
                                                ),
                                                Optional.ofNullable(
                                                    PayStationCache.Companion.getInstance(active).getCachedSession()
                                                )
                                                .map(CustomTabsHelper.CustomTabsSessionHolder::getSession)
                                                .orElse(null)
                                            );
                                        }
                                    );
                                }
                            }
                        );
                    }
                )
        );
        // Returned before the scheduled work runs; it completes only through one of the paths
        // above.
        return future;
    }

    /**
     * Produces the same text as queryParamsToString and is reachable from the rest of the package
     * for logging.
     */
    static Optional<String> describeQueryParams(List<QueryParam> queryParams) {
        return queryParamsToString(queryParams);
    }
}
