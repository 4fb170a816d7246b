/*
 * Holds a single AppState, created when this class is first initialized.
 */
package app.shared;

public abstract class GlobalHolder {

    public static final AppState session = new AppState();
}
