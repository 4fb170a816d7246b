/*
 * Rounds a double to two decimals through text formatting, but never turns a value other than
 * exactly 0 or 1 into 0 or 1.
 */
package app.quote.util;

import java.text.DecimalFormat;

public abstract class DecimalRounder {
    static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    static DecimalFormat fiveDigitFormat = new DecimalFormat("00000");
    public static double roundTwoDecimals(double d) {
        // 0 and 1 do not require formatting
        if (d == 0d) return 0d;
        if (d == 1d) return 1d;
        String f = twoDecimalFormat.format(d);
        // For example, 0.004 formats to "0.00" and returns 0.01, while 0.996 formats to "1.00" and
        // returns 0.99.
        if (f.equals("0.00")){
            return 0.01;// lets display it as .01 instead of 0.00
        } else if (f.equals("1.00")){
            return 0.99;
        } else {
            return Double.parseDouble(f);
        }
    }
}
