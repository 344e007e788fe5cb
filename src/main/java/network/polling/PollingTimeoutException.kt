/*
 * Signals that polling ran past its total allowed time.
 */
package network.polling

internal class PollingTimeoutException(msg: String) : Throwable(msg)
