package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.FinishPrivonorWidgetAuthCallback;
import com.privonor.android.login.callback.RefreshTokenCallback;
import com.privonor.android.login.callback.StartPrivonorWidgetAuthCallback;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Implements authentication via the Privonor widget along with login token refresh.
 */
public final class LoginPrivonorWidget {

    /**
     * Arguments used for login.
     */
    public static final class Args {
        private final LoginUuid loginUuid;
        private final OAuth2ClientId oauth2ClientId;
        private final LocaleInfo locale;
        private final OpenMode openMode;

        /**
         * Constructor using the {@link OpenMode#SilentWithInteractiveFallback} as the default one for {@link #openMode}.
         */
        public Args(LoginUuid loginUuid, OAuth2ClientId oauth2ClientId) {
            // No locale is passed to the widget, and silent login is tried before any UI opens.
            this(loginUuid, oauth2ClientId, null, OpenMode.SilentWithInteractiveFallback);
        }

        /**
         * @param loginUuid the login UUID.
         * @param oauth2ClientId the login oauth2ClientId.
         * @param locale the locale to use explicitly or {@code null} to pass no locale to the widget.
         * @param openMode determines whether {@link #start} may complete without opening
         *                 an interactive authentication widget.
         */
        public Args(LoginUuid loginUuid, OAuth2ClientId oauth2ClientId, LocaleInfo locale, OpenMode openMode) {
            this.loginUuid = loginUuid;
            this.oauth2ClientId = oauth2ClientId;
            this.locale = locale;
            this.openMode = openMode;
        }

        public LocaleInfo getLocale() {
            return locale;
        }

        public LoginUuid getLoginUuid() {
            return loginUuid;
        }

        public OAuth2ClientId getOAuth2ClientId() {
            return oauth2ClientId;
        }

        public OpenMode getOpenMode() {
            return openMode;
        }

        LoginConfig toLoginConfig() {
            return AuthUtilsPrivonor.buildLoginConfig(loginUuid, oauth2ClientId);
        }

        /**
         * Returns a new {@link Args} with the {@link #locale} set to the specified one.
         */
        public Args withLocale(LocaleInfo newLocale) {
            return new Args(getLoginUuid(), getOAuth2ClientId(), newLocale, getOpenMode());
        }

        /**
         * Returns a new {@link Args} with the {@link #loginUuid} set to the specified one.
         */
        public Args withLoginUuid(LoginUuid newLoginUuid) {
            return new Args(newLoginUuid, getOAuth2ClientId(), getLocale(), getOpenMode());
        }

        /**
         * Returns a new {@link Args} with the {@link #oauth2ClientId} set to the specified one.
         */
        public Args withOAuth2ClientId(OAuth2ClientId newOAuth2ClientId) {
            return new Args(getLoginUuid(), newOAuth2ClientId, getLocale(), getOpenMode());
        }

        /**
         * Returns a new {@link Args} with the {@link #openMode} set to the specified one.
         */
        public Args withOpenMode(OpenMode newOpenMode) {
            return new Args(getLoginUuid(), getOAuth2ClientId(), getLocale(), newOpenMode);
        }
    }

    /**
     * The context in which to open the authentication widget.
     */
    public enum OpenMode {
        /**
         * Silently determines whether an authentication widget must be opened for the user to authenticate and
         * returns success if the user has already authenticated.
         *
         * <p>Does not open any UI.
         *
         * <p>Fails if the user has not authenticated before.
         */
        Silent,

        /**
         * Same as {@link #Silent} but opens interactive UI if the user has not authenticated before.
         */
        SilentWithInteractiveFallback,

        /**
         * Immediately opens a UI allowing the user to interact with the authentication widget.
         */
        Interactive;
    }

    /**
     * Left when no auth token is stored. A missing refresh token is not an error: it reaches
     * LoginInfo.create as null, and a later refreshToken call for that info then fails with "A
     * valid refresh token is required".
     */
    private static Either<Error, LoginInfo> makeResultForCurrentToken() {
        return Either.ofMaybe(
                AuthUtilsPrivonor.getCurrentToken(),
                () -> Error.of("Authentication token is invalid")
        ).mapRight(token -> {
            final AuthRefreshToken currentRefreshToken = AuthUtilsPrivonor.getCurrentRefreshToken().orElse(null);
            return LoginInfo.create(token, currentRefreshToken);
        });
    }

    /**
     * @return {@link LoginInfo} formed using the currently stored auth token and the matching refresh token
     * or an error if no auth token is currently stored.
     */
    static Either currentLoginResult() {
        // Same as makeResultForCurrentToken. After a successful refresh or widget login it reads
        // back the token XLogin has just stored.
        return makeResultForCurrentToken();
    }

    /**
     * Refreshes the login token associated with the supplied {@link LoginInfo} and supplies the login info
     * with a fresh token via the specified consumer on the main thread.
     *
     * @param info              the login information to refresh containing the existing token and a refresh token.
     * @param context           the context used to initialize the login.
     * @param args              the login arguments.
     * @param startOnFailure    if {@code true} falls back to {@link #startInternal} when the refresh fails.
     * @param resultConsumer    called when the login info gets refreshed or an error occurs.
     */
    public static void refreshToken(
        LoginInfo info,
        Context context,
        LoginPrivonorWidget.Args args,
        boolean startOnFailure,
        Consumer<Either<Error, LoginInfo>> resultConsumer
    ) {
        // Completed by whichever branch finishes first. CompletableFuture ignores any later
        // completion, so a second callback cannot change the result.
        final CompletableFuture<Either<Error, LoginInfo>> resultFuture = new CompletableFuture<>();

        // XLogin is only touched from the main thread, so this method returns before any refresh
        // work starts.
        MainThreadScheduler.schedule(() -> {
            // Without a refresh token XLogin is never initialized and the future fails straight
            // away.
            OptionalUtils.voidFold(info.getRefreshToken(), refreshToken -> {
                final StartStopWatch refreshStopWatch = new StartStopWatch();
                try {
                    XLogin.init(context, args.toLoginConfig());

                    refreshStopWatch.stop(false, "[RefreshToken] Initialized XLogin", Logger::debug);

                    final TokenValue tokenValue = info.getToken().getValue();
                    final long currentEpochSecs = ExpiryTime.now().toEpochSecs();
                    // A token without an expiry time is passed on as 0 remaining seconds.
                    final long remainingLifetimeSecs = tokenValue.getExpiryTime(null)
                        .map(et -> et.toRemainingSecsFrom(currentEpochSecs)).orElse(0L);
                    Logger.debug("[RefreshToken] Updating token data (remaining_lifetime_secs=%d)",
                        remainingLifetimeSecs
                    );

                    // The token pair is stored before canRefreshToken is asked. The check and the
                    // refresh then act on this info's tokens rather than on whatever XLogin held
                    // before.
                    XLogin.setTokenData(
                        tokenValue.toString(),
                        refreshToken.getValue().toString(),
                        remainingLifetimeSecs
                    );

                    if (XLogin.canRefreshToken()) {
                        XLogin.refreshToken(new RefreshTokenCallback() {
                            @Override
                            public void onError(Throwable err, String msg) {
                                final Error theErr = Error.of(
                                    Recoverability.classifyThrowable(err),
                                    "Received a failure callback from Privonor:\n%s", msg);
                                Logger.error(theErr.withPrefix("[RefreshToken]"));
                                FutureUtils.completeAsLeft(resultFuture, theErr);
                            }

                            @Override
                            public void onSuccess() {
                                Logger.debug("[RefreshToken] Received a success callback from Privonor");
                                // The success callback carries no token, so the result is read
                                // back from storage. It is still a Left if no token is stored
                                // afterwards.
                                resultFuture.complete(currentLoginResult());
                            }
                        });
                    } else {
                        FutureUtils.completeAsError(
                            resultFuture,
                            "The login token cannot be refreshed due to the invalid refresh data"
                        );
                    }
                } catch (Exception e) {
                    Logger.errorD("Failed to refresh the login token", e);
                    FutureUtils.completeAsError(resultFuture, "Failed to refresh the login token", e);
                }
            }, () -> {
                FutureUtils.completeAsError(
                    resultFuture,
                    "A valid refresh token is required to be able to refresh the login token"
                );
            });
        });

        // A Left result falls back to startInternal with the same args when startOnFailure is set.
        // That fallback follows args' open mode, so it may still complete silently from a stored
        // token. An exceptionally completed future is turned into a Left. The consumer is always
        // invoked through a post to the main thread, never inline.
        FutureUtils.ifCompleted(
            FutureUtils.recoverAsLeft(
                FutureUtils.flatMapLeft(resultFuture, err -> startOnFailure
                    ? startInternal(context, args)
                    : FutureUtils.completedAsLeft(err)
                ),
                exc -> Error.of(exc, "Login token refresh gave up without reporting an outcome")
            ),
            res -> MainThreadScheduler.schedule(() -> resultConsumer.accept(res))
        );
    }

    /**
     * Starts the authentication widget in the mode given by {@link Args#getOpenMode()}.
     *
     * <p>If one of {@link OpenMode#Silent} or {@link OpenMode#SilentWithInteractiveFallback} is supplied and
     * the user has already previously authenticated using the widget then returns the same response
     * as if the user had authenticated using the widget.
     *
     * <p>The supplied {@code consumer} is called on the main thread.
     *
     * @param context            the activity to open the widget from.
     * @param args the login arguments.
     * @param consumer            called with the login result.
     */
    public static void start(
        final Context context,
        final Args args,
        final Consumer<Either<Error, LoginInfo>> consumer
    ) {
        // Exceptional completion becomes a Left, and the consumer is always called through a post
        // to the main thread.
        FutureUtils.ifCompleted(
            FutureUtils.recoverAsLeft(
                startInternal(context, args),
                exc -> Error.of(exc, "Widget login gave up without reporting an outcome")
            ),
            res -> MainThreadScheduler.schedule(() -> consumer.accept(res))
        );
    }

    /**
     * Returns at once. All work runs on the main thread, and the future is completed later by one
     * of the branches below, first completion winning.
     */
    static CompletableFuture<Either<Error, LoginInfo>> startInternal(
        final Context context,
        final Args args
    ) {
        final CompletableFuture<Either<Error, LoginInfo>> resultFuture = new CompletableFuture<>();

        MainThreadScheduler.schedule(() -> {
            final StartStopWatch logInStopWatch = new StartStopWatch();
            // Anything other than an Activity fails before XLogin is initialized, since the proxy
            // activity is opened from an Activity.
            if (context instanceof Activity) {
                try {
                    final Activity activity = (Activity) context;

                    XLogin.init(context, args.toLoginConfig());

                    logInStopWatch.stop(false, "Initialized XLogin", Logger::debug);

                    // Stays true for Interactive, which always opens the widget even when a token
                    // is stored.
                    boolean mustOpenProxyActivity = true;
                    if (args.getOpenMode() == OpenMode.Silent
                            || args.getOpenMode() == OpenMode.SilentWithInteractiveFallback) {
                        // A stored token satisfies both silent modes without opening any UI. No
                        // expiry check or refresh is done here.
                        final Optional<LoginInfo> currentLoginResult = makeResultForCurrentToken().asRight();
                        if (currentLoginResult.isPresent()) {
                            FutureUtils.completeAsRight(resultFuture, currentLoginResult.get());
                            mustOpenProxyActivity = false;
                        } else {
                            // Only SilentWithInteractiveFallback goes on to the widget; plain
                            // Silent fails here.
                            mustOpenProxyActivity = args.getOpenMode() == OpenMode.SilentWithInteractiveFallback;

                            if (!mustOpenProxyActivity) {
                                FutureUtils.completeAsError(
                                    resultFuture,
                                    "Were unable to login silently as no valid login information was present"
                                );
                            }
                        }
                    }

                    if (mustOpenProxyActivity) {
                        // The widget is started from the proxy activity, and its outcome arrives
                        // through onProxyActivityClosed.
                        ProxyActivity.open(activity, new ProxyActivity.IListener() {
                            @Override
                            public void onProxyActivityOpened(Either<Error, Activity> result) {
                                result.voidFold(
                                    err -> {
                                        logInStopWatch.stop(
                                            false,
                                            "Failed to open a proxy activity for authentication widget",
                                            Logger::debug
                                        );
                                        FutureUtils.completeAsLeft(resultFuture, err);
                                    },
                                    activity -> {
                                        logInStopWatch.stop(
                                            false,
                                            "Opened a proxy activity for authentication widget",
                                            Logger::debug
                                        );
                                        // Uses the proxy activity handed to this callback, while
                                        // the finish call below uses the caller's activity.
                                        XLogin.startAuthWithPrivonorWidget(
                                            activity,
                                            new StartPrivonorWidgetAuthCallback() {
                                                @Override
                                                public void onAuthStarted() {
                                                    // Opening the widget does not complete the future;
                                                    // the outcome is reported once the proxy activity
                                                    // closes.
                                                    Logger.verbose("Authentication widget has been successfully opened.");
                                                    logInStopWatch.stop(
                                                        false,
                                                        "Opened an authentication widget",
                                                        Logger::debug
                                                    );
                                                }

                                                @Override
                                                public void onError(Throwable err, String msg) {
                                                    FutureUtils.completeAsError(
                                                        resultFuture,
                                                        String.format(
                                                            Locale.getDefault(),
                                                            "Failed to open authentication widget (%s)",
                                                            msg
                                                        ),
                                                        err
                                                    );
                                                }
                                            },
                                            Optional.ofNullable(args.getLocale()).map(LocaleInfo::toString).orElse(null)
                                        );
                                    }
                                );
                            }

                            @Override
                            public void onProxyActivityClosed(ProxyActivity.Result result) {
                                logInStopWatch.stop(
                                    false,
                                    "Closed the authentication widget's proxy activity",
                                    Logger::debug
                                );
                                // A null result never reaches XLogin; it is reported as an error
                                // in the else branch.
                                if (result != null) {
                                    XLogin.finishAuthWithPrivonorWidget(
                                        activity,
                                        result.getRequestCode(),
                                        result.getCode(),
                                        result.getData(),
                                        new FinishPrivonorWidgetAuthCallback() {
                                            @Override
                                            public void onAuthCancelled() {
                                                Logger.verbose("Authentication via the widget has been canceled.");
                                                logInStopWatch.stop(
                                                    false,
                                                    "Authentication widget cancelled",
                                                    Logger::debug
                                                );
                                                FutureUtils.completeAsError(
                                                    resultFuture,
                                                    "Authentication using the widget has been canceled."
                                                );
                                            }

                                            @Override
                                            public void onAuthError(Throwable err, String msg) {
                                                logInStopWatch.stop(
                                                    false,
                                                    "Authentication widget failed",
                                                    Logger::debug
                                                );
                                                FutureUtils.completeAsError(
                                                    resultFuture,
                                                    String.format(
                                                        Locale.getDefault(),
                                                        "Authentication using the widget has failed (%s).",
                                                        msg
                                                    ),
                                                    err
                                                );
                                            }

                                            @Override
                                            public void onAuthSuccess() {
                                                Logger.verbose("Authentication using the widget has been successful.");
                                                logInStopWatch.stop(
                                                    false,
                                                    "Authentication widget succeeded",
                                                    Logger::debug
                                                );
                                                // As in refreshToken, the logged-in info is read
                                                // back from the stored tokens rather than taken from
                                                // the callback.
                                                resultFuture.complete(currentLoginResult());
                                            }
                                        }
                                    );
                                } else {
                                    logInStopWatch.stop(
                                        false,
                                        "Authentication widget's proxy activity closed without a result",
                                        Logger::debug
                                    );
                                    FutureUtils.completeAsError(
                                        resultFuture,
                                        "Authentication using the widget was closed without producing a result."
                                    );
                                }
                            }
                        });
                    }
                } catch (Exception exc) {
                    // Exceptions from init or from opening the proxy activity complete the future
                    // as an error, so the consumer is still called.
                    Logger.errorD("Failed to start a proxy activity for the authentication widget.", exc);
                    FutureUtils.completeAsError(
                        resultFuture,
                        "Failed to start a proxy activity for the authentication widget.",
                        exc
                    );
                }
            } else {
                Logger.errorD("Failed to open the authentication widget due to the passed context not being a valid activity.");
                FutureUtils.completeAsError(
                    resultFuture,
                    "Failed to open the authentication widget due to the passed context not being a valid activity."
                );
            }
        });

        return resultFuture;
    }
}
