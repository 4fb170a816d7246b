package app.state;

/**
 * Which state the dashboard home is in; the home sets 0 when it builds its pages.
 */
public abstract class HomeState {
    public static int state;

    public static void setState(int state) {
        HomeState.state = state;
    }
}
