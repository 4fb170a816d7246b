/*
 * Inflates a tag showing a code and a quantity inside a colorable tag group. setExpand stores the
 * new state and recolors the group.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppBridge;

import com.talrotia.android.iq.chat.UpperPanel.OrderDetailTagGroup;
import com.ettrade.ssplus.android.ffgwm.R;

public class OrderTagView extends LinearLayout {
  public TextView codeView;
  public TextView qtyView;

  OrderDetailTagGroup tagGroup;

  private boolean expanded = false;

  public OrderTagView(Context context) {
    this(context, null);
  }

  public OrderTagView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    LayoutInflater layout = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layout.inflate(R.layout.upperpanel_ordertag, this, true);

    tagGroup = (OrderDetailTagGroup) findViewById(R.id.tag_root);
    codeView = (TextView) findViewById(R.id.tag_code);
    qtyView = (TextView) findViewById(R.id.tag_qty);

    AppBridge.setTextSizeScaled(codeView, 14f);
    AppBridge.setTextSizeScaled(qtyView, 14f);
  }

  /**
   * The flag passed to applyColor is true only when the tag was not expanded before this call,
   * whatever isExpand is. setColor always passes false.
   */
  public void setExpand(boolean isExpand, int color) {
    if (!expanded) {
      expanded = isExpand;
      tagGroup.applyColor(color , true);
    } else {
      expanded = isExpand;
      tagGroup.applyColor(color , false);
    }
  }

  public boolean getOrderIsExpand() {
    return expanded;
  }

  public void setColor(int color) {
    tagGroup.applyColor(color, false);
  }
}
