/*
 * Exposes the default product icon resource id in a mutable static field.
 */
package resources;

public abstract class DrawableIds {
    public static int DEFAULT_ICON = R.drawable.ic_default_product;
}
