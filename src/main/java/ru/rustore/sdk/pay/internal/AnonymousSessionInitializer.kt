/*
 * Built from a request factory, session host provider, app signature factory and Android context.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context

internal class AnonymousSessionInitializer(
    requestFactory: RequestFactory,
    anonymousSessionHostProvider: AnonymousSessionHostProvider,
    appSignatureFactory: AppSignatureFactory,
    context: Context,
)
