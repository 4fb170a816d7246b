package constants;

/**
 * The quote core's debug level: 0 (the default) keeps its extra logging off.
 */
public final class ConstantHolder {
    public static int value = 0;

    private ConstantHolder() {
    }
}
