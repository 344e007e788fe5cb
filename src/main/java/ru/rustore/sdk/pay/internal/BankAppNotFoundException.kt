/*
 * Exception reporting a bank app that was not found; only bankName stays a readable property.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.core.exception.RuStoreException

internal class BankAppNotFoundException(val bankName: String, bankSchema: String) : RuStoreException(
    message = "Cannot find bank app $bankName with schema $bankSchema",
)
