/*
 * Map of error parameters preset with one generic login-error message.
 */
package app.quote4;

import java.util.HashMap;

public final class LoginErrorParams extends HashMap<String, String> {
    public LoginErrorParams() {
        this.put("message", "Login error");
    }
}
