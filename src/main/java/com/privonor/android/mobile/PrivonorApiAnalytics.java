/*
 * Holds an SDK name and version plus an optional game engine name and version, and writes them
 * either as query parameters onto an OkHttp URL builder or as headers onto an OkHttp request
 * builder. Instances are immutable: of starts with empty version and engine fields, and each with
 * method returns a new copy with one field replaced. The Android release and SDK values are always
 * written, while the two engine values are written only when they are not blank, so callers that
 * never set an engine send no engine keys at all.
 */
package com.privonor.android.mobile;

import android.os.Build;

import java.util.Locale;
import java.util.function.BiConsumer;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Internal utility methods for adding analytics information to API requests.
 */
final class PrivonorApiAnalytics {

    private final String sdk;
    private final String sdkVersion;
    private final String gameEngine;
    private final String gameEngineVersion;

    private PrivonorApiAnalytics(String sdk, String sdkVersion, String gameEngine, String gameEngineVersion) {
        this.sdk = sdk;
        this.sdkVersion = sdkVersion;
        this.gameEngine = gameEngine;
        this.gameEngineVersion = gameEngineVersion;
    }

    /**
     * Calls putter only when value has at least one non-whitespace character, so "" or "   " adds
     * nothing; value must be non-null because trim is called on it.
     */
    private static void addIfNotBlank(BiConsumer<String, String> putter, String key, String value) {
        if (!value.trim().isEmpty()) {
            putter.accept(key, value);
        }
    }

    /**
     * The version and engine fields start as empty strings, so until withSdkVersion is used sdk_v
     * and X-SDK-V are still sent but empty, while the engine keys are skipped.
     */
    static PrivonorApiAnalytics of(String sdk) {
        return new PrivonorApiAnalytics(sdk, "", "", "");
    }

    void appendAnalyticsQuery(HttpUrl.Builder builder) {
        builder
            .addQueryParameter("engine", "android")
            .addQueryParameter("engine_v", Build.VERSION.RELEASE)
            .addQueryParameter("sdk", sdk)
            .addQueryParameter("sdk_v", sdkVersion);
        addIfNotBlank((key, value) -> builder.addQueryParameter(key, value), "game_engine", gameEngine);
        addIfNotBlank((key, value) -> builder.addQueryParameter(key, value), "game_engine_v", gameEngineVersion);
    }

    void decorateRequest(Request.Builder builder, AuthToken token) {
        if (token != null) {
            builder.addHeader("Authorization", "Bearer " + token.getValue());
        }
        // Upper-casing with Locale.ROOT keeps header values the same whatever the device locale
        // is.
        builder.addHeader("X-ENGINE", "ANDROID").addHeader("X-ENGINE-V", Build.VERSION.RELEASE)
            .addHeader("X-SDK", sdk.toUpperCase(Locale.ROOT))
            .addHeader("X-SDK-V", sdkVersion.toUpperCase(Locale.ROOT));
            // The value is upper-cased before the blank check, which does not change whether it
            // counts as blank.
            addIfNotBlank((key, value) -> builder.addHeader(key, value), "X-GAME-ENGINE", gameEngine.toUpperCase(Locale.ROOT));
            addIfNotBlank((key, value) -> builder.addHeader(key, value), "X-GAME-ENGINE-V", gameEngineVersion.toUpperCase(Locale.ROOT));
    }

    String getGameEngine() {
        return gameEngine;
    }

    String getGameEngineVersion() {
        return gameEngineVersion;
    }

    String getSdk() {
        return sdk;
    }

    String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * The parameter shadows the field, so the copy takes the given engine and keeps the other
     * three values from this instance.
     */
    PrivonorApiAnalytics withGameEngine(String gameEngine) {
        return new PrivonorApiAnalytics(sdk, sdkVersion, gameEngine, gameEngineVersion);
    }

    PrivonorApiAnalytics withGameEngineVersion(String gameEngineVersion) {
        return new PrivonorApiAnalytics(sdk, sdkVersion, gameEngine, gameEngineVersion);
    }

    PrivonorApiAnalytics withSdkVersion(String sdkVersion) {
        return new PrivonorApiAnalytics(sdk, sdkVersion, gameEngine, gameEngineVersion);
    }
}
