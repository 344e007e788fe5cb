package app.remoteconfig

/**
 * What the session's remote config is fetched for: the merchant id, which keys the config request.
 */
internal class SessionState(val configUrl: String)
