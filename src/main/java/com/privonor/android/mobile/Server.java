/*
 * Builds OkHttp requests for the login, event, store and payment-status endpoints, sends them
 * asynchronously, and turns each reply into an Either of Error or a typed result. Every public
 * call builds its URL and body inside a try block, so a build failure comes back as an already
 * completed Left future rather than a thrown exception. All requests pass through sendRequest,
 * which uses the override client when one is set and otherwise a lazily built shared client.
 * sendForJson and sendForNoContent then read and close the body and hand the parsed JSON to a
 * per-call handler. The nested OrderDetails and OrderStatusInfo types turn store and
 * payment-status JSON into lists of items and invoices.
 */
package com.privonor.android.mobile;

import static com.privonor.android.mobile.FutureUtils.completedAsLeft;
import static com.privonor.android.mobile.FutureUtils.flatMapRight;
import static com.privonor.android.mobile.FutureUtils.map;
import static com.privonor.android.mobile.Logger.debug;
import static com.privonor.android.mobile.Logger.errorD;
import static com.privonor.android.mobile.Logger.warn;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.BiFunction;
import java.util.function.Function;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Encapsulates communication with the service endpoints.
 */
final class Server {
    /**
     * Upper bound, in characters, for the device payload query parameter sent by requestJWTAsync;
     * truncateDeviceAuthPayload keeps the first 499 characters of anything longer.
     */
    private static final int MAX_DEVICE_AUTH_PAYLOAD_LENGTH = 499;

    /**
     * Read by getHttpClient on OkHttp dispatch, possibly from a thread other than the one that
     * called setHttpClientOverride, so it is volatile to make a new value visible to later
     * requests.
     */
    private static volatile OkHttpClient httpClientOverride;

    /**
     * Represents the authentication code
     */
    public static final class AuthCode {
        /**
         * Opaque code string produced by socialAccessTokenToAuthCodeAsync and consumed by
         * authCodeToAuthTokenAsync as the form field "code".
         */
        private final String code;

        public AuthCode(@NonNull String code) {
            this.code = code;
        }

        public final String getCode() {
            return code;
        }
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE only when getImpl first touches this class, so no
     * default client is built while an override is always present, and class initialisation makes
     * the first creation thread-safe without explicit locking.
     */
    private static final class ImplInstanceHolder {
        @NonNull
        public static final Impl INSTANCE = new Impl();
    }

    /**
     * Owns the single default OkHttpClient that every request shares when no override is set, so
     * connection pools and dispatcher threads are reused across calls.
     */
    private static final class Impl {
        @NonNull
        private final OkHttpClient httpClient = new OkHttpClient.Builder().build();

        @NonNull
        public OkHttpClient getHttpClient() {
            return httpClient;
        }
    }

    /**
     * Performs the OAuth2 authorization-code grant as a form-encoded POST to the login host's
     * token endpoint and builds LoginInfo from the JSON reply. Only a 200 status reaches the
     * parsing lambda; any other status becomes a parseErrorResponse error through the
     * three-argument sendForJson. A missing "access_token" throws inside the lambda and is
     * returned as a parse error.
     */
    @NonNull
    public static CompletableFuture<Either<Error, LoginInfo>> authCodeToAuthTokenAsync(
            @NonNull AuthCode authCode,
            @NonNull OAuth2ClientId oauth2ClientId,
            @NonNull ExecutorService httpThreadPool) {
        // Any exception while building the form, URL or request is caught by the outer catch and
        // returned as a completed Left, so callers always receive a future.
        try {
            final FormBody requestBody = new FormBody.Builder()
                    .add("code", authCode.getCode())
                    .add("grant_type", "authorization_code")
                    .add("client_id", String.valueOf(oauth2ClientId.toInteger()))
                    .add("redirect_uri", "https://login.privonor.com/api/blank")
                    .build();

            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("login.privonor.com")
                    .addPathSegments("api/oauth2/token")
                    .build();

            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            // The redirect_uri sent here is the same one socialAccessTokenToAuthCodeAsync sends,
            // which the token endpoint can compare when exchanging a code issued under it.
            return sendForJson(request, "AuthCodeToAuthToken", responseObject -> {
                try {
                    final String accessToken = responseObject.getString("access_token");
                    // The refresh token is optional: asRight turns the Either from TokenValue.of
                    // into an Optional, so a value TokenValue rejects does not fail the login; it
                    // ends up as a null refresh token in LoginInfo.
                    final Optional<AuthRefreshToken> refreshToken = TokenValue
                            .of(responseObject.optString("refresh_token"))
                            .mapRight(AuthRefreshToken::of)
                            .asRight();
                    // -1 marks an absent "expires_in": for example a missing field gives -1, so
                    // the access token gets no expiry, while "expires_in": 3600 gives an expiry
                    // 3600 seconds from now and 0 still yields a relative expiry of zero seconds.
                    final long expiresInSecs = responseObject.optLong("expires_in", -1L);
                    return TokenValue.of(
                            accessToken, expiresInSecs > -1L ? ExpiryTime.ofRelativeSecs(expiresInSecs) : null)
                            .mapRight(tv -> LoginInfo.create(AuthToken.of(tv), refreshToken.orElse(null)));
                } catch (final Exception e) {
                    // Caught here rather than left to sendForJson so the error text names the
                    // auth-code parsing step instead of the generic handler failure message.
                    return Either.left(Error.of(e, "Failed to parse the authentication code to login information response"));
                }
            }, "Failed to exchange the authentication code for login information", httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the auth-code exchange request"));
        }
    }

    /**
     * Returns the overriding HTTP client if one is set, otherwise a shared HTTP client with default settings.
     */
    @NonNull
    private static OkHttpClient getHttpClient() {
        // The volatile field is read once into a local so that the null check and the returned
        // value see the same client even if setHttpClientOverride runs concurrently.
        final OkHttpClient override = httpClientOverride;
        return (override != null)
                ? override
                : getImpl().getHttpClient();
    }

    @NonNull
    private static Impl getImpl() {
        return ImplInstanceHolder.INSTANCE;
    }

    /**
     * Marks the specified event as processed on the server.
     */
    @NonNull
    public static CompletableFuture<Either<Error, Integer>> markEventAsync(
            @NonNull AuthToken authToken,
            int eventId,
            @NonNull ExecutorService httpThreadPool) {
        // POSTs an empty body to the events path of the given id on the update host; the response
        // body is not parsed, only the status matters.
        try {
            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("getupdate.privonor.com")
                    .addPathSegments("events")
                    .addPathSegments(String.valueOf(eventId))
                    .addPathSegments("processed")
                    .build();

            // OkHttp needs a request body for POST, so an empty byte array is sent instead of
            // calling post with nothing.
            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(RequestBody.create(new byte[0]))
                    .addHeader("Authorization", "Bearer " + authToken.getValue())
                    .build();

            // sendRequest hands over an unread Response, so this step must close its body; without
            // the close the connection is not returned to the client's pool.
            return map(sendRequest(request, "MarkEvent"), response -> response.flatMapRight(httpResponse -> {
                try {
                    final ResponseBody body = httpResponse.body();
                    if (body != null) {
                        body.close();
                    }
                    // Only status 200 counts as success and yields the event id, so 204 or any
                    // other 2xx is reported as an error tagged with a recoverability derived from
                    // that status.
                    return httpResponse.code() == 200
                            ? Either.right(eventId)
                            : Either.left(Error
                                .of(httpResponse.toString())
                                .withRecoverability(Recoverability.fromHttpStatus(httpResponse.code()))
                            );
                } catch (final Exception e) {
                    errorD(e, "[%s] Response handling has thrown", "MarkEvent");
                    return Either.left(Error.of(e, "Failed to handle the response"));
                }
            }), httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the mark-event request"));
        }
    }

    /**
     * Parses the server error from the response object.
     */
    @NonNull
    static Error parseErrorResponse(
            @NonNull JSONObject responseObject, @NonNull String operation, int httpStatusCode) {
        // Builds a one-line operation summary plus an optional block taken from a nested "error"
        // object. For example, operation "Failed to query events", status 401 and
        // {"error":{"code":"E1"}} give "Failed to query events (code=401)" followed by code=E1,
        // description=n/a and details=n/a on separate lines; without an "error" object only
        // "Failed to query events (code=401)" remains.
        final String members = Optional.ofNullable(responseObject.optJSONObject("error"))
                .map(errorObject -> StringUtils.format(
                        ":\n  code=%s\n  description=%s\n  details=%s\n",
                        errorObject.optString("code", "n/a"),
                        errorObject.optString("description", "n/a"),
                        errorObject.optString("details", "n/a")
                ))
                .orElse("");
        return Error
                .of("%s (code=%d)%s", operation, httpStatusCode, members)
                .withRecoverability(Recoverability.fromHttpStatus(httpStatusCode));
    }

    /**
     * Parses the response JSON payload.
     */
    @NonNull
    static Either<Error, JSONObject> parseResponseBody(@NonNull Response response, @NonNull String debugTag) {
        // Reads the whole body as a string, so it must be called at most once per response;
        // sendForJson and sendForNoContent each call it once. A missing body, an I/O failure or
        // text that is not a JSON object all become a Left.
        try {
            if (response.body() == null) {
                errorD("[%s] Response is empty", debugTag);
                return Either.left(Error.of("Response body is missing"));
            }

            final String responseBody = response.body().string();
            // The body may carry tokens, so only its length is logged.
            debug("[%s] Response body received (length=%d)", debugTag, responseBody.length());
            // Closed explicitly after reading so the connection is released before the JSON is
            // parsed; a parse failure after this point no longer holds network resources.
            response.body().close();
            return Either.right(new JSONObject(responseBody));
        } catch (final Exception e) {
            errorD(e, "[%s] Failed to parse response body:\n%s", debugTag);
            return Either.left(Error.of(e, "Failed to parse response body"));
        }
    }

    /**
     * GETs the event list for a project from the update host. Unlike most calls here it accepts
     * any 2xx status as success, and a non-2xx JSON body is turned into an error through
     * parseErrorResponse.
     */
    @NonNull
    public static CompletableFuture<Either<Error, JSONArray>> queryEventsAsync(
            @NonNull ProjectId projectId,
            @NonNull AuthToken authToken,
            @NonNull ExecutorService httpThreadPool) {
        try {
            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("getupdate.privonor.com")
                    .addPathSegments("events")
                    .addQueryParameter("project_id", String.valueOf(projectId.value))
                    .build();

            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .addHeader("Authorization", "Bearer " + authToken.getValue())
                    .build();

            return sendForJson(request, "QueryEvents", (httpResponse, responseObject) -> {
                if (!httpResponse.isSuccessful()) {
                    return Either.left(parseErrorResponse(responseObject, "Failed to query events", httpResponse.code()));
                }
                try {
                    return Either.right(responseObject.getJSONArray("events"));
                } catch (final Exception e) {
                    // A missing or non-array "events" gives an empty array instead of an error.
                    // Any successful response whose JSON lacks it therefore looks like "no events".
                    return Either.right(new JSONArray());
                }
            }, httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the events query request"));
        }
    }

    /**
     * GETs one order from the store API path built from the project and order ids, authorised with
     * the payments access token. A 200 reply is parsed by OrderDetails.parseJson; any other status
     * gives an error carrying the order id and a status-derived recoverability, and the error body
     * itself is ignored.
     */
    @NonNull
    public static CompletableFuture<Either<Error, OrderDetails>> queryOrderDetailsAsync(
            long orderId,
            @NonNull ProjectId projectId,
            @NonNull AccessToken accessToken,
            @NonNull ExecutorService httpThreadPool) {
        try {
            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("store.privonor.com")
                    .addPathSegments(StringUtils.format("api/v2/project/%d/order/%d", projectId.value, orderId))
                    .build();

            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .addHeader("Authorization", "Bearer " + accessToken.getToken())
                    .build();

            return sendForJson(request, "GetOrderDetailsAsync", (httpResponse, responseObject) ->
                    httpResponse.code() == 200
                            ? OrderDetails.parseJson(responseObject)
                            : Either.left(Error
                            .of("Failed to retrieve order details (order_id=%d)", orderId)
                            .withRecoverability(Recoverability.fromHttpStatus(httpResponse.code()))
                    ), httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the order-details request"));
        }
    }

    /**
     * POSTs an empty JSON object to the provider's refresh_token path on the login host and parses
     * the "token" field of a 200 reply as a JWT. A missing "token" field reaches JWT.parse as an
     * empty string from optString, so any rejection comes from JWT.parse rather than from this
     * method.
     */
    @NonNull
    public static CompletableFuture<Either<Error, JWT>> refreshSocialTokenAsync(
            @NonNull LoginUtils.SocialProvider provider,
            @NonNull AuthToken authToken,
            @NonNull LoginUuid loginUuid,
            @NonNull ExecutorService httpThreadPool) {
        try {
            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("login.privonor.com")
                    .addPathSegments("api/social")
                    .addPathSegment(provider.getName())
                    .addPathSegments("refresh_token")
                    .addQueryParameter("projectId", loginUuid.toString())
                    .build();

            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(RequestBody.create("{}", MediaType.parse("application/json")))
                    .addHeader("Authorization", "Bearer " + authToken.getValue())
                    .build();

            return sendForJson(request, "RefreshSocialToken", responseObject ->
                    JWT.parse(responseObject.optString("token")),
                    StringUtils.format("Failed to refresh %s social token", provider.getName()), httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the social-token refresh request"));
        }
    }

    /**
     * Requests a device JWT by POSTing the device name and device id as JSON to the Android
     * device-login path, with the project UUID and the logout flag as query parameters. withLogout
     * true sends with_logout=1, false sends 0.
     */
    @NonNull
    public static CompletableFuture<Either<Error, JWT>> requestJWTAsync(
            @NonNull RequestJWTIdentity identity,
            @NonNull LoginUuid loginUuid,
            boolean withLogout,
            @Nullable String payload,
            @NonNull ExecutorService httpThreadPool) {
        try {
            final RequestBody requestBody = RequestBody.create(
                    new JSONObject()
                            .put("device", identity.deviceName.name)
                            .put("device_id", identity.deviceId.id)
                            .toString(),
                    MediaType.parse("application/json")
            );

            // The Optional chain only threads the builder through the steps; the payload parameter
            // is added only when payload is non-null and not blank after trimming, so null, "" and
            // "   " all omit it, while longer values are first cut to
            // MAX_DEVICE_AUTH_PAYLOAD_LENGTH characters.
            final HttpUrl requestUrl = Optional.of(new HttpUrl.Builder())
                    .map(b -> b .scheme("https")
                            .host("login.privonor.com")
                            .addPathSegments("api/login/device/android")
                            .addQueryParameter("projectId", loginUuid.toUuid().toString())
                            .addQueryParameter("with_logout", withLogout ? "1" : "0"))
                    .map(b -> Optional
                            .ofNullable(payload)
                            .filter(p -> !p.trim().isEmpty())
                            .map(Server::truncateDeviceAuthPayload)
                            .map(p -> b.addQueryParameter("payload", p))
                            .orElse(b))
                    .map(HttpUrl.Builder::build)
                    .get();
            debug("JWT request url: " + requestUrl);
            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            return sendForJson(request, "RequestJWTAsync", responseObject ->
                            JWT.parse(responseObject.optString("token")),
                    "JWT request failed", httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to request a JWT"));
        }
    }

    /**
     * Sends the specified request asynchronously and attempts to parse a response payload JSON.
     *
     * @param <TAccumulate> Request accumulator type
     *
     * @param request Request to send
     * @param requestDebugTag Request debug tag (for logging)
     * @param requestAccumulator Request accumulator function
     * @param httpThreadPool Request thread pool
     *
     * @return Request accumulation
     */
    @NonNull
    static <TAccumulate> CompletableFuture<Either<Error, TAccumulate>> sendForJson(
            @NonNull Request request,
            @NonNull String requestDebugTag,
            @NonNull BiFunction<Response, JSONObject, Either<Error, TAccumulate>> requestAccumulator,
            @NonNull ExecutorService httpThreadPool) {
        // Shared core of every JSON call: waits for sendRequest, parses the body once, and then
        // either forwards the parse error or calls the handler with both the raw Response and the
        // parsed object. Transport errors from sendRequest pass through flatMapRight untouched, so
        // the handler runs only when a response arrived and its body is valid JSON.
        return map(sendRequest(request, requestDebugTag), response -> response.flatMapRight(httpResponse ->
                /*
                 * Parse the response JSON payload, pass the response to the handler.
                 */
                parseResponseBody(httpResponse, requestDebugTag).fold(
                        error -> httpResponse.isSuccessful()
                                ? Either.left(error)
                                : Either.left(error.withRecoverability(
                                        Recoverability.fromHttpStatus(httpResponse.code()))),
                        responseObject -> {
                            try {
                                // Handlers may call throwing JSON getters; catching here keeps a
                                // handler exception from completing the future exceptionally and
                                // turns it into a Left instead.
                                return requestAccumulator.apply(httpResponse, responseObject);
                            } catch (final Exception e) {
                                /*
                                 * The response handler has thrown an exception:
                                 */
                                errorD(e, "[%s] Response handler has thrown", requestDebugTag);
                                return Either.left(Error.of(e, "Failed to handle the response"));
                            }
                        }
                )
        ), httpThreadPool);
    }

    /**
     * Sends the specified request asynchronously and forwards a JSON payload object to the specified
     * callback. Produces a failure unless the response HTTP code is `200`.
     *
     * @param <TAccumulate> Request accumulator type
     *
     * @param request Request to send
     * @param requestDebugTag Request debug tag (for logging)
     * @param requestAccumulator Request accumulator function
     * @param errorDescription Request error description (to be forwarded to the caller upon failure)
     * @param httpThreadPool Request thread pool
     *
     * @return Request accumulation
     *
     * @see Server#sendForJson(Request, String, BiFunction, ExecutorService)
     */
    @NonNull
    static <TAccumulate> CompletableFuture<Either<Error, TAccumulate>> sendForJson(
            @NonNull Request request,
            @NonNull String requestDebugTag,
            @NonNull Function<JSONObject, Either<Error, TAccumulate>> requestAccumulator,
            @NonNull String errorDescription, @NonNull ExecutorService httpThreadPool) {
        // Adapts a handler that only needs the JSON: exactly 200 calls it, and every other status,
        // including other 2xx codes, is turned into a parseErrorResponse error using
        // errorDescription. A non-JSON body never reaches this check because the core overload
        // already returned its parse error.
        return sendForJson(
                request, requestDebugTag, (httpResponse, responseObject) ->
                        httpResponse.code() == 200
                                ? requestAccumulator.apply(responseObject)
                                : Either.left(parseErrorResponse(responseObject, errorDescription, httpResponse.code())),
                httpThreadPool);
    }

    /**
     * Sends the specified request asynchronously. Produces a failure unless the response HTTP code is `2xx`.
     *
     * @param request Request to send
     * @param requestDebugTag Request debug tag (for logging)
     * @param errorDescription Request error description (to be forwarded to the caller upon failure)
     * @param httpThreadPool Request thread pool
     *
     * @return Request accumulation
     */
    @NonNull
    static CompletableFuture<Either<Error, Unit>> sendForNoContent(
            @NonNull Request request,
            @NonNull String requestDebugTag,
            @NonNull String errorDescription,
            @NonNull ExecutorService httpThreadPool) {
        // For calls whose success carries no payload: any 2xx closes the body and resolves to
        // Unit. Otherwise the body is parsed as a JSON error; if that fails, for example a 502
        // with an HTML body, the result is just "errorDescription (code=502)" with a
        // status-derived recoverability.
        return map(sendRequest(request, requestDebugTag), httpResponseEither -> httpResponseEither.flatMapRight(httpResponse -> {
            try {
                /*
                 * Upon success, close the response body and resolve.
                 */
                if (httpResponse.isSuccessful()) {
                    final ResponseBody body = httpResponse.body();
                    if (body != null) {
                        body.close();
                    }
                    return Either.rightUnit();
                }
                // The whole fold result is wrapped in Left, since both branches build an Error:
                // one from the unreadable body and one from the server's JSON error object.
                return Either.left(parseResponseBody(httpResponse, requestDebugTag).fold(
                        error -> Error
                                .of("%s (code=%d)", errorDescription, httpResponse.code())
                                .withRecoverability(Recoverability.fromHttpStatus(httpResponse.code())),
                        errorResponse -> parseErrorResponse(errorResponse, errorDescription, httpResponse.code())
                ));
            } catch (final Exception e) {
                errorD(e, "[%s] Response handling has thrown", requestDebugTag);
                return Either.left(Error.of(e, "Failed to handle the response"));
            }
        }), httpThreadPool);
    }

    /**
     * Enqueues the specified request for execution using a shared HTTP client.
     *
     * @param request Request to enqueue
     * @param requestDebugTag Request debug tag (used for logging)
     *
     * @return Request completion future
     */
    @NonNull
    static CompletableFuture<Either<Error, Response>> sendRequest(
            @NonNull Request request, @NonNull String requestDebugTag) {
        // Bridges OkHttp's callback API to a CompletableFuture that is completed exactly once,
        // either by one of the callbacks on an OkHttp thread or by the catch block when dispatch
        // itself throws. On success the Response is passed on unread and unclosed, so every caller
        // owns closing its body.
        final CompletableFuture<Either<Error, Response>> requestCompletionFuture = new CompletableFuture<>();
        // The request URL may carry an access token, which is kept out of the logs.
        final HttpUrl loggedUrl = request.url().newBuilder().removeAllQueryParameters("access_token").build();
        try {
            // The client is looked up per request, so an override set between two calls applies to
            // the next one without affecting calls already enqueued.
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    errorD(e, "[%s] Sending a request has failed:\n  -> %s: %s",
                            requestDebugTag, request.method(), loggedUrl);
                    // Network I/O failures are classified by Recoverability.classifyThrowable, so
                    // callers can tell from the returned error whether a retry makes sense.
                    requestCompletionFuture.complete(Either.left(Error.of(
                            Recoverability.classifyThrowable(e),
                            "Sending a request has failed"
                    )));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    debug("[%s] Received a response from the request (code=%d):\n  -> %s: %s",
                            requestDebugTag, response.code(), request.method(), loggedUrl);
                    // Any status, including 4xx and 5xx, completes the future as Right here;
                    // status checks happen later in sendForJson, sendForNoContent or the caller's
                    // own handler.
                    requestCompletionFuture.complete(Either.right(response));
                }
            });
        } catch (final Exception e) {
            // Covers exceptions thrown synchronously by newCall or enqueue; without this catch the
            // returned future would never complete.
            errorD(e, "[%s] Dispatching a request has failed:\n  -> %s: %s",
                    requestDebugTag, request.method(), loggedUrl);
            requestCompletionFuture.complete(Either.left(Error.of(
                    Recoverability.classifyThrowable(e),
                    "Dispatching a request has failed"
            )));
        }
        return requestCompletionFuture;
    }

    /**
     * Overrides the HTTP client used for dispatching requests.
     */
    static void setHttpClientOverride(@Nullable OkHttpClient httpClientOverride) {
        // Passing null restores the shared default client; calls already enqueued keep the client
        // they were dispatched with.
        Server.httpClientOverride = httpClientOverride;
    }

    /**
     * Exchanges the specified social provider token to an authentication code.
     */
    @NonNull
    public static CompletableFuture<Either<Error, AuthCode>> socialAccessTokenToAuthCodeAsync(
            @NonNull LoginUtils.SocialProvider provider,
            @NonNull String providerAccessToken,
            @NonNull OAuth2ClientId oauth2ClientId,
            @NonNull ExecutorService httpThreadPool) {
        // Sends the provider access token to the provider's OAuth2 login_with_token path and
        // extracts an authorization code from the "login_url" in the reply. A fresh random UUID is
        // sent as the state parameter, and the reply is accepted only if login_url echoes that
        // exact value.
        try {
            final String requestStateValue = UUID.randomUUID().toString();
            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("login.privonor.com")
                    .addPathSegments("api/oauth2/social")
                    .addPathSegment(provider.getName())
                    .addPathSegments("login_with_token")
                    .addQueryParameter("client_id", String.valueOf(oauth2ClientId.toInteger()))
                    .addQueryParameter("state", requestStateValue)
                    .addQueryParameter("redirect_uri", "https://login.privonor.com/api/blank")
                    .addQueryParameter("response_type", "code")
                    .addQueryParameter("scope", "offline")
                    .build();

            // The access_token_secret and openid keys are sent explicitly; org.json's put with a
            // null value removes the key, so the serialised body holds only access_token.
            final JSONObject requestBodyObject = new JSONObject()
                    .put("access_token", providerAccessToken)
                    .put("access_token_secret", null)
                    .put("openid", null);

            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(RequestBody.create(requestBodyObject.toString(), MediaType.parse("application/json")))
                    .build();

            return sendForJson(request, "SocialAccessTokenToAuthCode", responseObject -> {
                try {
                    final Uri loginUrl = Uri.parse(responseObject.getString("login_url"));
                    final String responseStateValue = loginUrl.getQueryParameter("state");
                    // A missing or different state echo is rejected before the code is read, so a
                    // code is only used from a reply that belongs to this request.
                    if (responseStateValue == null) {
                        warn("Social login response carried no state echo (sent=%s)", requestStateValue);
                        return Either.left(Error.of("The social token code response carried no state value"));
                    } else if (!responseStateValue.equals(requestStateValue)) {
                        warn("Social login state echo does not match the value sent (sent=%s echoed=%s)",
                                requestStateValue, responseStateValue);
                        return Either.left(Error.of("The social token code response state does not match the request"));
                    } else {
                        debug("Social login state echo matches the value sent");
                    }
                    // The code query parameter must be present; if login_url carries no "code",
                    // the supplier builds the error, otherwise the string is wrapped in AuthCode.
                    return Either
                            .ofNullable(loginUrl.getQueryParameter("code"), () -> {
                                return Error.of("The parsed social token code is invalid");
                            })
                            .mapRight(AuthCode::new);
                } catch (final Throwable e) {
                    // Throwable is caught rather than Exception, so errors raised while parsing
                    // the URL also end up as a Left instead of escaping the handler.
                    return Either.left(Error.of(e, "Failed to parse the social token code response"));
                }
            }, "Failed to acquire the social token code", httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the social auth-code request"));
        }
    }

    /**
     * Exchanges the specified social provider token for login information that can be associated
     * with the corresponding user.
     */
    @NonNull
    public static CompletableFuture<Either<Error, LoginInfo>> socialAccessTokenToLoginInfoAsync(
            @NonNull LoginUtils.SocialProvider provider,
            @NonNull String providerAccessToken,
            @NonNull OAuth2ClientId oauth2ClientId,
            @NonNull ExecutorService httpThreadPool) {
        // Runs two requests in sequence: first the social token for an auth code, then that code
        // for login information. flatMapRight starts the second request only if the first yields a
        // Right, and a Left from either step is the final result.
        return flatMapRight(
                socialAccessTokenToAuthCodeAsync(provider, providerAccessToken, oauth2ClientId, httpThreadPool),
                authCode -> authCodeToAuthTokenAsync(authCode, oauth2ClientId, httpThreadPool),
                httpThreadPool
        );
    }

    /**
     * Truncates the specified device authentication {@code payload} string to at most
     * {@link #MAX_DEVICE_AUTH_PAYLOAD_LENGTH} characters, emitting a warning if truncating.
     */
    @NonNull
    private static String truncateDeviceAuthPayload(@NonNull String payload) {
        // Lengths are counted in Java chars: a 499-char payload is returned unchanged, while a
        // 500-char payload logs a warning and keeps chars 0 to 498.
        final int maxLen = MAX_DEVICE_AUTH_PAYLOAD_LENGTH;
        if (payload.length() <= maxLen) {
            return payload;
        }
        warn("JWT request payload is too long, truncating (length=%d limit=%d)", payload.length(), maxLen);
        return payload.substring(0, maxLen);
    }

    /**
     * GETs the payment status for an access token, which is sent as a query parameter; sendRequest
     * strips that parameter from its log lines. The sandbox flag only changes the host prefix.
     */
    @NonNull
    public static CompletableFuture<Either<Error, OrderStatusInfo>> queryOrderStatusAsync(
            @NonNull AccessToken accessToken,
            boolean isSandbox,
            @NonNull ExecutorService httpThreadPool) {
        try {
            // isSandbox=true gives "sandbox-secure.privonor.com", otherwise "secure.privonor.com".
            final String secureHost = (isSandbox ? "sandbox-" : "") + "secure.privonor.com";
            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host(secureHost)
                    .addPathSegments("paystation2/api/payments/status")
                    .addQueryParameter("access_token", accessToken.getToken())
                    .build();
            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .build();
            return sendForJson(request, "GetOrderStatusAsync", (httpResponse, responseObject) -> {
                // A 404 means the token has no invoices yet and gives a successful empty list.
                // Every other status, including 5xx with a JSON body, goes to
                // OrderStatusInfo.parse, which fails only when "invoices_data" is missing or
                // empty.
                return httpResponse.code() == 404
                        ? Either.right(new OrderStatusInfo(Collections.emptyList()))
                        : OrderStatusInfo.parse(responseObject);
            }, httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the order-status request"));
        }
    }

    /**
     * Exchanges the specified social provider token for login information via the project's
     * social login endpoint.
     */
    @NonNull
    public static CompletableFuture<Either<Error, LoginInfo>> socialAccessTokenToLoginInfoAsync(
            @NonNull LoginUtils.SocialProvider provider,
            @NonNull String providerAccessToken,
            @NonNull LoginUuid loginUuid,
            @NonNull ExecutorService httpThreadPool) {
        // Unlike the overload keyed by OAuth2ClientId, this posts the provider token to the
        // project's social login_with_token path and receives a token directly, so only one
        // request is made. Only a 200 status reaches the parsing lambda, and a missing "token"
        // field becomes a parse error.
        try {
            final HttpUrl requestUrl = new HttpUrl.Builder()
                    .scheme("https")
                    .host("login.privonor.com")
                    .addPathSegments("api/social")
                    .addPathSegment(provider.getName())
                    .addPathSegments("login_with_token")
                    .addQueryParameter("projectId", loginUuid.toString())
                    .build();

            // Same body shape as socialAccessTokenToAuthCodeAsync; put with a null value leaves
            // the secret and openid keys out of the JSON.
            final JSONObject requestBodyObject = new JSONObject()
                    .put("access_token", providerAccessToken)
                    .put("access_token_secret", null)
                    .put("openid", null);

            final Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(RequestBody.create(requestBodyObject.toString(), MediaType.parse("application/json")))
                    .build();

            return sendForJson(request, "SocialAccessTokenToAuthCode(JWT)", responseObject -> {
                try {
                    return TokenValue
                            .of(responseObject.getString("token"))
                            .mapRight(tokenValue -> LoginInfo.create(AuthToken.of(tokenValue)));
                } catch (final Exception e) {
                    return Either.left(Error.of(e, "Failed to parse the social token JWT response"));
                }
            }, "Failed to acquire the social token JWT", httpThreadPool);
        } catch (final Exception e) {
            return completedAsLeft(Error.of(e, "Failed to build the social login-info request"));
        }
    }

    /**
     * Line items of one store order, built only by parseJson from the store reply; the list is
     * kept as passed, not copied.
     */
    static final class OrderDetails {
        @NonNull
        private final List<Item> items;

        /**
         * One order line: a SKU that NonEmptyString.of accepted, and a quantity that falls back to
         * 1 when the JSON omits it.
         */
        static final class Item {
            @NonNull
            private final NonEmptyString skuNe;
            private final int quantity;

            Item(@NonNull NonEmptyString skuNe, int quantity) {
                this.skuNe = skuNe;
                this.quantity = quantity;
            }

            public int getQuantity() {
                return quantity;
            }

            @NonNull
            public NonEmptyString getSkuNe() {
                return skuNe;
            }
        }

        public OrderDetails(@NonNull List<Item> items) {
            this.items = items;
        }

        /**
         * Reads content.items and turns each entry into an Item, failing the whole parse on the
         * first bad entry; an empty items array yields an OrderDetails with no items. Any failure,
         * including a missing "content" or "sku", returns an error carrying the whole response
         * JSON rather than the exception.
         */
        @NonNull
        public static Either<Error, OrderDetails> parseJson(@NonNull JSONObject responseObject) {
            try {
                final JSONArray itemsArray = responseObject.getJSONObject("content").getJSONArray("items");
                final int itemsCount = itemsArray.length();
                final ArrayList<Item> items = new ArrayList<>(itemsArray.length());
                for (int i = 0; i < itemsCount; i += 1) {
                    final JSONObject itemObject = itemsArray.getJSONObject(i);
                    final Optional<NonEmptyString> skuNe = NonEmptyString.of(itemObject.getString("sku"));
                    final int quantity = itemObject.optInt("quantity", 1);
                    // NonEmptyString.of returned an empty Optional for this "sku", so the item
                    // index is thrown and reported through the catch below; for example a rejected
                    // second item gives item_index=1.
                    if (!skuNe.isPresent()) {
                        throw new Exception(StringUtils.format("Invalid SKU (item_index=%d)", i));
                    }
                    items.add(new Item(skuNe.get(), quantity));
                }
                return Either.right(new OrderDetails(items));
            } catch (final Exception e) {
                return Either.left(Error.of("Failed to parse order details from JSON:\n%s", responseObject.toString()));
            }
        }

        @NonNull
        public List<Item> getItems() {
            return items;
        }
    }

    /**
     * Invoices found for one payment-status query; each carries its status, invoice id and, once
     * known, the id of the completed order.
     */
    public static final class OrderStatusInfo {
        @NonNull
        private final List<Invoice> invoices;

        /**
         * Fields are filled only through parse or the constructor; completedOrderId stays null
         * until the JSON carries a non-negative order_id.
         */
        public static final class Invoice {
            @NonNull
            private final InvoicesDataResponse.Status status;
            private final long invoiceId;
            @Nullable
            private final Long completedOrderId;

            public Invoice(
                    @NonNull InvoicesDataResponse.Status status,
                    long invoiceId,
                    @Nullable Long completedOrderId) {
                this.status = status;
                this.invoiceId = invoiceId;
                this.completedOrderId = completedOrderId;
            }

            @NonNull
            public static Either<Error, Invoice> parse(@NonNull JSONObject responseObject) {
                // -1 is the sentinel for a missing or non-numeric invoice_id, so an invoice whose
                // real id is -1 is also rejected.
                final long invoiceId = responseObject.optLong("invoice_id", -1L);
                if (invoiceId == -1L) {
                    return Either.left(Error.of("Missing or invalid `invoice_id`"));
                }
                final int rawInvoiceStatus = responseObject.optInt("status", -1);
                // The JSON status is 1-based while the enum array is 0-based: with N enum
                // constants, raw 1 maps to values()[0] and raw N to values()[N-1], while 0,
                // negatives, the missing default -1 and anything above N give null and an error.
                final InvoicesDataResponse.Status status = rawInvoiceStatus < 1 || rawInvoiceStatus > InvoicesDataResponse.Status.values().length
                        ? null
                        : InvoicesDataResponse.Status.values()[rawInvoiceStatus - 1];
                if (status == null) {
                    return Either.left(Error.of("Invalid or missing status value: %s", rawInvoiceStatus));
                }
                // A missing order_id defaults to -1, and any negative value is stored as null, so
                // getCompletedOrderId returns an empty Optional for it.
                final long completedOrderId = responseObject.optLong("order_id", -1L);
                return Either.right(new Invoice(status, invoiceId, completedOrderId >= 0 ? completedOrderId : null));
            }

            @NonNull
            public Optional<Long> getCompletedOrderId() {
                return Optional.ofNullable(completedOrderId);
            }

            public long getInvoiceId() {
                return invoiceId;
            }

            @NonNull
            public InvoicesDataResponse.Status getStatus() {
                return status;
            }
        }

        public OrderStatusInfo(@NonNull List<Invoice> invoices) {
            this.invoices = invoices;
        }

        /**
         * Requires a non-empty "invoices_data" array, then parses each entry separately; an entry
         * that Invoice.parse rejects is logged and skipped, so the result can be an empty list
         * even when the array was not. Errors thrown while reading the array are caught and
         * returned as a Left.
         */
        @NonNull
        public static Either<Error, OrderStatusInfo> parse(@NonNull JSONObject responseObject) {
            try {
                final JSONArray invoices = responseObject.optJSONArray("invoices_data");
                if (null == invoices || invoices.length() == 0) {
                    return Either.left(Error.of("No invoices found in the response"));
                }
                final List<Invoice> invoiceList = new ArrayList<>(invoices.length());
                for (int i = 0; i < invoices.length(); ++i) {
                    final JSONObject invoiceObject = invoices.getJSONObject(i);
                    if (invoiceObject == null) {
                        warn("Invoice is missing (%d/%d), skipping..", i + 1, invoices.length());
                    } else {
                        // The loop variable changes on every pass, so it is copied into an
                        // effectively final local the warning lambda can capture; the log shows a
                        // 1-based position such as 2/5.
                        final int finalI = i;
                        Invoice
                                .parse(invoiceObject)
                                .voidFold(error -> warn("Failed to parse an invoice (%d/%d), skipping..",
                                        finalI + 1, invoices.length()), invoiceList::add);
                    }
                }
                return Either.right(new OrderStatusInfo(invoiceList));
            } catch (final Exception e) {
                return Either.left(Error.of(e, "Error parsing OrderStatusInfo"));
            }
        }

        @NonNull
        public List<Invoice> getInvoices() {
            return invoices;
        }
    }
}
