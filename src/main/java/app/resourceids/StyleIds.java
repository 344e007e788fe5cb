/*
 * One style resource id, kept as a static literal that is not final.
 */
package app.resourceids;

public abstract class StyleIds {
    public static int styleMain = 2132083994;
}
