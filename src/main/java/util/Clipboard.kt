/*
 * Copies text to the system clipboard as a plain-text clip.
 */
package util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

internal fun Context.copyToClipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip label is left empty; only the text itself carries content.
    val clip = ClipData.newPlainText("", text)
    clipboard.setPrimaryClip(clip)
}
