package uikit;

public abstract class Drawables {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int divider = R.drawable.ypay_divider;
    public static int roundShape = R.drawable.ypay_round_shape;
    public static int checkboxChecked = R.drawable.ypay_checkbox_checked;
    public static int checkboxUnchecked = R.drawable.ypay_checkbox_unchecked;
}
