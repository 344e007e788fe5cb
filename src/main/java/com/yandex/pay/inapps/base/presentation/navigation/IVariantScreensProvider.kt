/*
 * Declares an empty interface with no members, used only as a type.
 */
package com.yandex.pay.inapps.base.presentation.navigation

interface IVariantScreensProvider
