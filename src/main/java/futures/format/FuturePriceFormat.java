package futures.format;

/**
 * The decimal pattern futures prices are shown with, by product: index futures (Hang Seng and its
 * sister indexes) trade in whole points, other futures in hundredths.
 */
public final class FuturePriceFormat {

    private FuturePriceFormat() {
    }

    /** The pattern of the product whose code starts with prefix ("HSI", "MHI", ...). */
    public static String patternFor(String prefix) {
        if (prefix != null && prefix.matches("(HSI|HS1|MHI|HHI|MCH|HTI|MTW).*")) {
            return "0";
        }
        return "0.00";
    }
}
