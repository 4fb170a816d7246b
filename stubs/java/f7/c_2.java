// Stand-in for the obfuscated Rx-like Observer (outside code): b = onSubscribe, c = onError, d = onNext.
package f7;

public interface c_2 {
    void b(g7.b_2 d);

    void c(Throwable e);

    void d(Object value);

    void onComplete();
}
