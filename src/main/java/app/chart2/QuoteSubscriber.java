package app.chart2;

import java.util.List;

import app.model2.ProcessorConfig;
import app.model2.TradeBatch;
import market.Market;

/**
 * A streaming sort subscription (ranking lists): what it asks for is in params; each sorted page
 * goes to sortListener, and the quote rows that come with it to dataListener. It subscribes while
 * its session is connected (app.quote4.SortSubscriber).
 */
public final class QuoteSubscriber extends QuoteSubscription {
    public final QuoteSubscriptionParams params;
    /** Only the sorted codes are wanted, without their quote rows. */
    public final boolean sortOnly;
    /** One answer is wanted, not a stream. */
    public final boolean snapshotOnly;
    public List stockCodes;
    public SortListener sortListener;
    public DataListener2 dataListener;

    public QuoteSubscriber(String tag, QuoteSubscriptionParams params, boolean sortOnly, boolean snapshotOnly) {
        super(tag);
        this.params = params;
        this.sortOnly = sortOnly;
        this.snapshotOnly = snapshotOnly;
    }

    public void init(ProcessorConfig request) {
        setRequest(request);
    }

    /** Sent when the session connects. */
    public void subscribe() {
        start();
    }

    /** Sent when the session disconnects; the parameters stay for the next subscribe. */
    public void unsubscribe() {
        stop();
    }

    @Override
    public void receive(List data, Market sessionKey) {
        dispatch(-1, sessionKey, data);
    }

    /** A sorted page goes to the sort listener, quote rows to the data listener. */
    @Override
    public void dispatch(int seq, Market sessionKey, Object data) {
        if (data instanceof TradeBatch) {
            if (this.sortListener != null) {
                this.sortListener.onSortList((TradeBatch) data, sessionKey, seq);
            }
        } else if (data instanceof List) {
            if (this.dataListener != null && !this.sortOnly) {
                this.dataListener.onData((List) data, sessionKey, seq);
            }
        }
    }
}
