package uikit;

public abstract class Colors {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int switchThumb = R.color.ypay_switch_thumb;
    public static int switchTrackChecked = R.color.ypay_switch_track_checked;
    public static int switchTrackDisabled = R.color.ypay_switch_track_disabled;
    public static int switchTrackUnchecked = R.color.ypay_switch_track_unchecked;
}
