package net.jalvovia;

import java.io.Closeable;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An HTTP response of this package's calls: hands on to the okhttp response it wraps.
 */
public final class HttpResponse implements Closeable {

    private final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }

    public ResponseBody body() {
        return response.body();
    }

    @Override
    public void close() {
        response.close();
    }
}
