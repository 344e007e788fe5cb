/*
 * Wraps one SharedPreferences instance, exposed through the sharedPreferences property.
 */
package ru.rustore.sdk.pay.internal

import android.content.SharedPreferences

internal class SharedPreferencesHolder(val sharedPreferences: SharedPreferences)
