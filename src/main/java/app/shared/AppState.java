package app.shared;

import services.AppServices;

public class AppState {

    public final AppServices store;

    public AppState() {
        // Taken once here; the field is final, so it is never reassigned.
        this.store = AppServices.getInstance();
    }
}
