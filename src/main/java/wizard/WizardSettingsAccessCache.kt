package wizard

import com.yandex.pay.inapps.core.di.scopes.ActivityScope
import javax.inject.Inject

/**
 * Whether the wizard settings row has been unlocked; kept while the payment activity lives.
 */
@ActivityScope
internal class WizardSettingsAccessCache @Inject constructor() {
    @Volatile
    private var accessGranted = false

    fun isAccessGranted(): Boolean = accessGranted

    fun setAccessGranted(granted: Boolean) {
        accessGranted = granted
    }
}
