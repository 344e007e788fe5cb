package cache

import com.yandex.pay.inapps.core.di.scopes.ActivityScope
import javax.inject.Inject

/**
 * Remembers whether the TFA code challenge failed, so the split error screen can tell a failed
 * challenge from other errors. One instance serves the whole payment screen.
 */
@ActivityScope
internal class TfaCodeChallengeFailedCache @Inject constructor() {

    @Volatile
    private var failed = false

    fun isFailed(): Boolean = failed

    fun setFailed(failed: Boolean) {
        this.failed = failed
    }
}
