/*
 * Draws one horizontal strip: buy bars grow from the left edge and sell bars grow leftward from
 * the right edge. Each bar stands for a group of orders sharing side and status, and its length is
 * a per-order width times the group's count. onMeasure creates the paint, so onDraw depends on a
 * measure pass having run first. On each draw, getDrawItem rebuilds the index lists and adds to
 * the count maps, and the draw methods remove each key as they draw it, which empties the maps for
 * the next pass.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import app.chat.orders.HashUtil;
import app.ui.AppBridge;

import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.struct.OrderStatusStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A view that draws the order bars of the buy and sell sides.
 */
public class OrderBarChartView extends View{
  private Paint paint;
  /**
   * Keyed by side plus status, for example "B" followed by the status, with the number of orders
   * in that group as the value.
   */
  HashMap buyCounts = new HashMap();
  HashMap sellCounts = new HashMap();
  ArrayList buyIndices = new ArrayList();
  ArrayList sellIndices = new ArrayList();
  List orders;

  Context context;
  int emptyColor;

  /**
   * @param context context of parent view
   * @param orders orders in the bar chart view
   * @param emptyColor color of the bar when there are no orders
   */
  public OrderBarChartView(Context context, List orders, int emptyColor) {
    super(context);
    this.context = context;
    this.orders = orders;
    this.emptyColor = emptyColor;
  }

  private void drawBuyBars(Canvas canvas) {
    if (buyIndices.size() == 0) {
      return;
    }

    // Each order gets an even share of half of getScreenWidth(), capped at 30. If that value is 600,
    // 4 orders give 75, capped to 30; 25 orders give 12 (int division).
    final int singleBarWidth = AppBridge.getScreenWidth() / 2 / buyIndices.size();
    final float avgBarWidth;
    if (singleBarWidth > 30) {
      avgBarWidth = 30;
    } else {
      avgBarWidth = singleBarWidth;
    }

    float barWidthSum = 0;
    // Walks indices from last to first and draws each group once, at its first hit. Keys B1, B1,
    // B2 draw B2 with width w at 0, then B1 with width 2w at w; the remaining B1 is skipped
    // because its key was removed.
    for (int i=buyIndices.size()-1; i>=0; --i) {
      Order o = (Order) orders.get((int) buyIndices.get(i));
      String key = String.valueOf(o.getOrderSide()) + o.getStatus();
      if (buyCounts.get(key) == null) {
        continue;
      }

      OrderStatusStruct statusStruct = OrderStatusStruct.getOrderStatusStruct(context, o.getStatus(), o.getOrderSide());
      float barWidth = avgBarWidth * (int) buyCounts.get(key);
      paint.setColor(statusStruct.getStatusWithOrderSideColor());


      canvas.drawLine(getX() + barWidthSum, getY(), getX() + barWidthSum + barWidth, getY(), paint);

      buyCounts.remove(key);
      barWidthSum += barWidth;
    }
  }

  private void drawSellBars(Canvas canvas) {
    if (sellIndices.size() == 0) {
      return;
    }

    final int singleBarWidth = AppBridge.getScreenWidth() / 2 / (sellIndices.size());
    final float avgBarWidth;
    if (singleBarWidth > 30) {
      avgBarWidth = 30;
    } else {
      avgBarWidth = singleBarWidth;
    }

    float barWidthSum = 0;
    for (int i=sellIndices.size()-1; i>=0; --i) {
      Order o = (Order) orders.get((int) sellIndices.get(i));
      String key = o.getOrderSide() + o.getStatus();
      if (sellCounts.get(key) == null) {
        continue;
      }

      OrderStatusStruct statusStruct = OrderStatusStruct.getOrderStatusStruct(context, o.getStatus(), o.getOrderSide());

      float barWidth = avgBarWidth * (int) sellCounts.get(key);
      paint.setColor(statusStruct.getStatusWithOrderSideColor());

      // Sell bars grow leftward from getX() + getScreenWidth().
      canvas.drawLine(getX() + AppBridge.getScreenWidth() - barWidthSum, getY(), getX() + AppBridge.getScreenWidth()  - barWidthSum - barWidth, getY(), paint);

      sellCounts.remove(key);
      barWidthSum += barWidth;
    }
  }

  /**
   * Only the index lists are cleared here. The counts start empty because every key added below
   * also has an index that the draw methods visit and remove.
   */
  private void getDrawItem() {
    if (buyIndices.size() > 0) {
      buyIndices.clear();
    }

    if (sellIndices.size() > 0) {
      sellIndices.clear();
    }
    
    HashUtil.sortOrders(orders);

    for (int i=0; i<orders.size(); i++) {
      Order o = (Order)orders.get(i);

      String key = String.valueOf(o.getOrderSide()) + o.getStatus();

      // Side "B" goes to the buy lists; any other side goes to the sell lists.
      if (o.getOrderSide().equals("B")) {
        buyIndices.add(i);

        if (buyCounts.get(key) != null) {
          int count = (int) buyCounts.get(key);
          buyCounts.put(key, ++count);
        } else {
          buyCounts.put(key, 1);
        }

      } else {
        sellIndices.add(i);

        if (sellCounts.get(key) != null) {
          int count = (int) sellCounts.get(key);
          sellCounts.put(key, ++count);
        } else {
          sellCounts.put(key, 1);
        }
      }
    }
  }

  private void setupPaint(int lineWidth) {
    paint = new Paint();
    // The stroke is twice the resolved height passed in from onMeasure.
    paint.setStrokeWidth(lineWidth*2);
    paint.setStyle(Paint.Style.STROKE);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // With no orders, a single full-width line in emptyColor is drawn and the bar logic is
    // skipped.
    if (orders == null || orders.size() == 0) {
      paint.setColor(emptyColor);
      canvas.drawLine(getX(), getY(), getX() + AppBridge.getScreenWidth(), getY(), paint);
      return;
    }

    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    // The background must be a ColorDrawable for this cast. Its color line is drawn first so the
    // bars paint over it.
    ColorDrawable viewColor = (ColorDrawable) getBackground();

    paint.setColor(viewColor.getColor());
    canvas.drawLine(getX(), getY(), getX() + AppBridge.getScreenWidth(), getY(), paint);

    getDrawItem();

    drawBuyBars(canvas);
    
    drawSellBars(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With top padding 4 and bottom padding 2, the height is 2 + 10 + 8 = 20 before it is resolved
    // against the spec.
    int measuredHeight = getPaddingBottom() + 10 + getPaddingTop() * 2;
    
    int hms = resolveSizeAndState(measuredHeight, heightMeasureSpec, MeasureSpec.UNSPECIFIED);

    setMeasuredDimension(widthMeasureSpec,hms);

    setupPaint(hms);
  }
}
