/*
 * Base for project-scoped store API clients. It builds HTTPS URLs under api/v2/project/<id>/ on a
 * fixed host, with analytics query parameters appended. Replies are read as JSON and passed to a
 * caller transformer on success, or to an error parser otherwise.
 */
package com.privonor.android.mobile;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONObject;

abstract class PrivonorProjectApi {

    protected static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    protected static final String HOST = "store.privonor.com";

    protected final PrivonorApiAnalytics analytics;

    PrivonorProjectApi(
            PrivonorApiAnalytics analytics
    ) {
        this.analytics = analytics;
    }

    protected static <T> CompletableFuture<Either<Error, T>> sendForProjectJson(
            Request request,
            String projectIdForLogs,
            Function<JSONObject, Either<Error, T>> transformer,
            String apiName,
            ExecutorService executor
    ) {
        // An unsuccessful response never reaches transformer; its JSON and status code become a
        // Left through parseErrorResponse, tagged with apiName.
        return Server.sendForJson(
                request,
                projectIdForLogs,
                (res, json) -> res.isSuccessful()
                        ? transformer.apply(json)
                        : Either.left(
                        Server.parseErrorResponse(json, apiName, res.code())
                ),
                executor
        );
    }

    protected HttpUrl.Builder newProjectUrlBuilder(ProjectId projectId, String path) {
        final HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .host(HOST)
                .addPathSegments("api/v2/project/" + projectId.value + "/" + path);
        analytics.appendAnalyticsQuery(builder);
        return builder;
    }
}
