/*
 * Static holder whose volatile logger field starts as a NoOpCallbacks instance; log and reset have
 * empty bodies.
 */
package ads.identifier;

import com.google.android.gms.internal.ads_identifier.zzh;

public abstract class AdsLogger {
    private static volatile zzh logger = new NoOpCallbacks();

    public static void log(int value) {
    }

    public static void reset() {
    }
}
