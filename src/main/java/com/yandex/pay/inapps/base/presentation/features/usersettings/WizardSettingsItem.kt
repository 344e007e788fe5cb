package com.yandex.pay.inapps.base.presentation.features.usersettings

/**
 * A sealed interface representing a wizard setting item.
 * This interface is implemented by the [Item] data class.
 */
internal sealed interface WizardSettingsItem {

    /**  Returns the unique identifier of this item. */
    val id: ItemId

    /**
     * A data class representing a normal setting item in the wizard.
     *
     * @property id The unique identifier for this item, represented by [ItemId].
     * @property title The title of the setting item, displayed to the user.
     * @property subtitle A brief description or additional information about the setting item.
     * @property copyText The copyable text of the setting item.
     */
    data class Item(
        override val id: ItemId,
        val title: String,
        val subtitle: String,
        val copyText: String
    ) : WizardSettingsItem

    /**
     * Enum class representing the unique identifiers for settings items.
     */
    enum class ItemId {
        /**
         * Each constant names one row. The adapter passes a row's id to copySetting when it is
         * tapped, so no two rows should share an id.
         */
        SESSION_ID,
        FORM_ID,
        HOST_APP,
        SDK_VERSION
    }
}
