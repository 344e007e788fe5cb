package resourceids;

public abstract class AnimatorRes {
    /**
     * Not final, so each id is read at access time rather than inlined.
     */
    public static int buttonStateAnimator = R.animator.ypay_button_state_animator;
}
