package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.reactive.core.Disposable
import java.util.concurrent.atomic.AtomicReference

/** Whoever keeps the handles of its running work, to dispose them when it ends. */
internal interface DisposableOwner {
    val disposables: MutableCollection<Disposable>
}

/** Takes errors that end a flow. */
interface ErrorHandler {
    fun handleError(error: Throwable)

    fun handle(error: Throwable) = handleError(error)
}

/** Result of asking the package manager for an app. */
internal data class PackageCheckResult(val success: Boolean)

/** The theme the pay sheet is shown in. */
internal class ThemeDataSource {
    val currentTheme = AtomicReference(SdkTheme.LIGHT)
}

/** The same settings of the pay sheet, under the name some callers use. */
internal typealias PaymentSettings = PaySheetAction

/** The same parts under the names some callers use. */
internal typealias SessionStore = SessionManager
internal typealias ApplicationPurchaseRepository = PurchaseRepository
internal typealias AcknowledgementParent = NetworkDataSource
internal typealias Deserializer = JsonConverter
internal typealias HttpClient2 = HttpClient
