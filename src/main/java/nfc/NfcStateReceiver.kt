/*
 * Tracks whether the device's NFC adapter is on by listening for adapter state-change broadcasts
 * and publishing the result as a Boolean StateFlow. The receiver is registered with the filter
 * from intentFilter(). Emissions happen only while a coroutine scope is attached through setScope.
 * Broadcasts that arrive before setScope or after clearScope are dropped, so the flow keeps its
 * last value.
 */
package nfc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class NfcStateReceiver(initialState: Boolean) : BroadcastReceiver() {
    companion object {
        fun intentFilter(): IntentFilter {
            return IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
        }
    }

    private var scope: CoroutineScope? = null

    private val mutableState = MutableStateFlow(initialState)
    val state: StateFlow<Boolean> = mutableState

    fun setScope(coroutineScope: CoroutineScope) {
        this.scope = coroutineScope
    }

    fun clearScope() {
        scope = null
    }

    override fun onReceive(
        context: Context?,
        intent: Intent,
    ) {
        // Any other action is ignored, so registering with a broader filter cannot corrupt the
        // state.
        if (!intent.action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) return

        // A missing state extra defaults to STATE_OFF and is reported as false. Transitional
        // states count as their target state.
        when (intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)) {
            NfcAdapter.STATE_OFF, NfcAdapter.STATE_TURNING_OFF -> {
                scope?.launch {
                    mutableState.emit(false)
                }
            }

            NfcAdapter.STATE_ON, NfcAdapter.STATE_TURNING_ON -> {
                scope?.launch {
                    mutableState.emit(true)
                }
            }
        }
    }
}
