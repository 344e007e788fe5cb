/*
 * Marker sealed interface for authentication events, with no members.
 */
package com.yandex.pay.inapps.auth.model

internal sealed interface AuthEvent
