package app.stream;

/**
 * Content written to a stream, with a known or unknown length.
 */
public abstract class StreamContent {
    protected final String message;
    protected final boolean flag;

    public StreamContent(String message, boolean flag) {
        this.message = message;
        this.flag = flag;
    }

    /** The length in bytes, or -1 when it is not known. */
    public abstract long getLength();
}
