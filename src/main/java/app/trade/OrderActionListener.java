package app.trade;

import com.talrotia.android.iq.nstd.msg.AlgoOrder;
import com.talrotia.android.iq.trade.struct.OrderStruct;

/**
 * What the order book rows ask of their screen: modify an order, or confirm its cancellation.
 */
public interface OrderActionListener {

    void modifyOrder(OrderStruct order);

    void showCancelOrderConfirm(OrderStruct order);

    void showCancelAlgoConfirm(AlgoOrder order);
}
