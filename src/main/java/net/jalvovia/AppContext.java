package net.jalvovia;

import okhttp3.Request;

/**
 * An HTTP request of this package's calls: hands on to the okhttp request it wraps.
 */
public final class AppContext {

    private final Request request;

    public AppContext(Request request) {
        this.request = request;
    }

    public Request request() {
        return request;
    }
}
