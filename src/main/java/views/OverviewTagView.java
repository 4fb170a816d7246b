package views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppBridge;

import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;
import com.ettrade.ssplus.android.ffgwm.R;

/**
 * A small rectangle tag to indicate a summary of the orders.
 */
public class OverviewTagView extends LinearLayout{
  TextView buyView;
  TextView sellView;
  TextView statusView;
  Context context;

  /**
   * Starts at 0 and is never reset by bindOrder, so rebinding keeps the running total.
   */
  int count = 0;
  boolean buySide = false;

  /**
   * @param context context of start view
   * @param order a representative order for the tag such that the initial color and side of the tag can be bound
   */
  public OverviewTagView(Context context, Order order) {
    super(context);
    this.context = context;

    LayoutInflater layout = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    layout.inflate(R.layout.upperpanel_overview_tag, this, true);
    buyView = (TextView) findViewById(R.id.buyOrder_num);
    sellView = (TextView) findViewById(R.id.sellOrder_num);
    statusView = (TextView) findViewById(R.id.orderStatus);

    AppBridge.setViewSize(buyView, 24, 24);
    AppBridge.setTextSizeScaled(buyView, 18f);
    AppBridge.setTextSizeScaled(statusView, 18f);
    AppBridge.setViewSize(sellView, 24, 24);
    AppBridge.setTextSizeScaled(sellView, 18f);

    bindOrder(order);
  }

  /**
   * Increase the count displayed on the tag.
   */
  public void incrementCount() {
    ++count;
    // buySide from the last bindOrder picks the view; the other view keeps its old text.
    if (buySide) {
      buyView.setText(String.valueOf(count));
    } else {
      sellView.setText(String.valueOf(count));
    }
  }

  /**
   * Bind an {@link Order} to the {@link OverviewTagView}.
   * @param order the order whose side and status are shown
   */
  public void bindOrder(Order order) {
    OrderStatusStruct orderStatus = OrderStatusStruct.getOrderStatusStruct(context, order.getStatus(), order.getOrderSide());

    // Any side other than "B" builds a sell tag. Each branch shows its own side view and hides the other.
    if (order.getOrderSide().equals("B")) {
      // Buy Tag
      sellView.setVisibility(View.GONE);
      statusView.setGravity(Gravity.LEFT);
      // The cast requires statusView's parent to give it LinearLayout.LayoutParams. The 8 is in
      // pixels.
      LayoutParams lp = (LayoutParams) statusView.getLayoutParams();
      lp.setMargins(8, 0, 0, 0);

      // Buy Tag - Number
      buyView.setBackgroundColor(orderStatus.getStatusWithOrderSideColor());
      buyView.setText(String.valueOf(count));
      buyView.setVisibility(View.VISIBLE);
      buySide = true;
    }
    else {
      // Sell Tag
      buyView.setVisibility(View.GONE);
      statusView.setGravity(Gravity.RIGHT);
      LayoutParams lp = (LayoutParams) statusView.getLayoutParams();
      lp.setMargins(0, 0, 8, 0);

      // Sell Tag - Number
      sellView.setBackgroundColor(orderStatus.getStatusWithOrderSideColor());
      sellView.setText(String.valueOf(count));
      sellView.setVisibility(View.VISIBLE);
      buySide = false;
    }
    // Status - Tag - Text
    statusView.setText(orderStatus.getStatusStringId());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }
}
