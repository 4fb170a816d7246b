package app.feed;

import app.session.SessionBase;

public abstract class DefaultSessionSettings extends SessionBase {
    /**
     * Single QuoteFieldRegistry, created when this class first initializes.
     */
    public static final QuoteFieldRegistry instance = new QuoteFieldRegistry();
}
