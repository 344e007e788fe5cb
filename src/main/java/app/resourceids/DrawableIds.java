package app.resourceids;

public abstract class DrawableIds {
    /**
     * Each name ends in its value in hex: 0x7F020026 = 2130837542.
     */
    public static int drawable7f020026 = 2130837542;
    public static int drawable7f020027 = 2130837543;
    public static int drawable7f020028 = 2130837544;
    public static int drawable7f020029 = 2130837545;
    public static int drawable7f02002a = 2130837546;

    /**
     * The same animators under the names the bottom sheet's height transition reads: the forward
     * transition shows with the second and hides with the fourth, the return one uses the first
     * and the third.
     */
    public static int enterAnimation = 2130837542;
    public static int drawableSecond = 2130837543;
    public static int exitAnimation = 2130837544;
    public static int drawableFourth = 2130837545;
}
