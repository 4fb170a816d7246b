// Stand-in for the obfuscated kotlin.ResultKt (a = createFailure); hands on to the real one.
package u7;

public final class n_2 {
    private n_2() {}

    public static Object a(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
