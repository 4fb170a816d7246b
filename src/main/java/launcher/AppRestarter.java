package launcher;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * Starts the app again from its launcher activity (an activity was opened without the start flow).
 */
public class AppRestarter {

    public static void restart() {
        AppStateHelper.restartLauncher(AppStateHelper.appContext);
    }
}
