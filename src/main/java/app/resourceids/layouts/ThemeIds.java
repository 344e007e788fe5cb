/*
 * One theme resource id, kept as a static literal that is not final.
 */
package app.resourceids.layouts;

public abstract class ThemeIds {
    public static int themeMain = 2131820544;
}
