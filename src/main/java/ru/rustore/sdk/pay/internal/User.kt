package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

/**
 * Пользователь
 */
internal data class User(val name: String, val avatarUrl: Url?)
