package resourceids;

public abstract class IconRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int backArrow = R.drawable.ypay_back_arrow;
    public static int mainButtonBackground = R.drawable.ypay_main_button_background;
    public static int mainButtonBackgroundInverse = R.drawable.ypay_main_button_background_inverse;
    public static int mainButtonLoader = R.drawable.ypay_main_button_loader;
}
