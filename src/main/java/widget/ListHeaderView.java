/*
 * Header row for a pull-to-refresh list. It holds an arrow, a progress bar and a hint text, is
 * added at zero height and is grown by setVisiableHeight. setState moves between three states,
 * flipping the arrow up or down with 180 ms rotations and swapping the arrow for the progress bar
 * while refreshing. Calls that repeat the current state do nothing.
 */
package widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;

public class ListHeaderView extends LinearLayout {
    // 0: normal, 1: ready to refresh, 2: refreshing
    private int state = 0;

    private RelativeLayout headerLayout;

    private ImageView arrowView;
    private ProgressBar progressBar;
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;
    private final int flipDuration = 180;
    private TextView hintText;

    public ListHeaderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The header starts at zero height and stays hidden until setVisiableHeight grows it.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.futures_messagelist_head, null);

        // The layout editor preview returns before the view is added or the children are looked
        // up.
        if (isInEditMode()){
            return;
        }
        addView(headerLayout, lp);

        setGravity(Gravity.BOTTOM);

        arrowView = (ImageView)findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);


        // Both rotations pivot on the arrow's centre, and fillAfter keeps the arrow at its end
        // angle, so it stays flipped while in state 1.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(flipDuration);
        rotateUpAnim.setFillAfter(true);

        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(flipDuration);
        rotateDownAnim.setFillAfter(true);
    }

    public void setState(int state) {
        // Repeating the current state returns early, so the arrow animations play only on a real
        // change.
        if (state == this.state) return ;

        // State 2 swaps the arrow for the progress bar; every other value shows the arrow again.
        if (state == 2) {
            arrowView.clearAnimation();
            arrowView.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }

        switch(state){
            // Entering state 1 flips the arrow up and asks the user to release.
            case 1:
                if (this.state != 1) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnim);
                    hintText.setText(R.string.uirefreshcontrol_releasetorefresh);
                }
                break;
            case 0:
                // Returning to 0 from 1 flips the arrow back down, while coming from 2 only clears
                // the animation of the arrow that was hidden.
                if (this.state == 1) {
                    arrowView.startAnimation(rotateDownAnim);
                }
                if (this.state == 2) {
                    arrowView.clearAnimation();
                }
                hintText.setText(R.string.uirefreshcontrol_pulltorefresh);
                break;
            case 2:
                hintText.setText(R.string.uirefreshcontrol_refreshing);
                break;
        }

        // Stored after the switch so the cases can compare against the previous state; a value
        // outside 0 to 2 is stored too, leaving the hint text unchanged.
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, so the header never gets a negative layout height.
        height = height < 0 ? 0 : height;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout
                .getLayoutParams();
        lp.height = height;
        headerLayout.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height from the last layout pass, which can differ from a value just given
        // to setVisiableHeight until layout runs again.
        return headerLayout.getHeight();
    }
}
