/*
 * Receives the result of an enqueued Call: an IOException or an HttpResponse.
 */
package net.jalvovia;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, HttpResponse response);
}
