package com.yandex.pay.inapps.core.auth.model

// Событие получения токена
sealed interface AuthTokenEvent
