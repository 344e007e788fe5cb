package app.resourceids;

public abstract class AttrIds {
    /**
     * Each name ends in its value in hex: 0x7F01004A = 2130772042.
     */
    public static int attr7f01004a = 2130772042;
    public static int attr7f01004b = 2130772043;
}
