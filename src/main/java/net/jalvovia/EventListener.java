/*
 * Abstract hooks for a request's stages, each given a KeyCheck: start and end with a code and
 * text, failure with the cause and any response, connection acquired with raw bytes, host
 * resolved, and response received.
 */
package net.jalvovia;

import okio.ByteString;

public abstract class EventListener {
    public abstract void onStart(KeyCheck keyCheck, int code, String text);

    public abstract void onEnd(KeyCheck keyCheck, int code, String text);

    public abstract void onFailed(KeyCheck keyCheck, Throwable throwable, HttpResponse response);

    public abstract void onConnectionAcquired(KeyCheck keyCheck, ByteString bytes);

    public abstract void onHostResolved(KeyCheck keyCheck, String text);

    public abstract void onResponseReceived(KeyCheck keyCheck, HttpResponse response);
}
