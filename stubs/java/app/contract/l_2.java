// Stand-in for the obfuscated kotlin.jvm.functions.Function1 (Kotlin internals); it is that interface.
package app.contract;

public interface l_2 extends kotlin.jvm.functions.Function1<Throwable, kotlin.Unit> {
}
