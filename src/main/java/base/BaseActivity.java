package base;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.iq.nstd.msg.MsgBase;

import app.callback.TradeMsgCallback;

/**
 * Base of the host activity: receives the trade socket messages it registers for with
 * TradeConnection.registerCallback.
 */
public class BaseActivity extends FragmentActivity implements TradeMsgCallback {

    @Override
    public void onMsg(MsgBase msg) {
        onMessageReceived(msg);
    }

    protected void onMessageReceived(MsgBase msgBase) {
    }
}
