/*
 * Holds an error code and message, fixed at construction, with no accessors.
 */
package app.model2;

public class ErrorInfo {

    int code;
    String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
