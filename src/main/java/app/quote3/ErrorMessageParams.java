/*
 * One-entry map holding an error text; a null buffer is stored as the string null.
 */
package app.quote3;

import java.util.HashMap;

public final class ErrorMessageParams extends HashMap {
    public ErrorMessageParams(StringBuffer message) {
        this.put("message", String.valueOf(message));
    }
}
