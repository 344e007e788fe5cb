/*
 * Bundles an Android context with an authorized-session deserializer into one object that can be
 * passed along.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context

class AuthorizedSessionHolder(
    val context: Context,
    authorizedSessionProvider: AuthorizedSessionProvider,
    val authorizedSessionDeserializer: AuthorizedSessionDeserializer
)
