package app.chart.fullscreen;

/**
 * Takes the answer of a quote or chart data request (QuoteRequests). It may carry the code it was
 * made for, or the request's timeout.
 */
public abstract class RequestCallback {
    /** The code the request is for, or null. */
    public final String code;
    /** The request's timeout in ms, or 0. */
    public final long timeout;

    public RequestCallback() {
        this(null, 0L);
    }

    public RequestCallback(String code) {
        this(code, 0L);
    }

    public RequestCallback(long timeout) {
        this(null, timeout);
    }

    private RequestCallback(String code, long timeout) {
        this.code = code;
        this.timeout = timeout;
    }

    /** The answer (the rows of the response, as the request returns them). */
    public abstract void onResult(Object result);
}
