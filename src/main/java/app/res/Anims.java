package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Animations read by name; each field is the R constant of the same name.
 */
public final class Anims {
    public static final int slide_in_left = R.anim.slide_in_left;
    public static final int slide_in_right = R.anim.slide_in_right;
    public static final int slide_out_left = R.anim.slide_out_left;
    public static final int slide_out_right = R.anim.slide_out_right;
}
