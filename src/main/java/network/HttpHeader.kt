/*
 * Gives each header one constant whose headerName is the exact wire string, so code names headers
 * by constant rather than by a literal.
 */
package network

/**
 * Header names the requests and interceptors set and the router reads.
 */
enum class HttpHeader(val headerName: String) {
    Accept("Accept"),
    AppVersion("X-App-Version"),
    Authorization("Authorization"),
    Connection("Connection"),
    /**
     * Not the same as this package's ContentType enum, which holds media types.
     */
    ContentType("Content-Type"),
    FormId("X-Form-Id"),
    LibVersion("X-Lib-Version"),
    OAuthToken("X-OAuth-Token"),
    Platform("X-Platform"),
    PlatformSdk("X-Platform-Sdk"),
    RequestId("X-Request-Id"),
    SdkVersion("X-Sdk-Version"),
    ServiceToken("X-Service-Token"),
    SessionId("X-Session-Id"),
    Uid("X-Uid"),
    UserAgent("User-Agent"),
}
