/*
 * UI model for a bank section: either Empty or a titled list of bank items.
 */
package com.yandex.pay.inapps.core.widgets.banks

import com.yandex.pay.inapps.core.widgets.banks.item.BankItemContract

sealed interface BanksBySectionContract {

    object Empty : BanksBySectionContract

    data class Item(
        val sectionTitle: String,
        val banksList: List<BankItemContract.Item>
    ) : BanksBySectionContract
}
