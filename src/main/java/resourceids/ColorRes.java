package resourceids;

public abstract class ColorRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int subline = R.color.ypay_subline;
    public static int textDisabled = R.color.ypay_text_disabled;
    public static int title = R.color.ypay_title;
    public static int titleInverse = R.color.ypay_title_inverse;
    public static int titleLoading = R.color.ypay_title_loading;
    public static int titleLoadingInverse = R.color.ypay_title_loading_inverse;
}
