/*
 * An IOException that also records an offset, a path and an integer error code alongside its
 * message.
 */
package app.exception;

import java.io.IOException;

public class FileOffsetCodeException extends IOException {
    private long offset = 0L;
    private String path = null;
    private int errorCode = 0;

    public FileOffsetCodeException(String message, long offset, String path, int errorCode) {
        super(message);
        this.offset = offset;
        this.path = path;
        this.errorCode = errorCode;
    }
}
