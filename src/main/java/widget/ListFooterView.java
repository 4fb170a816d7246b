/*
 * Footer row for a load-more list. It inflates a footer layout that holds a content area, a
 * progress bar and a hint text. It lets the list switch the hint state and read or change the
 * content's bottom margin and height.
 */
package widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;

public class ListFooterView extends LinearLayout {
  private Context context;

  private View contentView;
  private View progressBar;
  private TextView hintText;

  public ListFooterView(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    LinearLayout moreView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
    // In the layout editor it returns before adding the view, so the preview is empty and the
    // child fields stay null.
    if (isInEditMode()){
      return;
    }
    addView(moreView);
    moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    contentView = moreView.findViewById(R.id.xlistview_footer_content);
    progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
    hintText = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
  }

  // 1: release to refresh, 2: refreshing, otherwise: pull to load more
  public void setState(int state) {
    // Both indicators are hidden first so each state turns on only what it needs.
    hintText.setVisibility(INVISIBLE);
    progressBar.setVisibility(INVISIBLE);
    hintText.setVisibility(INVISIBLE);
    if (state == 1) {
      hintText.setVisibility(VISIBLE);
      hintText.setText(com.ettrade.ssplus.android.ffgwm.R.string.uirefreshcontrol_releasetorefresh);
    } else if (state == 2) {
      progressBar.setVisibility(VISIBLE);
      hintText.setVisibility(VISIBLE);
      hintText.setText(com.ettrade.ssplus.android.ffgwm.R.string.uirefreshcontrol_refreshing);
    } else {
      hintText.setVisibility(VISIBLE);
      hintText.setText(R.string.uirefreshcontrol_pulltoloadmore);
    }
  }

  public void setBottomMargin(int height) {
    // Negative heights are ignored and the margin kept; zero is accepted.
    if (height < 0) return ;
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
    lp.bottomMargin = height;
    contentView.setLayoutParams(lp);
  }

  public int getBottomMargin() {
    // Reads back the margin from the same layout params that setBottomMargin writes.
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
    return lp.bottomMargin;
  }

  /**
   * Collapses the footer content to zero height.
   */
  public void collapse() {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
    // Height 0 hides the content while the footer view itself stays attached.
    lp.height = 0;
    contentView.setLayoutParams(lp);
  }

  /**
   * Lets the footer content wrap its content again.
   */
  public void expand() {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
    lp.height = LayoutParams.WRAP_CONTENT;
    contentView.setLayoutParams(lp);
  }

}
