package callback;

/**
 * Voice input callback, registered through MainHelper.setSpeechCallback.
 */
public interface SpeechCallback {
}
