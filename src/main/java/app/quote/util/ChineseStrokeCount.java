/*
 * Returns the stroke count of a code point, looked up in a table that is read once at class load
 * from a bundled CSV. Line n of the CSV holds the value for code point 19968 + n. getStrokeCount
 * returns -1 for any code point that has no line.
 */
package app.quote.util;

import java.util.Properties;
import java.util.Scanner;

public abstract class ChineseStrokeCount {
    private static Properties strokeTable = new Properties();

    static {
        // one line per code point, starting at U+4E00
        Scanner scanner = new Scanner(ChineseStrokeCount.class.getClassLoader().getResourceAsStream("config/ChineseStroke.csv"));
        int unicode = 19968;
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            strokeTable.setProperty("" + unicode, line);
            unicode++;            
        }
    }

    public static int getStrokeCount(int unicode) {
        String count = strokeTable.getProperty("" + unicode);
        // Integer.valueOf throws NumberFormatException when a stored line is not a plain integer.
        return Integer.valueOf(count == null ? "-1" : count);
    }
}
