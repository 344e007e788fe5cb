package ads.identifier;

import com.google.android.gms.internal.ads_identifier.zzh;

/**
 * Adds no members to zzh; AdsLogger uses it as its starting logger.
 */
final class NoOpCallbacks implements zzh {
    public NoOpCallbacks() {
    }
}
