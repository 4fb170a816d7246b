// Stand-in for kotlin.ResultKt.createFailure as decompiled Java sees it; called members only.
package app.result;

public final class ErrorConverter {
    private ErrorConverter() {}

    public static Object createFailure(Throwable exception) {
        return new Result.Failure(exception);
    }
}
