/*
 * Lets code wrap a request: a Chain exposes the current request, its Call, and proceed to pass a
 * request on.
 */
package net.jalvovia;

public interface Interceptor {
    HttpResponse intercept(Chain chain);

    public static abstract interface Chain {
        public abstract HttpResponse proceed(AppContext request);

        public abstract AppContext getRequest();

        public abstract Call call();
    }
}
