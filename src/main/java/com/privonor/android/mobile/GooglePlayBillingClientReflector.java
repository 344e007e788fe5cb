/*
 * Reaches the Google Play Billing library entirely through reflection, so nothing here links
 * against its classes directly. create checks that the core client classes can be found, plus any
 * classes the requested FeatureLevel needs, which it keys by simple name. connect then builds a
 * client through the library's builder, attaches proxy listeners and completes a future with a
 * Client wrapper or an Error. All class lookups go through findClass and a single class loader
 * cached for the whole process. BillingResult.parse reads a result's response code reflectively
 * and compares it with the library's OK constant.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

final class GooglePlayBillingClientReflector {

    public static final class Client {

        /**
         * The raw library client object; disconnect calls its endConnection reflectively and
         * ignores any failure.
         */
        private final Object billingClient;

        Client(Object billingClient) {
            this.billingClient = billingClient;
        }

        public void disconnect() {
            try {
                billingClient.getClass()
                    .getMethod("endConnection")
                    .invoke(billingClient);
            } catch (Exception exception) {
            }
        }

        public Object getBillingClient() {
            return billingClient;
        }
    }

    public static final class BillingResult {

        private final boolean success;

        private BillingResult(boolean success) {
            this.success = success;
        }

        /**
         * Both the BillingResult and BillingClient$BillingResponseCode classes must be found;
         * otherwise the result is an Error and the object is never inspected.
         */
        public static Either<Error, BillingResult> parse(Object object) {
            final Optional<Pair<Class<?>, Class<?>>> classes = findClass("BillingResult")
                .flatMap(resultClass -> findClass("BillingClient$BillingResponseCode")
                    .map(codeClass -> Pair.<Class<?>, Class<?>>create(resultClass, codeClass)));

            if (classes.isPresent()) {
                final Class<?> responseClass = classes.get().first;
                final Class<?> responseCodeClass = classes.get().second;

                // If the OK field cannot be read, success is judged against 0.
                int okCode = 0;
                try {
                    okCode = responseCodeClass.getField("OK").getInt(null);
                } catch (Exception exception) {
                    // Falls back to 0
                }

                try {
                    // If the object is not a BillingResult, invoke throws and the catch returns an
                    // Error.
                    final Object responseCodeObjects = responseClass.getMethod("getResponseCode")
                        .invoke(object);

                    // A readable but non-OK code still gives a Right, just with success false.
                    // With okCode 0, a returned 0 means success and 3 means failure; a non-Integer
                    // value also means failure.
                    return Either.right(
                        new BillingResult(
                            (responseCodeObjects instanceof Integer)
                                && ((int) responseCodeObjects == okCode)
                        )
                    );
                } catch (Exception exception) {
                    return Either.left(
                        Error.of(exception, "Failed to get a response code from the billing result")
                    );
                }
            } else {
                return Either.left(
                    Error.of("Reflection couldn't locate a billing result class")
                );
            }
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static final class BillingClientClasses {

        private final Class<?> billingClientClass;
        private final Class<?> purchasesUpdatedListenerClass;
        private final Class<?> billingClientStateListenerClass;

        public BillingClientClasses(
            Class<?> billingClientClass,
            Class<?> purchasesUpdatedListenerClass,
            Class<?> billingClientStateListenerClass
        ) {
            this.billingClientClass = billingClientClass;
            this.purchasesUpdatedListenerClass = purchasesUpdatedListenerClass;
            this.billingClientStateListenerClass = billingClientStateListenerClass;
        }

        public Class<?> getBillingClientClass() {
            return billingClientClass;
        }

        public Class<?> getBillingClientStateListenerClass() {
            return billingClientStateListenerClass;
        }

        public Class<?> getPurchasesUpdatedListenerClass() {
            return purchasesUpdatedListenerClass;
        }
    }

    public enum FeatureLevel {

        /**
         * Parts 6, 1, 0: toString gives "6.1" and toVersionString gives "6.1.0".
         */
        FEATURE_LEVEL_61(6, 1, 0);

        private final int major;
        private final int minor;
        private final int extra;

        FeatureLevel(int major, int minor, int extra) {
            this.major = major;
            this.minor = minor;
            this.extra = extra;
        }

        /**
         * Trailing zero parts are dropped: 6.0.1 prints as "6.0.1", 6.1.0 as "6.1" and 6.0.0 as
         * "6".
         */
        @Override
        public String toString() {
            if (extra != 0) {
                return major + "." + minor + "." + extra;
            } else if (minor != 0) {
                return major + "." + minor;
            } else {
                return String.valueOf(major);
            }
        }

        public String toVersionString() {
            return major + "." + minor + "." + extra;
        }
    }

    private static final String BASE_PACKAGE_NAME = "com.android.billingclient.api";

    /**
     * Shared by every instance and thread; getClassLoader sets it once and keeps the first value
     * stored.
     */
    private static final AtomicReference<ClassLoader> classLoader = new AtomicReference<>();

    private final FeatureLevel featureLevel;

    private final BillingClientClasses billingClientClasses;
    /**
     * Extra classes for the feature level, keyed by simple name such as "BillingConfig"; the map
     * is empty for levels that need none.
     */
    private final Map<String, Class<?>> additionalClasses;

    private GooglePlayBillingClientReflector(
        FeatureLevel featureLevel,
        BillingClientClasses billingClientClasses,
        Map<String, Class<?>> additionalClasses
    ) {
        this.featureLevel = featureLevel;
        this.billingClientClasses = billingClientClasses;
        this.additionalClasses = additionalClasses;
    }

    /**
     * Looks up the three core classes first; only if all three are found does it check the level's
     * extra classes. Each missing step gives a different Error.
     */
    public static Either<Error, GooglePlayBillingClientReflector> create(FeatureLevel level) {
        // Verify that the basic Google Play Billing is linked
        return Either.ofOptional(
            findClass("BillingClient").flatMap(
                clientClass -> findClass("PurchasesUpdatedListener").flatMap(
                    purchasesUpdatedClass -> findClass("BillingClientStateListener").map(
                        billingClientStateListener -> new BillingClientClasses(
                            clientClass,
                            purchasesUpdatedClass,
                            billingClientStateListener
                        )
                    )
                )
            ),
            () -> Error.of(
                "Google Play Billing is not linked (make sure that it's linked via 'implementation' in your Gradle build script and"
                    + "not stripped away by ProGuard or R8)"
            )
        ).flatMapRight(clientClasses -> {
            // Null means a required class is missing, which is kept apart from an empty list
            // meaning nothing extra is needed.
            final Collection<Class<?>> additionalClasses;
            switch (level) {
                case FEATURE_LEVEL_61: {
                    // All three classes must be found, or the chain ends in orElse(null).
                    additionalClasses = findClass("GetBillingConfigParams").flatMap(
                        paramsClass -> findClass("BillingConfigResponseListener").flatMap(
                            responseListenerClass -> findClass("BillingConfig").map(
                                configClass -> TripleList.of(
                                    paramsClass,
                                    responseListenerClass,
                                    configClass
                                )
                            )
                        )
                    ).orElse(null);
                    break;
                }
                default: {
                    additionalClasses = Collections.emptyList();
                    break;
                }
            }

            if (additionalClasses == null) {
                return Either.left(
                    Error.of(
                        "The linked Google Play Billing doesn't support feature level %s (make sure at least 'com.android.billingclient:billing:%s' is"
                            + " added as a dependency to your Gradle build script)",
                        level,
                        level.toVersionString()
                    )
                );
            }

            // Collectors.toMap throws on duplicate keys; the three classes looked up here have
            // different simple names.
            return Either.right(
                new GooglePlayBillingClientReflector(
                    level,
                    clientClasses,
                    additionalClasses.stream().collect(Collectors.toMap(Class::getSimpleName, c -> c))
                )
            );
        });
    }

    /**
     * A name that is empty or null gives an empty Optional without any lookup.
     */
    public static Optional<Class<?>> findClass(String className) {
        if (TextUtils.isEmpty(className)) {
            return Optional.empty();
        }

        // Names starting with "com." are used as they are; others get the base package prefix, so
        // "BillingConfig" becomes "com.android.billingclient.api.BillingConfig".
        final String fullName = className.startsWith("com.")
            || className.startsWith(BASE_PACKAGE_NAME)
            ? className
            : BASE_PACKAGE_NAME + "." + className;

        // The class is loaded without running its static initialisers. Only ClassNotFoundException
        // becomes an empty result; other throwables from Class.forName propagate.
        try {
            return Optional.of(
                Class.forName(fullName, false, getClassLoader())
            );
        } catch (ClassNotFoundException exception) {
            return Optional.empty();
        }
    }

    /**
     * Prefers this class's own loader and falls back to the thread's context loader;
     * requireNonNull throws if both are null.
     */
    public static ClassLoader getClassLoader() {
        ClassLoader cl = classLoader.get();
        if (cl == null) {
            cl = GooglePlayBillingClientReflector.class.getClassLoader();
            if (cl == null) {
                cl = Thread.currentThread().getContextClassLoader();
            }
            // Another thread may have stored a class loader first; use that one then
            if (!classLoader.compareAndSet(null, cl)) {
                // The compareAndSet lost, so the loader that another thread stored is used instead
                // of the local one.
                cl = classLoader.get();
            }
        }
        return Objects.requireNonNull(cl);
    }

    /**
     * Runs four steps in order: create the builder and set its listener, where a failure returns
     * an Error at once; enable auto reconnection if present; enable pending purchases; then build
     * the client and start the connection. The returned future completes later, from the state
     * listener.
     */
    public CompletableFuture<Either<Error, Client>> connect(Context context) {
        final CompletableFuture<Either<Error, Client>> future = new CompletableFuture<>();

        final ClassLoader classLoader;
        final Class<?> billingClientClass;
        final Object builderObj;
        final Class<?> builderClass;
        try {
            classLoader = getClassLoader();

            billingClientClass = billingClientClasses.getBillingClientClass();
            final Method newBuilderMethod = billingClientClass.getMethod("newBuilder", Context.class);

            builderObj = newBuilderMethod.invoke(null, context);
            // setListener needs a listener of the purchases-updated type, so this proxy is what
            // the builder receives.
            final Object purchasesUpdatedListener = ReflectionProxyUtils.newNoOpProxy(
                classLoader,
                billingClientClasses.getPurchasesUpdatedListenerClass()
            );
            builderClass = Objects.requireNonNull(builderObj).getClass();
            builderClass
                .getMethod(
                    "setListener",
                    billingClientClasses.getPurchasesUpdatedListenerClass()
                ).invoke(
                    builderObj,
                    purchasesUpdatedListener
                );
        } catch (Exception exception) {
            FutureUtils.completeAsLeft(
                future,
                Error.of(exception, "Failed to connect to Google Play Billing services")
            );
            return future;
        }

        // When the builder lacks this method, getMethod throws and the step is skipped.
        try {
            builderClass
                .getMethod("enableAutoServiceReconnection")
                .invoke(builderObj);
        } catch (Exception ignored) {
            // Optional, skipped when not available
        }

        // Uses the PendingPurchasesParams form with one-time products enabled when that class
        // exists, and the no-argument enablePendingPurchases otherwise.
        try {
            final Optional<Class<?>> pendingPurchasesParamsClass = findClass("PendingPurchasesParams");
            if (pendingPurchasesParamsClass.isPresent()) {
                final Class<?> paramsClass = pendingPurchasesParamsClass.get();
                final Object paramsBuilder =
                    paramsClass
                        .getMethod("newBuilder")
                        .invoke(null);
                Objects.requireNonNull(paramsBuilder);

                final Class<?> paramsBuilderClass = paramsBuilder.getClass();
                paramsBuilderClass.getMethod("enableOneTimeProducts").invoke(paramsBuilder);
                final Object pendingPurchasesParams = paramsBuilderClass.getMethod("build").invoke(paramsBuilder);
                Objects.requireNonNull(pendingPurchasesParams);
                builderClass.getMethod("enablePendingPurchases", paramsClass)
                    .invoke(builderObj, pendingPurchasesParams);
            } else {
                builderClass.getMethod("enablePendingPurchases").invoke(builderObj);
            }
        } catch (Exception exception) {
            // A failure while enabling pending purchases is only logged and connecting continues;
            // the future fails here only if the logging itself throws.
            try {
                Logger.errorD(Error.of(exception));
            } catch (Exception loggingException) {
                FutureUtils.completeAsLeft(
                    future,
                    Error.of(loggingException, "Failed to connect to Google Play Billing services")
                );
                return future;
            }
        }

        try {
            // The built client object is captured by the listener below and wrapped in Client once
            // setup succeeds.
            final Object billingClient = Objects.requireNonNull(builderClass.getMethod("build").invoke(builderObj));

            final Object stateListener = Objects.requireNonNull(
                ReflectionProxyUtils.newVoidListenerProxy(
                    classLoader,
                    billingClientClasses.getBillingClientStateListenerClass(),
                    new HashMap<String, ReflectionProxyUtils.VoidMethodHandler>() {{
                        // The first argument is parsed as a BillingResult; an unreadable result
                        // fails the future with the parse Error.
                        put(
                            "onBillingSetupFinished",
                            (proxy, method, args) -> {
                                if ((args != null) && (args.length > 0)) {
                                    BillingResult.parse(args[0])
                                        .voidFold(
                                            error -> FutureUtils.completeAsLeft(future, error),
                                            response -> {
                                                if (response.isSuccess()) {
                                                    FutureUtils.completeAsRight(
                                                        future,
                                                        new Client(billingClient)
                                                    );
                                                } else {
                                                    // The result was parsed but its code is not OK.
                                                    FutureUtils.completeAsError(
                                                        future,
                                                        "Failed to connect to Google Play services"
                                                    );
                                                }
                                            }
                                        );
                                } else {
                                    FutureUtils.completeAsError(
                                        future,
                                        "Unexpected Google Play Billing connection response signature"
                                    );
                                }
                            }
                        );
                        put(
                            "onBillingServiceDisconnected",
                            (proxy, method, args) -> {
                                // A disconnect fails the future only if setup has not already
                                // completed it, so a disconnect after success leaves the Client
                                // result alone.
                                if (!future.isDone()) {
                                    FutureUtils.completeAsLeft(
                                        future,
                                        Error.of("Google Play Billing services have disconnected")
                                    );
                                }
                            }
                        );
                    }}
                )
            );

            final Method startConnectionMethod = billingClientClass.getMethod(
                "startConnection",
                billingClientClasses.getBillingClientStateListenerClass()
            );
            // The future is returned still pending; one of the proxy callbacks completes it.
            startConnectionMethod.invoke(billingClient, stateListener);
            return future;
        } catch (Exception exception) {
            FutureUtils.completeAsLeft(
                future,
                Error.of(exception, "Failed to connect to Google Play Billing services")
            );
        }

        // Reached only after the catch above has completed the future with an Error.
        return future;
    }

    public Map<String, Class<?>> getAdditionalClasses() {
        return additionalClasses;
    }

    public BillingClientClasses getBillingClientClasses() {
        return billingClientClasses;
    }

    public FeatureLevel getFeatureLevel() {
        return featureLevel;
    }
}
