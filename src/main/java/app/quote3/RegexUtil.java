/*
 * Tests whether the whole input matches a pattern, compiling the pattern on every call.
 */
package app.quote3;

import java.util.regex.Pattern;

public abstract class RegexUtil {
    public static boolean matches2(String pattern, String input) {
        return Pattern.compile(pattern).matcher(input).matches();
    }
}
