package app.res;

import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Animations read by name; each field is the R constant of the same name.
 */
public final class AnimRes {
    public static final int content_in = R.anim.content_in;
    public static final int content_out = R.anim.content_out;
    public static final int detail_enter = R.anim.detail_enter;
    public static final int list_in = R.anim.list_in;
    public static final int main_enter = R.anim.main_enter;
    public static final int pop_in = R.anim.pop_in;
    public static final int push_in = R.anim.push_in;
    public static final int quote_in = R.anim.quote_in;
    public static final int quote_out = R.anim.quote_out;
}
