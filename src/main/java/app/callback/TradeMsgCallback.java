package app.callback;

import com.talrotia.android.iq.nstd.msg.MsgBase;

/**
 * Receives the trade socket messages of the types it was registered for with
 * TradeConnection.registerCallback, on the main thread.
 */
public interface TradeMsgCallback {

    void onMsg(MsgBase msg);
}
