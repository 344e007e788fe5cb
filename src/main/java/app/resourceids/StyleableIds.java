/*
 * Attribute arrays, each paired with index fields that give positions into it.
 */
package app.resourceids;

public abstract class StyleableIds {
    /**
     * Each index names a slot in the array above it; for example, index7f04058a = 1 selects
     * 2130969994 from attrs7f040589.
     */
    public static int[] attrs7f040589 = {2130969993, 2130969994};
    public static int index7f040589 = 0;
    public static int index7f04058a = 1;

    public static int[] attrs7f04058b = {2130969995, 2130969996, 2130969997};
    public static int index7f04058b = 0;
    public static int index7f04058c = 1;
    public static int index7f04058d = 2;
}
