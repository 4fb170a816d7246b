package com.talrotia.android.iq;

import app.account.AppConfig;

/** The start, then a login through the login dialog as a user does, for the logged-in shell jobs. */
final class ShellLogin {

    private ShellLogin() {
    }

    /** The main activity as the logged-in restart opens it. */
    static MainActivity startAndLogin(String user, String password) throws Exception {
        // The trade socket pins the broker's certificate unless debugMode is on; the local server's is not pinned.
        AppConfig.debugMode = true;
        MainActivity main = AppStart.toMain();
        if (com.talrotia.library.android.util.AppStateHelper.isLogin) {
            // an earlier test in this JVM left its session logged in (the app's statics outlive a test)
            return main;
        }
        return app.login.LoggedInStart.awaitLoggedIn(app.login.LoggedInStart.tapLogin(main, user, password));
    }
}
