package app.resources;

public abstract class StringRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int couponName = R.string.ypay_coupon_name;
    public static int discountName = R.string.ypay_discount_name;
    public static int quantityFormat = R.string.ypay_quantity_format;
    public static int shippingName = R.string.ypay_shipping_name;
}
