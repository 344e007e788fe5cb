/*
 * Builds a four-row diagnostics list (session id, form id, host app package and version, SDK
 * version with a manifest API level) and lets the user copy one row or all rows to the clipboard.
 * The store starts with an empty list, so loadSettings must run before either copy method has
 * anything to copy. Both copy methods read the current store state. After a successful copy, each
 * pushes a snackbar event through snackbarDataEmitter.
 */
package com.yandex.pay.inapps.base.presentation.features.usersettings

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.SavedStateHandle
import app.settings3.WizardSettingsState
import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsItem.Item
import com.yandex.pay.inapps.base.presentation.features.usersettings.WizardSettingsItem.ItemId
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import form.FormIdHolder
import mvi.ui.RouterViewModel
import store.collectIntents
import store.emitState
import util.copyToClipboard
import util.getAppVersionName
import values.SessionId
import resources.StringRes
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarDataEmitter
import com.yandex.pay.inapps.base.data.channels.snackbar.SnackbarEvent
import com.yandex.pay.inapps.core.di.viewmodel.IViewModelFactory
import com.yandex.pay.inapps.core.mvi.components.StoreConfig
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter

/**
 * Only the SavedStateHandle is passed by the caller; every other dependency is injected.
 */
internal class WizardSettingsViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    router: FullscreenRouter,
    storeConfig: StoreConfig,
    private val sessionId: SessionId,
    private val formIdHolder: FormIdHolder,
    private val snackbarDataEmitter: SnackbarDataEmitter,
) : RouterViewModel<WizardSettingsState, WizardSettingsSideEffect>(WizardSettingsState(listOf()), storeConfig, router) {

    /**
     * Assisted factory that receives the SavedStateHandle at creation time.
     */
    @AssistedFactory
    interface Factory :
        IViewModelFactory.ISavedStateHandleViewModelFactory<WizardSettingsViewModel>

    /**
     * Builds all four rows first and then emits them in a single state, so the list is replaced
     * whole rather than grown row by row.
     */
    fun loadSettings(context: Context) {
        collectIntents {
            val sessionIdItem = sessionIdItem()
            val formIdItem = formIdItem()
            val hostAppItem = hostAppItem(context)
            val sdkVersionItem = sdkVersionItem(context)
            emitState {
                state.copy(items = listOf(sessionIdItem, formIdItem, hostAppItem, sdkVersionItem))
            }
        }
    }

    fun copyAllSettings(context: Context) {
        // Only Item entries carry copy text, so other entries are skipped. For example,
        // "session_id=abc, form_id=null". With an empty list this copies an empty string and still
        // shows the snackbar.
        val stringBuilder = store.state.value.items.mapNotNull { it as? Item }.joinToString(", ") { it.copyText }
        context.copyToClipboard(stringBuilder)
        snackbarDataEmitter.emit(SnackbarEvent.Show(StringRes.default))
    }

    fun copySetting(id: ItemId, context: Context) {
        // Takes the first entry with a matching id. If no entry matches, nothing is copied and no
        // snackbar is shown.
        val setting = store.state.value.items.find { item -> item.id == id }
        if (setting != null) {
            // An entry that is not an Item yields null here, so nothing is copied.
            val copyText = (setting as? Item)?.copyText
            if (copyText != null) {
                context.copyToClipboard(copyText)
                snackbarDataEmitter.emit(SnackbarEvent.Show(StringRes.default))
            }
        }
    }

    private fun sessionIdItem() = Item(
        id = ItemId.SESSION_ID,
        title = "Session ID",
        subtitle = sessionId.value,
        copyText = "session_id=${sessionId.value}",
    )

    /**
     * A missing form id shows "Empty!" on screen but is copied as "form_id=null".
     */
    private fun formIdItem() = Item(
        id = ItemId.FORM_ID,
        title = "Form ID",
        subtitle = formIdHolder.formId ?: "Empty!",
        copyText = "form_id=${formIdHolder.formId ?: "null"}",
    )

    /**
     * The version name is looked up separately for the subtitle and for the copy text.
     */
    private fun hostAppItem(context: Context): Item {
        return Item(
            id = ItemId.HOST_APP,
            title = "Host owner:",
            subtitle = "${context.packageName} (${context.getAppVersionName()})",
            copyText = "host_app=${context.packageName}(${context.getAppVersionName()})",
        )
    }

    private fun sdkVersionItem(context: Context): Item {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // If the key is absent, Bundle.getInt returns 0, so the row reads "api level 0".
        val apiLevel = info.metaData.getInt("com.yandex.pay.VERSION")
        return Item(
            id = ItemId.SDK_VERSION,
            title = "Sdk version:",
            subtitle = "$SDK_VERSION_NAME (api level $apiLevel)",
            copyText = "sdk_version=$SDK_VERSION_NAME(api_level=$apiLevel)"
        )
    }

    private companion object {
        /**
         * A fixed name shown alongside the API level, which is read at runtime.
         */
        const val SDK_VERSION_NAME = "1.3.0"
    }
}
