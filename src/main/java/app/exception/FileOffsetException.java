/*
 * An IOException that also records an offset and a path alongside its message.
 */
package app.exception;

import java.io.IOException;

public class FileOffsetException extends IOException {
    private long offset = 0L;
    private String path = null;

    public FileOffsetException( String message, long offset, String path) {
        super(message);
        this.offset = offset;
        this.path = path;
    }
}
