package nb;

/**
 * The build constants an Android build generates for the library; this Maven build writes them by
 * hand: a release build of the public library.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final boolean IS_INTERNAL = false;
}
