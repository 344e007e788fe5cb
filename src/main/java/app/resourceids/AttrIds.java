/*
 * Two animation resource ids, copied from R.anim when the class loads.
 */
package app.resourceids;

public abstract class AttrIds {
    public static int attr7f01004a = R.anim.ym_base_slide_in_right;
    public static int attr7f01004b = R.anim.ym_base_slide_out_left;
}
