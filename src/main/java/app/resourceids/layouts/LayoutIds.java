/*
 * One layout resource id, kept as a static literal that is not final.
 */
package app.resourceids.layouts;

public abstract class LayoutIds {
    public static int layoutMain = 2131558846;
}
