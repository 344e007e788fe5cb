package splitview;

public abstract class SplitViewLayouts {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int splitDetails = R.layout.ypay_split_details;
    public static int splitPlans = R.layout.ypay_split_plans;
    public static int splitProgress = R.layout.ypay_split_progress;
}
