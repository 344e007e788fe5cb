package ads.identifier;

import com.google.android.gms.internal.ads_identifier.zzj;

public abstract class AdsLogger {
    /**
     * Starts as NoOpCallbacks. Volatile makes writes to it visible across threads.
     */
    private static volatile zzj logger = new NoOpCallbacks();

    public static void log(int value) {
    }

    public static void reset() {
    }
}
