package com.yandex.pay.inapps.presentation.features.onboarding

/**
 * The onboarding screen sends no one-shot commands to its fragment.
 */
internal sealed interface LoginOnBoardingSideEffect
