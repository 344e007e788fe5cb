/*
 * Holds drawable resource ids in mutable static fields. The switch thumb and track entries are
 * copied from R.drawable when the class initializes.
 */
package resources2;

public abstract class DrawableIds {

    public static int drawable_7f080368      = 2131231592;
    
    public static int drawable_7f080369      = 2131231593;
    
    public static int drawable_7f080383      = 2131231619;
    
    public static int drawable_7f080384      = 2131231620;

    public static int switchThumb = R.drawable.ypay_switch_thumb;

    public static int switchTrack = R.drawable.ypay_switch_track;

}
