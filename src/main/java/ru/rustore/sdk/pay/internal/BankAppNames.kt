package ru.rustore.sdk.pay.internal

/** A bank app's shown name. */
@JvmInline
value class BankAppName(val value: String)

/** The URL scheme a bank app opens payment links with. */
@JvmInline
value class BankAppSchema(val value: String)
