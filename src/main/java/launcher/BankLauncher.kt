package launcher

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import banks.DiscountModels
import javax.inject.Inject

/**
 * Opens the payment link in the chosen bank's app (in any app that opens it when the bank names
 * no package); false when no app takes it.
 */
internal class BankLauncher @Inject constructor(
    private val context: Context,
) {
    fun launch(bank: DiscountModels, qrUrl: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(qrUrl))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        bank.item.packageName.value?.let { intent.setPackage(it) }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
