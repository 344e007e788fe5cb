/*
 * Keeps one identifier string in the given SharedPreferences under a fixed key. get returns null
 * until set has stored a value, and each set overwrites the previous one.
 */
package ru.rustore.sdk.install.identifier.internal.data

import android.content.SharedPreferences
import androidx.core.content.edit

internal class LocalInstallIdentifierDataSource(
    private val sharedPreferences: SharedPreferences
) {
    fun get(): String? =
        sharedPreferences.getString(INSTALL_IDENTIFIER_VALUE_KEY, null)

    fun set(identifierValue: String) {
        // The edit extension applies asynchronously by default, so the value may not be on disk
        // yet when set returns.
        sharedPreferences.edit {
            putString(INSTALL_IDENTIFIER_VALUE_KEY, identifierValue)
        }
    }

    private companion object {
        const val INSTALL_IDENTIFIER_VALUE_KEY = "INSTALL_IDENTIFIER_VALUE_KEY"
    }
}
