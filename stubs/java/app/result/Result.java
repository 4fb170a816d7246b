// Stand-in for kotlin.Result as decompiled Java sees it (box of a value or of a failure); called members only.
package app.result;

public final class Result {
    private Result() {}

    /** A failed result: the value that ErrorConverter.createFailure returns. */
    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    /** Like kotlin.Result's constructor-impl: the value itself stands for the result. */
    public static Object wrap(Object value) {
        return value;
    }

    public static boolean isFailure(Object result) {
        return result instanceof Failure;
    }
}
