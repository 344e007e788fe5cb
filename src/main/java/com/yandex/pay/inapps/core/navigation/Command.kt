package com.yandex.pay.inapps.core.navigation

/**
 * A navigation step that a Navigator carries out.
 */
interface Command
