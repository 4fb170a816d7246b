/*
 * Declares three public integer constants and nothing else.
 */
package app.res;

public abstract class MiscResIds {
    public static final int res7f10021b = 2131755547;
    public static final int res7f10021c = 2131755548;
    public static final int res7f10021d = 2131755549;
}
