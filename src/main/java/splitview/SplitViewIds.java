/*
 * Exposes view ids as static int fields, each set from the R.id field of the same name when the
 * class initializes. The class is abstract and declares no instance members, so it is read only
 * through its statics.
 */
package splitview;

public abstract class SplitViewIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int discountIcon = R.id.discountIcon;
    /**
     * Each field takes the name of its R.id entry.
     */
    public static int discountView = R.id.discountView;
    public static int divider = R.id.divider;
    public static int firstBarrier = R.id.firstBarrier;
    public static int firstLabel = R.id.firstLabel;
    public static int firstSpacer = R.id.firstSpacer;
    public static int fourthLabel = R.id.fourthLabel;
    public static int iconView = R.id.iconView;
    public static int planIcon = R.id.planIcon;
    public static int plansList = R.id.plansList;
    public static int progressView = R.id.progressView;
    public static int secondBarrier = R.id.secondBarrier;
    public static int secondLabel = R.id.secondLabel;
    public static int secondSpacer = R.id.secondSpacer;
    public static int subtitleText = R.id.subtitleText;
    public static int switchView = R.id.switchView;
    public static int thirdLabel = R.id.thirdLabel;
    public static int titleText = R.id.titleText;
}
