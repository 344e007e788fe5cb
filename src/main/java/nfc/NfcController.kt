package nfc

import android.content.Context
import android.nfc.NfcAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.yandex.pay.inapps.feature.nfc.api.models.NfcResult
import com.yandex.pay.inapps.feature.nfc.impl.internal.tools.NfcScanState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

/**
 * The NFC scan screen's source: its state follows the adapter (on: waiting for a card, off: the
 * settings prompt) while the lifecycle it is bound to lives.
 */
class NfcController(private val context: Context) : DefaultLifecycleObserver {

    private val stateReceiver = NfcStateReceiver(isNfcEnabled())

    private val mutableState = MutableStateFlow(scanState(isNfcEnabled()))
    val state: StateFlow<NfcScanState> = mutableState

    /**
     * Cards read. The card reader (its APDU commands and record parsing) is not in the build, so
     * nothing is read.
     */
    val results: Flow<NfcResult> = emptyFlow()

    fun start() {
        mutableState.value = scanState(isNfcEnabled())
    }

    override fun onCreate(owner: LifecycleOwner) {
        stateReceiver.setScope(owner.lifecycleScope)
        ContextCompat.registerReceiver(
            context,
            stateReceiver,
            NfcStateReceiver.intentFilter(),
            ContextCompat.RECEIVER_EXPORTED,
        )
        owner.lifecycleScope.launch {
            stateReceiver.state.collect { mutableState.value = scanState(it) }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        context.unregisterReceiver(stateReceiver)
        stateReceiver.clearScope()
    }

    private fun isNfcEnabled(): Boolean = NfcAdapter.getDefaultAdapter(context)?.isEnabled == true

    private fun scanState(enabled: Boolean): NfcScanState =
        if (enabled) NfcScanState.NfcIdleState else NfcScanState.NfcScanningState
}
