package ru.rustore.sdk.pay.model

import java.io.Serializable

/**
 * Amount in minor units (kopecks).
 */
@JvmInline
public value class Price(public val value: Int) : Serializable
