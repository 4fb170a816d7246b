/*
 * Bundles the shared AppServices instance with an event bus created fresh for each AppState.
 */
package app.shared;

import app.quote4.SessionEventBus;
import services.AppServices;

public class AppState {

    public final AppServices store;
    /** The quote sessions' event bus (app.quote4). */
    public final SessionEventBus eventBus = new SessionEventBus();

    public AppState() {
        this.store = AppServices.getInstance();
    }
}
