// Stand-in for the obfuscated kotlin.Unit (a = INSTANCE).
package u7;

public final class t_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private t_2() {}
}
