package strings;

public abstract class PluralResources {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int cartItems = R.plurals.ypay_cart_items;
    public static int cooldown = R.plurals.ypay_cooldown;
    public static int plusPoints = R.plurals.ypay_plus_points;
}
