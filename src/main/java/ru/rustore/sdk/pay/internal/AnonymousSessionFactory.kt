/*
 * Takes a request factory, host provider, app signature factory and Android context as constructor
 * parameters only, not stored as properties.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context

internal class AnonymousSessionFactory(
    requestFactory: RequestFactory,
    anonymousSessionHostProvider: AnonymousSessionHostProvider,
    appSignatureFactory: AppSignatureFactory,
    context: Context
)
