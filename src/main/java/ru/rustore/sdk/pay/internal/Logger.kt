package ru.rustore.sdk.pay.internal

import android.util.Log

/**
 * The SDK's log: errors that are caught and handled still get a line under [tag].
 */
class Logger(val tag: String = "SdkPay") {
    val delegate: LogDelegate = LogDelegate(tag)

    fun caughtException(error: Throwable) = delegate.error(error)

    fun logError(error: Throwable) = delegate.error(error)

    fun info(message: String) {
        Log.i(tag, message)
    }
}

class LogDelegate(private val tag: String) {
    fun error(error: Throwable) {
        Log.e(tag, error.message ?: error.javaClass.name, error)
    }
}

/** Same log under another name in some callers. */
typealias Logger2 = Logger

internal object ErrorLogger {
    fun log(message: String) {
        Log.e("SdkPay", message)
    }

    fun logError(tag: String, error: Throwable) {
        Log.e(tag, error.message ?: error.javaClass.name, error)
    }
}

internal class ErrorReporter {
    val logger: LogDelegate = LogDelegate("SdkPay")

    fun report(tag: String, error: Throwable) = ErrorLogger.logError(tag, error)

    fun handleError(error: Throwable) = logger.error(error)

    companion object {
        val instance = ErrorReporter()
    }
}
