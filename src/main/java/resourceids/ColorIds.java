package resourceids;

public abstract class ColorIds {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int privacyText = R.color.ypay_privacy_text;
}
