/*
 * Exposes dimension resource ids for a switch's container, padding, thumb and track as static int
 * fields that callers read by name.
 */
package dimens;

/**
 * Each field holds a resource id, not a pixel size; resolve it through Resources, for example with
 * getDimensionPixelSize, before use.
 */
public abstract class Dimens {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int switchContainerHeight = R.dimen.ypay_switch_container_height;
    public static int switchContainerWidth = R.dimen.ypay_switch_container_width;
    public static int switchPaddingHorizontal = R.dimen.ypay_switch_padding_horizontal;
    public static int switchPaddingVertical = R.dimen.ypay_switch_padding_vertical;
    public static int switchThumbElevation = R.dimen.ypay_switch_thumb_elevation;
    public static int switchThumbSize = R.dimen.ypay_switch_thumb_size;
    public static int switchTrackHeight = R.dimen.ypay_switch_track_height;
    public static int switchTrackWidth = R.dimen.ypay_switch_track_width;
}
