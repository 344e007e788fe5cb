/*
 * Plays a vibration pattern once on the device's default vibrator. The system service and the
 * vibrate call are both chosen by Android API level.
 */
package app.vibration

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

public class VibrationController(
    context: Context,
) {

    /**
     * API 31 and later reach the vibrator through VibratorManager; older versions use the
     * deprecated VIBRATOR_SERVICE.
     */
    private val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
        vibratorManager.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    public fun vibratePattern(
        timingsPattern: LongArray,
        amplitudePattern: IntArray,
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createWaveform throws if the amplitude array's length differs from the timings
            // array's.
            val effect = VibrationEffect.createWaveform(timingsPattern, amplitudePattern, /* repeat */ -1)
            vibrator.vibrate(effect)
        } else {
            // Before API 26 amplitudes are ignored and only the timings apply.
            vibrator.vibrate(timingsPattern, /* repeat */ -1)
        }
    }
}
