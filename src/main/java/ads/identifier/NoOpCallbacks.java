package ads.identifier;

import com.google.android.gms.internal.ads_identifier.zzj;

/**
 * Adds no members to zzj; AdsLogger uses it as its starting logger.
 */
final class NoOpCallbacks implements zzj {
    public NoOpCallbacks() {
    }
}
