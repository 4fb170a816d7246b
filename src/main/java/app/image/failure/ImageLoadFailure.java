package app.image.failure;

/**
 * Why an image failed to load: the exception that stopped it, if any.
 */
public class ImageLoadFailure {
    private final Throwable cause;

    public ImageLoadFailure(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
