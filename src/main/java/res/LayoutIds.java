package res;

public abstract class LayoutIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int ypay_fragment_cart = R.layout.ypay_fragment_cart;
}
