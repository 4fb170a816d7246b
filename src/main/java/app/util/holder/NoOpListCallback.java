package app.util.holder;

import java.util.List;

import app.data.callback.ResultCallback;
import market.Market;

/** A result callback that ignores what it is given. */
public class NoOpListCallback implements ResultCallback {
    @Override
    public void onResultList(List list, Market market) {
    }

    @Override
    public void onResultEvent(int eventType, Market market, Object data) {
    }
}
