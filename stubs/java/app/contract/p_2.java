// Stand-in for the obfuscated kotlin.jvm.functions.Function2 (Kotlin internals); it is that interface.
package app.contract;

public interface p_2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
