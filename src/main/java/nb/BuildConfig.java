package nb;

/**
 * The library's build constants, as the Android build writes them for a release build of the
 * public (not internal) flavour.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final boolean IS_INTERNAL = false;
}
