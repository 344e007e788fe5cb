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
}
