package resources;

public abstract class BackendErrorBindings {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int hint = R.layout.ypay_hint;
    public static int info = R.layout.ypay_info;
    public static int plusPoints = R.layout.ypay_plus_points;
    public static int shimmer = R.layout.ypay_shimmer;
    public static int splitDiscount = R.layout.ypay_split_discount;
    public static int title = R.layout.ypay_title;
    public static int snackbarView = R.layout.ypay_snackbar;
}
