// Stand-in for the obfuscated kotlin.Result as decompiled Java sees it (g = Companion, b = constructor-impl).
package u7;

public final class m_2 {
    public static final a_2 g = new a_2();

    private m_2() {}

    public static final class a_2 {
        private a_2() {}
    }

    /** Like Result's constructor-impl: the value itself stands for the result. */
    public static Object b(Object value) {
        return value;
    }
}
