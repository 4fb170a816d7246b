// Stand-in for kotlin.Result as decompiled Java sees it (constructor-impl and isFailure-impl, names javac can't call); called members only.
package app.result;

public final class Result {
    private Result() {}

    /** Like kotlin.Result's constructor-impl: the value itself stands for the result. */
    public static Object wrap(Object value) {
        return value;
    }

    /** Like kotlin.Result's isFailure-impl: a failure is what kotlin.ResultKt.createFailure returns. */
    public static boolean isFailure(Object result) {
        return result instanceof kotlin.Result.Failure;
    }
}
