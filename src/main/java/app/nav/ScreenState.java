package app.nav;

/**
 * The screen now in front, as the screens report it when they resume (1: quote).
 */
public class ScreenState {

    private static int currentScreen;

    public static void setCurrentScreen(int screen) {
        currentScreen = screen;
    }
}
