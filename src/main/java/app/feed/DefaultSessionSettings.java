package app.feed;

import app.session.SessionBase;

public abstract class DefaultSessionSettings extends SessionBase {
    /**
     * Single AppSession, created when this class first initializes.
     */
    public static final AppSession instance = new AppSession();
}
