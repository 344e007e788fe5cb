package ru.rustore.sdk.install.identifier.internal.di

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Started by the system with the app (declared in the manifest); registers the application context
 * so that [ru.rustore.sdk.install.identifier.InstallIdentifierClient.getInstance] needs none.
 */
internal class InstallIdentifierInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        context?.let(ServiceLocator::register)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
