package ru.rustore.sdk.pay.internal

/** The same raw HTTP outcome, under the name some callers use. */
internal typealias HttpResponse = NetworkRequestResult

internal val NetworkRequestResult.jsonString: String get() = responseBody

/** The signed envelope of a response, under the name some callers use. */
internal typealias SignatureResult = SignatureResponseDto

/** What a bank-app row reports when tapped. */
internal typealias BankAppClickListener = (BankApp) -> Unit
