package app.trade;

import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.trade.struct.OrderStruct;

/**
 * What the order book rows ask of their screen: open, modify or cancel an order.
 */
public interface OrderActionListener {

    void modifyOrder(OrderStruct order);

    void showCancelOrderConfirm(OrderStruct order);

    void showCancelAlgoConfirm(AlgoOrder order);

    void openOrderDetail(String refNo, String exchangeCode, String currency);
}
